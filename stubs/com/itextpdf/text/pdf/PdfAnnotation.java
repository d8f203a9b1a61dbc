// Stand-in for iText's PdfAnnotation, kept as OpenPDF's.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

public class PdfAnnotation extends PdfDictionary {
    public static final PdfName HIGHLIGHT_NONE = PdfName.N;
    public static final PdfName HIGHLIGHT_INVERT = PdfName.I;
    public static final PdfName HIGHLIGHT_OUTLINE = PdfName.O;
    public static final PdfName HIGHLIGHT_PUSH = PdfName.P;

    public PdfAnnotation(PdfWriter writer, Rectangle rect) {
        super(new com.lowagie.text.pdf.PdfAnnotation(writer.writer, rect.unwrap()));
    }

    com.lowagie.text.pdf.PdfAnnotation annotation() {
        return (com.lowagie.text.pdf.PdfAnnotation) object;
    }
}
