// Stand-in for iText's PdfDictionary, kept as an OpenPDF dictionary.
package com.itextpdf.text.pdf;

public class PdfDictionary extends PdfObject {
    public static final PdfName CATALOG = PdfName.CATALOG;

    public PdfDictionary() {
        this(new com.lowagie.text.pdf.PdfDictionary());
    }

    public PdfDictionary(PdfName type) {
        this(new com.lowagie.text.pdf.PdfDictionary(type.name()));
    }

    PdfDictionary(com.lowagie.text.pdf.PdfDictionary dictionary) {
        super(dictionary);
    }

    com.lowagie.text.pdf.PdfDictionary dictionary() {
        return (com.lowagie.text.pdf.PdfDictionary) object;
    }

    public void put(PdfName key, PdfObject value) {
        dictionary().put(key.name(), value == null ? null : value.object);
    }

    public PdfObject get(PdfName key) {
        return wrap(dictionary().get(key.name()));
    }

    /** The value, with an indirect reference followed to its object. */
    public PdfObject getDirectObject(PdfName key) {
        return wrap(dictionary().getDirectObject(key.name()));
    }

    public boolean contains(PdfName key) {
        return dictionary().contains(key.name());
    }

    public void remove(PdfName key) {
        dictionary().remove(key.name());
    }

    public int size() {
        return dictionary().size();
    }
}
