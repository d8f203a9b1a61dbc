// Stand-in for iText's PdfDestination: where a link goes on a page, kept as OpenPDF's.
package com.itextpdf.text.pdf;

public class PdfDestination extends PdfObject {
    public static final int XYZ = com.lowagie.text.pdf.PdfDestination.XYZ;
    public static final int FIT = com.lowagie.text.pdf.PdfDestination.FIT;

    public PdfDestination(int type) {
        super(new com.lowagie.text.pdf.PdfDestination(type));
    }

    public PdfDestination(int type, float left, float top, float zoom) {
        super(new com.lowagie.text.pdf.PdfDestination(type, left, top, zoom));
    }

    /** Points the destination at a page; false when it points at one already. */
    public boolean addPage(PdfIndirectReference page) {
        return ((com.lowagie.text.pdf.PdfDestination) object).addPage(page.reference());
    }
}
