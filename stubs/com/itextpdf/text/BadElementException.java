// Stand-in for iText's BadElementException, thrown where OpenPDF, which does the work, throws its own.
package com.itextpdf.text;

public class BadElementException extends DocumentException {
    public BadElementException(Exception cause) {
        super(cause);
    }
}
