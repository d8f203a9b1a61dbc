/*
 * Thrown by FontRegistry.findFontForText when no font measures the text.
 */
package app.fonts;

public class MissingFontException extends Exception {


}
