/*
 * Reads and writes page models as XML files, either on the caller's thread or on a new background
 * thread per save. A page handed to a background save stays in a shared pending list until its
 * thread has written it. loadPage checks that list before touching disk, so a read of a page still
 * being saved gets the in-memory model instead of a partly written file. Errors are logged and
 * passed to the host of the given notebook store.
 */
package app.notebook2;

import android.util.Xml;

import com.evernote.eninkcontrol.model.Document2;
import com.evernote.eninkcontrol.model.PageModel;
import com.evernote.eninkcontrol.pageview.PageView2;

import backend.ErrorReport;
import logging.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class PageFileStore {
    public interface SaveCallback {
        void onSaved(boolean state);
    }

    private NotebookStore store;
    private ArrayList<PageView2> pendingPages = new ArrayList<PageView2>();

    public PageFileStore(NotebookStore store) {
        this.store = store;
    }

    /**
     * The page's write lock is held for the whole write so the model cannot change while it is
     * serialized, and the finally releases it even if writing throws; the callback then gets the
     * result, false when writePageFile reported a failure.
     */
    private void savePageNow(PageView2 pageView, File file, SaveCallback callback) {
        boolean state = true;
        pageView.lockWrite();
        try {
            state = writePageFile(pageView.page, file);
        } finally {
            pageView.unlockWrite();
        }
        if (callback != null) {
            callback.onSaved(state);
        }
    }

    /**
     * Called by the save thread after its write, under the same monitor that guards the list in
     * savePage and loadPage.
     */
    synchronized void removePending(PageView2 pageView) {
        pendingPages.remove(pageView);
    }

    public Document2 loadPage(long notebook_id, String page_name, File file) {
        PageModel data = null;

        synchronized (this) {
            // A pending page is found by its notebook id and page name.
            for (PageView2 pageView : pendingPages) {
                if (pageView.pageId == notebook_id && page_name.equals(pageView.page.getName())) {
                    return pageView.page;
                }
            }
        }
        // A missing file gives null, as does a parse failure below.
        if (file.exists())
        {
            System.nanoTime();
            // The model also receives a sibling file in the same directory, named by a fixed
            // prefix followed by the page name.
            File penKitFile = new File(file.getParentFile(), "penkit_yx_to_penkit_file_" + page_name);
            try {
                // Page files name their attributes by namespace; Android's parser resolves
                // namespaces by default, other parsers only when asked.
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XMLReader reader = factory.newSAXParser().getXMLReader();
                InputStream inputStream = new BufferedInputStream(new FileInputStream(file), 16384);
                PageModel model;
                // The stream is closed whether or not the parse succeeds; when the constructor
                // throws, the catch block runs afterwards.
                try {
                    model = new PageModel(reader, inputStream, penKitFile);
                } finally {
                    inputStream.close();
                }
                data = model;
            } catch (Exception e) {
                store.host.reportError(new ErrorReport("Failed to read page : " + file.getAbsolutePath(), false, e));
            }
        }
        return data;
    }

    /**
     * Constructing one starts the thread at once; run writes the page and only then drops it from
     * the pending list, so loadPage serves it from memory until the file is complete.
     */
    class SaveThread extends Thread {
        PageView2 page = null;
        File file = null;
        PageFileStore owner = null;
        SaveCallback callback;

        public SaveThread(PageFileStore owner, PageView2 pageView, File file, SaveCallback callback) {
            this.page = pageView;
            this.file = file;
            this.owner = owner;
            this.callback = callback;
            start();
        }

        public void run() {
            page.lockWrite();
            try {
                savePageNow(page, file, callback);
                owner.removePending(page);
            } finally {
                page.unlockWrite();
            }
        }
    }

    public void savePage(PageView2 pageView, File file, boolean immediate, SaveCallback callback) {
        if (immediate) {
            savePageNow(pageView, file, callback);
        } else {
            // Adding and starting under the lock means the thread's synchronized removal cannot
            // run before the add.
            synchronized (this) {
                pendingPages.add(pageView);
                new SaveThread(this, pageView, file, callback);
            }
        }
    }

    /**
     * Serializes the model as an XML document into a 16 KB buffered file stream. The document must
     * be a PageModel: anything else fails the cast and is handled like any other write error.
     * Returns false only when opening or serializing fails.
     */
    public boolean writePageFile(Document2 document2, File file) {
        boolean state = true;
        Exception error = null;
        OutputStream buf = null;
        try {
            buf = new BufferedOutputStream(new FileOutputStream(file), 16384);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(new OutputStreamWriter(buf));
                serializer.startDocument("UTF-8", java.lang.Boolean.valueOf(true));
                ((PageModel) document2).writeXml(serializer);
                serializer.endDocument();
                buf.flush();
            } catch (Throwable t) {
                buf.close();
                throw t;
            }
        } catch (Exception e) {
            error = e;
            state = false;
        }
        if (error == null) {
            // a failure while closing is reported, but the page counts as written
            try {
                buf.close();
                return state;
            } catch (Exception e) {
                error = e;
            }
        }
        // Reached only on failure: state is false after a write error and true after a close
        // error.
        Logger2.warnWithCause("============= saveNotebookPage(): pageName:" + document2.getName() + " exception:", error);
        store.host.reportError(new ErrorReport("saveNotebookPage(): pageName:" + document2.getName() + " exception:", false, error));
        return state;
    }
}
