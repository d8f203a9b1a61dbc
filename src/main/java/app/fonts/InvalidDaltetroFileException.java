package app.fonts;

/**
 * Thrown when a PDF lacks the XXDaltetro entry or its required fields.
 */
public class InvalidDaltetroFileException extends Exception {
}
