// Stand-in for iText's Phrase: text split into chunks, kept as an OpenPDF phrase.
package com.itextpdf.text;

import java.util.ArrayList;

public class Phrase {
    final com.lowagie.text.Phrase phrase;

    public Phrase() {
        this(new com.lowagie.text.Phrase());
    }

    public Phrase(com.lowagie.text.Phrase phrase) {
        this.phrase = phrase;
    }

    public boolean add(Chunk chunk) {
        return phrase.add(chunk.chunk);
    }

    /**
     * Each call returns new wrappers, so these are not the Chunk objects passed to add, as they
     * are in iText.
     */
    public ArrayList<Chunk> getChunks() {
        ArrayList<Chunk> chunks = new ArrayList<>();
        for (Object element : phrase.getChunks()) {
            chunks.add(new Chunk((com.lowagie.text.Chunk) element));
        }
        return chunks;
    }

    public String getContent() {
        return phrase.getContent();
    }
}
