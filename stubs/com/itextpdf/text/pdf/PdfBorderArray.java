// Stand-in for iText's PdfBorderArray: an annotation's border, kept as OpenPDF's.
package com.itextpdf.text.pdf;

public class PdfBorderArray extends PdfObject {
    public PdfBorderArray(float hRadius, float vRadius, float width) {
        super(new com.lowagie.text.pdf.PdfBorderArray(hRadius, vRadius, width));
    }
}
