// Stand-in for iText's PdfGState: graphics state such as opacity, kept as OpenPDF's.
package com.itextpdf.text.pdf;

public class PdfGState extends PdfDictionary {
    public PdfGState() {
        super(new com.lowagie.text.pdf.PdfGState());
    }

    com.lowagie.text.pdf.PdfGState gState() {
        return (com.lowagie.text.pdf.PdfGState) object;
    }

    public void setFillOpacity(float opacity) {
        gState().setFillOpacity(opacity);
    }

    public void setStrokeOpacity(float opacity) {
        gState().setStrokeOpacity(opacity);
    }
}
