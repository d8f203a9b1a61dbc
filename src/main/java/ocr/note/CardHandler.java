package ocr.note;

/**
 * Who waits for an OCR note to be saved; DraftSaveCallback hands the saved note's guid to it.
 */
interface CardHandler {
}
