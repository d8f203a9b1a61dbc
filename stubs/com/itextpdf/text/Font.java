// Stand-in for iText's Font, kept as an OpenPDF font.
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font {
    public static final int UNDEFINED = -1;

    final com.lowagie.text.Font font;

    /** A size or style of {@link #UNDEFINED} leaves it to the text that uses the font. */
    public Font(BaseFont baseFont, float size, int style, BaseColor color) {
        this(new com.lowagie.text.Font(baseFont.unwrap(), size, style, color == null ? null : color.toAwt()));
    }

    public Font(BaseFont baseFont, float size) {
        this(baseFont, size, UNDEFINED, null);
    }

    Font(com.lowagie.text.Font font) {
        this.font = font;
    }

    public com.lowagie.text.Font unwrap() {
        return font;
    }

    public BaseFont getBaseFont() {
        return BaseFont.wrap(font.getBaseFont());
    }

    public float getSize() {
        return font.getSize();
    }
}
