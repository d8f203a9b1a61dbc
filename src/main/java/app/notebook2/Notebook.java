/*
 * Holds one notebook's metadata and its ordered list of pages, and turns both into a property-list
 * dictionary and back. The dictionary constructor reads the same keys that toJson writes; id is
 * not among them, so it stays 1. insertPage keeps each page's pageNo equal to its list index. The
 * StorePage getters expose currentPage as the file key, height as the page number and width as the
 * size.
 */
package app.notebook2;

import bplist.JsonElement;
import bplist.PlistArray;
import bplist.PlistDictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class Notebook extends StorePage {
    /**
     * toJson never writes this field and the dictionary constructor never reads it, so a loaded
     * notebook keeps 1.
     */
    long id = 1;
    int version;
    String name;
    int width;
    int height;
    String currentPage;
    private List<NotebookPage> pages = new ArrayList<>();

    public Notebook() {
        this.version = 0;
        this.name = "OneNote";
        this.width = 0;
        this.height = 0;
    }

    @Override
    public String getFileKey() {
        return this.currentPage;
    }

    @Override
    public int getPageNumber() {
        return this.height;
    }

    @Override
    public long getPadId() {
        return this.id;
    }

    @Override
    public int getSize() {
        return this.width;
    }

    public JsonElement toJson() {
        PlistDictionary metadataResult = new PlistDictionary();
        metadataResult.setInt("version", this.version);
        metadataResult.setString("name", this.name);
        metadataResult.setString("currPage", this.currentPage);
        metadataResult.setInt("width", this.width);
        metadataResult.setInt("height", this.height);
        // The pages key is left out when there are no pages; the dictionary constructor then finds
        // no array and leaves the list empty.
        if (!this.pages.isEmpty()) {
            PlistArray pageArray = new PlistArray();
            for (NotebookPage page : this.pages) {
                Objects.requireNonNull(page);
                PlistDictionary kv = new PlistDictionary();
                kv.setLong("padId", page.padId);
                kv.setInt("type", page.type);
                kv.setString("name", page.name);
                kv.setString("mime", page.mime);
                kv.setString("paper", page.paper);
                kv.setInt("pageNo", page.pageNo);
                kv.setString("resName", page.resName);
                kv.setBoolean("blank", page.blank);
                OriginalResource originalResource = page.originalResource;
                if (originalResource != null) {
                    PlistDictionary orig = new PlistDictionary();
                    String resourceName = originalResource.name;
                    if (resourceName != null) {
                        orig.setString("name", resourceName);
                    }
                    // The URI must be non-null because toString is called on it, while name and
                    // hash are written only when present.
                    orig.setString("uri", originalResource.uri.toString());
                    byte[] hash = originalResource.hash;
                    if (hash != null) {
                        orig.setData("hash", hash);
                    }
                    orig.setString("mime", originalResource.mime);
                    kv.setDictionary("origRes", orig);
                }
                pageArray.add(kv);
            }
            metadataResult.setDictionary("pages", pageArray);
        }
        return metadataResult;
    }

    /**
     * Scans in order and returns the first page whose name matches, or null. pageName must not be
     * null because equals is called on it.
     */
    public NotebookPage getPageByName(String pageName) {
        for (NotebookPage page : this.pages) {
            if (pageName.equals(page.name)) {
                return page;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes a caller makes affect this notebook and its next toJson.
     */
    public List<NotebookPage> getPages() {
        return this.pages;
    }

    /**
     * Shallow copy: the caller gets its own list but shares the NotebookPage objects.
     */
    public ArrayList copyPages() {
        return new ArrayList(this.pages);
    }

    public void insertPage(int i, NotebookPage page, boolean makeCurrent) {
        int newSize;
        // An index outside 0..size-1 appends at the end; for example, with 3 pages insertPage(5,
        // p, false) adds p at index 3.
        if (i < 0 || i >= this.pages.size()) {
            newSize = this.pages.size();
        } else {
            newSize = i;
        }
        this.pages.add(newSize, page);
        if (makeCurrent) {
            this.currentPage = page.name;
        }
        // Renumbers every page so pageNo matches its position. Inserting at 1 into pages numbered
        // 0, 1, 2 shifts the old pages 1 and 2 to pageNo 2 and 3.
        int index = 0;
        for (NotebookPage notebookPage : this.pages) {
            notebookPage.pageNo = index;
            index++;
        }
    }

    public boolean isEmpty() {
        return this.pages.isEmpty();
    }

    public Notebook(PlistDictionary dictionary) {
        this.version = dictionary.getInt("version");
        this.name = dictionary.getString("name");
        this.width = dictionary.getInt("width");
        this.height = dictionary.getInt("height");
        this.currentPage = dictionary.getString("currPage");
        this.pages.clear();
        // The page array is fetched through getDictionary and cast to PlistArray; each element
        // must be a PlistDictionary or the cast fails.
        PlistArray pageArray = (PlistArray) dictionary.getDictionary("pages", null);
        if (pageArray != null) {
            Iterator it = pageArray.iterator();
            while (it.hasNext()) {
                this.pages.add(new NotebookPage((PlistDictionary) ((JsonElement) it.next())));
            }
        }
    }
}
