// Stand-in for iText's RandomAccessFileOrArray: a PDF file to read, kept as OpenPDF's.
package com.itextpdf.text.pdf;

import java.io.IOException;
import java.io.InputStream;

public class RandomAccessFileOrArray {
    final com.lowagie.text.pdf.RandomAccessFileOrArray file;

    public RandomAccessFileOrArray(String filename) throws IOException {
        file = new com.lowagie.text.pdf.RandomAccessFileOrArray(filename);
    }

    public RandomAccessFileOrArray(InputStream is) throws IOException {
        file = new com.lowagie.text.pdf.RandomAccessFileOrArray(is);
    }

    public RandomAccessFileOrArray(byte[] bytes) {
        file = new com.lowagie.text.pdf.RandomAccessFileOrArray(bytes);
    }

    public void close() throws IOException {
        file.close();
    }
}
