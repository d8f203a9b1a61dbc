// Stand-in for iText's PdfIndirectReference, kept as OpenPDF's.
package com.itextpdf.text.pdf;

public class PdfIndirectReference extends PdfObject {
    PdfIndirectReference(com.lowagie.text.pdf.PdfIndirectReference reference) {
        super(reference);
    }

    com.lowagie.text.pdf.PdfIndirectReference reference() {
        return (com.lowagie.text.pdf.PdfIndirectReference) object;
    }

    public int getNumber() {
        return reference().getNumber();
    }

    public int getGeneration() {
        return reference().getGeneration();
    }
}
