// Stand-in for iText's FontSelector: splits text into chunks, each in the first font that has its glyphs.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;

public class FontSelector {
    private final com.lowagie.text.pdf.FontSelector selector = new com.lowagie.text.pdf.FontSelector();

    public void addFont(Font font) {
        selector.addFont(font.unwrap());
    }

    public Phrase process(String text) {
        return new Phrase(selector.process(text));
    }
}
