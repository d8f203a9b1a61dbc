// Stand-in for iText's PdfObject: an object of a PDF file, kept as the OpenPDF object that does the work.
package com.itextpdf.text.pdf;

public class PdfObject {
    final com.lowagie.text.pdf.PdfObject object;

    PdfObject(com.lowagie.text.pdf.PdfObject object) {
        this.object = object;
    }

    /** The OpenPDF object behind this one. */
    public com.lowagie.text.pdf.PdfObject unwrap() {
        return object;
    }

    /** Wraps an OpenPDF object in the class of this package that matches its kind. */
    public static PdfObject wrap(com.lowagie.text.pdf.PdfObject object) {
        if (object == null) {
            return null;
        } else if (object instanceof com.lowagie.text.pdf.PRStream) {
            return new PRStream((com.lowagie.text.pdf.PRStream) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfStream) {
            return new PdfStream((com.lowagie.text.pdf.PdfStream) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfDictionary) {
            return new PdfDictionary((com.lowagie.text.pdf.PdfDictionary) object);
        } else if (object instanceof com.lowagie.text.pdf.PRIndirectReference) {
            return new PRIndirectReference((com.lowagie.text.pdf.PRIndirectReference) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfIndirectReference) {
            return new PdfIndirectReference((com.lowagie.text.pdf.PdfIndirectReference) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfName) {
            return new PdfName((com.lowagie.text.pdf.PdfName) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfNumber) {
            return new PdfNumber((com.lowagie.text.pdf.PdfNumber) object);
        }
        // Arrays, strings, booleans and any other kind come back as a plain PdfObject, where
        // iText's PdfDictionary.get returns the stored object with its own type.
        return new PdfObject(object);
    }

    public PdfIndirectReference getIndRef() {
        com.lowagie.text.pdf.PRIndirectReference ref = object.getIndRef();
        return ref == null ? null : new PRIndirectReference(ref);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PdfObject && object.equals(((PdfObject) o).object);
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
