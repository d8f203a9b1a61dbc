package app.export;

/**
 * Supported export format
 */
public enum ExportFormat {
    /**
     * Only PDF is defined.
     */
    PDF
}
