// Stand-in for iText's PdfName, kept as an OpenPDF name.
package com.itextpdf.text.pdf;

public class PdfName extends PdfObject {
    public static final PdfName BORDER = new PdfName(com.lowagie.text.pdf.PdfName.BORDER);
    public static final PdfName C = new PdfName(com.lowagie.text.pdf.PdfName.C);
    public static final PdfName CA = new PdfName(com.lowagie.text.pdf.PdfName.CA);
    public static final PdfName ca = new PdfName(com.lowagie.text.pdf.PdfName.ca);
    public static final PdfName CATALOG = new PdfName(com.lowagie.text.pdf.PdfName.CATALOG);
    public static final PdfName DEST = new PdfName(com.lowagie.text.pdf.PdfName.DEST);
    public static final PdfName H = new PdfName(com.lowagie.text.pdf.PdfName.H);
    public static final PdfName I = new PdfName(com.lowagie.text.pdf.PdfName.I);
    public static final PdfName LINK = new PdfName(com.lowagie.text.pdf.PdfName.LINK);
    public static final PdfName N = new PdfName(com.lowagie.text.pdf.PdfName.N);
    public static final PdfName O = new PdfName(com.lowagie.text.pdf.PdfName.O);
    public static final PdfName P = new PdfName(com.lowagie.text.pdf.PdfName.P);
    public static final PdfName SUBTYPE = new PdfName(com.lowagie.text.pdf.PdfName.SUBTYPE);
    public static final PdfName TYPE = new PdfName(com.lowagie.text.pdf.PdfName.TYPE);

    public PdfName(String name) {
        this(new com.lowagie.text.pdf.PdfName(name));
    }

    public PdfName(String name, boolean lengthCheck) {
        this(new com.lowagie.text.pdf.PdfName(name, lengthCheck));
    }

    PdfName(com.lowagie.text.pdf.PdfName name) {
        super(name);
    }

    com.lowagie.text.pdf.PdfName name() {
        return (com.lowagie.text.pdf.PdfName) object;
    }
}
