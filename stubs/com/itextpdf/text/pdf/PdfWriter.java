// Stand-in for iText's PdfWriter, kept as the OpenPDF writer that does the work.
package com.itextpdf.text.pdf;

import java.io.IOException;

public class PdfWriter {
    final com.lowagie.text.pdf.PdfWriter writer;

    PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
        this.writer = writer;
    }

    public PdfImportedPage getImportedPage(PdfReader reader, int pageNumber) {
        return new PdfImportedPage(writer.getImportedPage(reader.reader, pageNumber));
    }

    public PdfIndirectReference getPageReference(int page) {
        return new PdfIndirectReference(writer.getPageReference(page));
    }

    /** Reserves a reference for an object that is added to the body later. */
    public PdfIndirectReference getPdfIndirectReference() {
        return new PdfIndirectReference(writer.getPdfIndirectReference());
    }

    public void addToBody(PdfObject object, PdfIndirectReference ref) throws IOException {
        writer.addToBody(object.object, ref.reference());
    }
}
