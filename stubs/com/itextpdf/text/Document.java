// Stand-in for iText's Document, kept as an OpenPDF document.
package com.itextpdf.text;

public class Document {
    private final com.lowagie.text.Document document;

    public Document() {
        document = new com.lowagie.text.Document();
    }

    public Document(Rectangle pageSize) {
        document = new com.lowagie.text.Document(pageSize.rect);
    }

    public void open() {
        document.open();
    }

    public void close() {
        document.close();
    }

    public boolean isOpen() {
        return document.isOpen();
    }
}
