// Stand-in for iText's PdfReader, kept as the OpenPDF reader that does the work.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

import java.io.IOException;
import java.io.InputStream;

public class PdfReader {
    final com.lowagie.text.pdf.PdfReader reader;

    public PdfReader(String filename) throws IOException {
        this(new com.lowagie.text.pdf.PdfReader(filename));
    }

    public PdfReader(byte[] pdfIn) throws IOException {
        this(new com.lowagie.text.pdf.PdfReader(pdfIn));
    }

    public PdfReader(InputStream is) throws IOException {
        this(new com.lowagie.text.pdf.PdfReader(is));
    }

    public PdfReader(InputStream is, byte[] ownerPassword) throws IOException {
        this(new com.lowagie.text.pdf.PdfReader(is, ownerPassword));
    }

    public PdfReader(RandomAccessFileOrArray raf, byte[] ownerPassword) throws IOException {
        this(new com.lowagie.text.pdf.PdfReader(raf.file, ownerPassword));
    }

    PdfReader(com.lowagie.text.pdf.PdfReader reader) {
        this.reader = reader;
    }

    public int getNumberOfPages() {
        return reader.getNumberOfPages();
    }

    public Rectangle getPageSize(int index) {
        return Rectangle.wrap(reader.getPageSize(index));
    }

    public Rectangle getPageSizeWithRotation(int index) {
        return Rectangle.wrap(reader.getPageSizeWithRotation(index));
    }

    public Rectangle getCropBox(int index) {
        return Rectangle.wrap(reader.getCropBox(index));
    }

    public int getPageRotation(int index) {
        return reader.getPageRotation(index);
    }

    /** Keeps only the pages in the range, such as "1-3,5". */
    public void selectPages(String ranges) {
        reader.selectPages(ranges);
    }

    public PdfDictionary getCatalog() {
        // Each call wraps the OpenPDF catalog in a new PdfDictionary, so two calls give distinct
        // objects. iText hands back the same catalog dictionary every time.
        return new PdfDictionary(reader.getCatalog());
    }

    public PdfDictionary getPageN(int pageNum) {
        return new PdfDictionary(reader.getPageN(pageNum));
    }

    public PdfObject getPdfObject(int idx) {
        return PdfObject.wrap(reader.getPdfObject(idx));
    }

    public long getFileLength() {
        return reader.getFileLength();
    }

    public static byte[] getStreamBytes(PRStream stream) throws IOException {
        return com.lowagie.text.pdf.PdfReader.getStreamBytes(stream.stream());
    }

    public void close() {
        reader.close();
    }
}
