// Stand-in for iText's PRIndirectReference: a reference read from a PDF file, kept as OpenPDF's.
package com.itextpdf.text.pdf;

public class PRIndirectReference extends PdfIndirectReference {
    PRIndirectReference(com.lowagie.text.pdf.PRIndirectReference reference) {
        super(reference);
    }

    public PdfReader getReader() {
        return new PdfReader(((com.lowagie.text.pdf.PRIndirectReference) object).getReader());
    }
}
