// Stand-in for iText's Chunk: a run of text in one font, kept as an OpenPDF chunk.
package com.itextpdf.text;

public class Chunk {
    final com.lowagie.text.Chunk chunk;

    public Chunk(String content, Font font) {
        this(new com.lowagie.text.Chunk(content, font.font));
    }

    Chunk(com.lowagie.text.Chunk chunk) {
        this.chunk = chunk;
    }

    public String getContent() {
        return chunk.getContent();
    }

    public Font getFont() {
        return new Font(chunk.getFont());
    }

    @Override
    public String toString() {
        return getContent();
    }
}
