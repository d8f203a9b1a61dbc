/*
 * Decides whether an export in a given format is permitted.
 */
package app.export;

public interface ExportCheck {

    boolean isAllowed(ExportFormat format);
}
