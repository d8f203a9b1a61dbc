package app.ocr;

/**
 * The type OcrManager is handed on as; it declares no members of its own.
 */
public interface OcrCallback {
}
