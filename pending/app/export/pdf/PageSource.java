package app.export.pdf;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

import java.util.List;

/**
 * Pairs a multipage document with its snippet entries. Both fields stay null until set.
 */
public class PageSource {
    private List<Snippet> entries;
    private DaltetroMultipageDomDocument document;

    public DaltetroMultipageDomDocument getDocument() {
        return this.document;
    }

    public List<Snippet> getEntries() {
        return this.entries;
    }

    public void setEntries(List<Snippet> list) {
        this.entries = list;
    }

    public void setDocument(DaltetroMultipageDomDocument daltetroMultipageDomDocument) {
        this.document = daltetroMultipageDomDocument;
    }
}
