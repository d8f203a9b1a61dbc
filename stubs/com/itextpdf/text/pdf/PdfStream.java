// Stand-in for iText's PdfStream, kept as an OpenPDF stream.
package com.itextpdf.text.pdf;

public class PdfStream extends PdfDictionary {
    public PdfStream(byte[] bytes) {
        super(new com.lowagie.text.pdf.PdfStream(bytes));
    }

    PdfStream(com.lowagie.text.pdf.PdfStream stream) {
        super(stream);
    }

    public byte[] getBytes() {
        return object.getBytes();
    }
}
