// Stand-in for iText's PdfNumber, kept as an OpenPDF number.
package com.itextpdf.text.pdf;

public class PdfNumber extends PdfObject {
    public PdfNumber(int value) {
        super(new com.lowagie.text.pdf.PdfNumber(value));
    }

    public PdfNumber(long value) {
        super(new com.lowagie.text.pdf.PdfNumber(value));
    }

    public PdfNumber(double value) {
        super(new com.lowagie.text.pdf.PdfNumber(value));
    }

    public PdfNumber(float value) {
        super(new com.lowagie.text.pdf.PdfNumber(value));
    }

    PdfNumber(com.lowagie.text.pdf.PdfNumber number) {
        super(number);
    }

    private com.lowagie.text.pdf.PdfNumber number() {
        return (com.lowagie.text.pdf.PdfNumber) object;
    }

    public int intValue() {
        return number().intValue();
    }

    public long longValue() {
        return (long) number().doubleValue();
    }

    public float floatValue() {
        return number().floatValue();
    }

    public double doubleValue() {
        return number().doubleValue();
    }
}
