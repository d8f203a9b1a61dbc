// Stand-in for iText's DocumentException, thrown where OpenPDF, which does the work, throws its own.
package com.itextpdf.text;

public class DocumentException extends Exception {
    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
