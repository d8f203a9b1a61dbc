/*
 * Defines the storage contract for notebook pages: caching, loading page models, snapshot and
 * resource files, listings, page state and invalidation, all left to subclasses. The base keeps
 * only the ink control and a kind number given at construction.
 */
package app.notebook2;

import com.evernote.eninkcontrol.InkControl;
import com.evernote.eninkcontrol.model.Document2;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageView2;

import java.io.File;
import java.util.List;

public abstract class NotebookStore {
    /**
     * Other classes in this package reach the host through this field to report errors, such as a
     * page file failing to read or write.
     */
    InkControl host;
    int kind;

    protected NotebookStore(InkControl inkControl, int kind) {
        host = inkControl;
        this.kind = kind;
    }

    public abstract boolean cachePage(long noteBookId, Document2 document2, int position, String dataFilePath, boolean isEKBook);

    public abstract void release();

    public abstract void compact();

    public abstract StorePage createSnapshot(String padName, PUSizeF size, boolean writeIfOk);

    public abstract File generateResourceFile(long noteBookId, Document2 document2, File file);

    public abstract List<StorePage> listEntries();

    public abstract List<OriginalResource> listPages(boolean fillBitmap);

    public abstract File getSnapshotFile(long pageId, String pageName);

    public abstract Document2 loadPageModel(long notebook_id, String pageName);

    /**
     * Package-private; the thumbnail worker calls it with status 4 after saving a snapshot when no
     * resource file is requested.
     */
    abstract void updatePageState(long notebook_id, String pageName, int status);

    public abstract void invalidatePage(PageView2 pageView, boolean append, boolean isEKBook);
}
