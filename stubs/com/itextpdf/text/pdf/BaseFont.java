// Stand-in for iText's BaseFont, kept as the OpenPDF font that does the work.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;

public class BaseFont {
    public static final String HELVETICA = com.lowagie.text.pdf.BaseFont.HELVETICA;
    public static final String CP1252 = com.lowagie.text.pdf.BaseFont.CP1252;
    public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;

    private final com.lowagie.text.pdf.BaseFont font;

    private BaseFont(com.lowagie.text.pdf.BaseFont font) {
        this.font = font;
    }

    public static BaseFont wrap(com.lowagie.text.pdf.BaseFont font) {
        return font == null ? null : new BaseFont(font);
    }

    public com.lowagie.text.pdf.BaseFont unwrap() {
        return font;
    }

    /** A built-in font by name (such as "Helvetica-Bold") or a TrueType file by path. */
    public static BaseFont createFont(String name, String encoding, boolean embedded) throws DocumentException, IOException {
        try {
            return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** The width of the text in thousandths of the font size. */
    public int getWidth(String text) {
        return font.getWidth(text);
    }

    public float getWidthPoint(String text, float fontSize) {
        return font.getWidthPoint(text, fontSize);
    }

    public boolean charExists(int c) {
        return font.charExists(c);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseFont && ((BaseFont) o).font == font;
    }

    @Override
    public int hashCode() {
        return font.hashCode();
    }
}
