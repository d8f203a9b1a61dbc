/*
 * Mutable holder pairing a multipage document with a list of snippets; both start null until their
 * setters run, and the getters return the stored references as given.
 */
package app.export.pdf;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

import java.util.List;

public class PageSource {
    private List<Snippet> entries;
    private DaltetroMultipageDomDocument document;

    public DaltetroMultipageDomDocument getDocument() {
        return this.document;
    }

    public List<Snippet> getSnippets() {
        return this.entries;
    }

    public void setSnippets(List<Snippet> snippets) {
        this.entries = snippets;
    }

    public void setDocument(DaltetroMultipageDomDocument daltetroMultipageDomDocument) {
        this.document = daltetroMultipageDomDocument;
    }
}
