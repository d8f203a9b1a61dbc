// Stand-in for iText's PRStream: a stream read from a PDF file, kept as OpenPDF's.
package com.itextpdf.text.pdf;

public class PRStream extends PdfStream {
    PRStream(com.lowagie.text.pdf.PRStream stream) {
        super(stream);
    }

    com.lowagie.text.pdf.PRStream stream() {
        return (com.lowagie.text.pdf.PRStream) object;
    }

    public int getLength() {
        return stream().getLength();
    }
}
