// Stand-in for iText's PdfStamper: adds content to an existing PDF, handed on to OpenPDF's stamper.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;

import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper {
    private final com.lowagie.text.pdf.PdfStamper stamper;
    private final PdfReader reader;

    /** With {@code append}, the original bytes stay and the changes follow as an incremental update. */
    public PdfStamper(PdfReader reader, OutputStream os, char pdfVersion, boolean append) throws DocumentException, IOException {
        try {
            stamper = new com.lowagie.text.pdf.PdfStamper(reader.reader, os, pdfVersion, append);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
        this.reader = reader;
    }

    public PdfStamper(PdfReader reader, OutputStream os) throws DocumentException, IOException {
        this(reader, os, '\0', false);
    }

    public PdfContentByte getOverContent(int pageNum) {
        com.lowagie.text.pdf.PdfContentByte content = stamper.getOverContent(pageNum);
        return content == null ? null : new PdfContentByte(content);
    }

    public PdfContentByte getUnderContent(int pageNum) {
        com.lowagie.text.pdf.PdfContentByte content = stamper.getUnderContent(pageNum);
        return content == null ? null : new PdfContentByte(content);
    }

    public PdfReader getReader() {
        return reader;
    }

    public PdfWriter getWriter() {
        // Each call wraps OpenPDF's writer in a new PdfWriter. iText returns the same
        // stamper-owned writer every time.
        return new PdfWriter(stamper.getWriter());
    }

    public void insertPage(int pageNumber, Rectangle mediabox) {
        stamper.insertPage(pageNumber, mediabox.unwrap());
    }

    public PdfImportedPage getImportedPage(PdfReader reader, int pageNumber) {
        return new PdfImportedPage(stamper.getImportedPage(reader.reader, pageNumber));
    }

    public void addAnnotation(PdfAnnotation annot, int page) {
        stamper.addAnnotation(annot.annotation(), page);
    }

    public void setRotateContents(boolean rotateContents) {
        stamper.setRotateContents(rotateContents);
    }

    public void setFullCompression() {
        stamper.setFullCompression();
    }

    public void close() throws DocumentException, IOException {
        try {
            stamper.close();
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
