/*
 * Keeps notebook pads and their page files on disk under an InkStore directory, with one note<id>
 * subdirectory per pad and a binary plist storeMeta file that lists the pads. The constructor
 * either reopens that store from storeMeta or rebuilds it from page resources, expanding each
 * image into a metadata file for pad 1. Page saves go through PageFileStore. When the host is the
 * pen control with its parent view, the pen view's binary file and a snapshot are written first,
 * and the save callback then reports state 3 and queues a thumbnail that PageImageWriter writes.
 * listPages exports the resulting .data files as resources, and updatePageState rewrites storeMeta
 * for states 2 and 5.
 */
package app.notebook2;

import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;


import bplist.BplistReader;
import bplist.BplistWriter;
import bplist.JsonElement;
import bplist.PlistArray;
import bplist.PlistDictionary;

import app.png.PngPageFile;
import app.png.ResourceFileWriter;
import app.signature.IoUtils;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.InkControl;
import com.evernote.eninkcontrol.model.Document2;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageModel;
import com.evernote.eninkcontrol.pageview.HuaWeiParentView;
import com.evernote.eninkcontrol.pageview.PageView2;

import logging.Logger2;
import backend.ErrorReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class InkStore extends NotebookStore {
    /**
     * Read and reset to true by each pen-view save in invalidatePage, so setCheckVisible(false)
     * affects only the next such save; while true, the save is deferred and runs only if the view
     * is shown and the call is on the main thread.
     */
    private boolean checkVisible;
    /**
     * Directory that listPages moves exported .data files into; null leaves them in the pad
     * directory.
     */
    private String externalDir;
    /**
     * True when the cache path lies outside the app's internal files directory; getStoreDir then
     * roots the store in the external files directory.
     */
    boolean external;
    private PageFileStore metaManager;
    /**
     * Pads indexed by id minus one, which getPad and createSnapshot rely on; cleared by release.
     */
    private List<Notebook> pads;
    /**
     * Models loaded from page resources, handed to the host in one applyPageUpdates call.
     */
    private List<Document2> pageModels;
    /**
     * Appended to temp metadata names and to the renamed store directory in release, which keeps
     * each name unique within this instance.
     */
    private int tempCounter;

    public InkStore(InkControl host, List<OriginalResource> storeResources, String fileCacheExternalPath) throws Exception {
        super(host, 3);
        Notebook notebook = null;
        this.metaManager = null;
        this.pads = new ArrayList();
        this.pageModels = new ArrayList();
        this.externalDir = null;
        this.external = false;
        this.tempCounter = 0;
        this.checkVisible = true;
        this.metaManager = new PageFileStore(this);
        this.externalDir = fileCacheExternalPath;
        if (fileCacheExternalPath == null) {
            this.external = false;
        } else {
            this.external = !fileCacheExternalPath.startsWith(this.host.getContext().getFilesDir().getAbsolutePath());
        }
        // A null resource list reopens the existing store from storeMeta; otherwise the old store
        // is deleted and rebuilt from the resources.
        if (storeResources == null) {
            synchronized (this) {
                File metaFile = getStoreMetaFile();
                if (metaFile.exists()) {
                    try {
                        PlistArray padSet;
                        try (InputStream metaIn = new BufferedInputStream(new FileInputStream(metaFile), 8192)) {
                            // The parser is given the whole file length; a missing pads key yields
                            // null and leaves the store empty.
                            padSet = (PlistArray) ((PlistDictionary) BplistReader.parse(metaIn, (int) metaFile.length(), false)).getDictionary("pads", null);
                        }
                        if (padSet != null) {
                            Iterator it = padSet.iterator();
                            padLoop:
                            while (it.hasNext()) {
                                JsonElement obj = (JsonElement) it.next();
                                Notebook notebook2 = new Notebook((PlistDictionary) obj);
                                // Empty notebooks are not restored, and a notebook is added only
                                // after every one of its page files is found in its pad directory.
                                if (!notebook2.isEmpty()) {
                                    Iterator<NotebookPage> it2 = notebook2.getPages().iterator();
                                    while (true) {
                                        if (it2.hasNext()) {
                                            NotebookPage notebookPage = it2.next();
                                            if (!new File(getPadDir(notebook2.id, true), notebookPage.name).exists()) {
                                                // a page file is missing: the whole store is dropped
                                                release();
                                                // release clears pads, so notebooks restored before
                                                // this one are dropped too, and the labeled break
                                                // ends the scan.
                                                break padLoop;
                                            }
                                        } else {
                                            this.pads.add(notebook2);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse or cast failure is reported and the store is deleted rather than
                        // left half restored.
                        this.host.reportError(new ErrorReport("openStore() caught exception", false, e));
                        release();
                    }
                } else {
                    // Without storeMeta nothing can be restored, so any leftover files are
                    // deleted.
                    release();
                }
            }
            return;
        }
        storeResources.isEmpty();
        // Any previous store is deleted before rebuilding; every resource page goes into pad 1,
        // directory note1.
        release();
        this.pageModels.clear();
        File meta_dir = getPadDir(1L, true);
        if (!storeResources.isEmpty()) {
            int pageNumber = 0;
            for (OriginalResource page : storeResources) {
                // A resource without a uri becomes a blank page. Before the first image no pad
                // exists yet, so only pageNumber counts it; after that each one is added through
                // addPageWithSize with location -1.
                if (page.uri == null) {
                    if (notebook == null) {
                        pageNumber++;
                        continue;
                    }
                    addPageWithSize(notebook, -1, "");
                    continue;
                }
                InputStream in = this.host.getContext().getContentResolver().openInputStream(page.uri);
                // Each resource is expanded into its own temp file, for example tempMetaFile0 and
                // then tempMetaFile1.
                String name = "tempMetaFile" + this.tempCounter++;
                boolean expanded;
                try {
                    // The stream is closed even if expansion throws; a false result or a missing
                    // output file aborts the constructor with an ErrorReport.
                    expanded = PngPageFile.expandPages(in, meta_dir, name);
                } finally {
                    in.close();
                }
                if (!expanded) {
                    Logger2.log("=========== setStoreWithPageResources: PUPng.expandPageResource() returned false");
                    throw new ErrorReport("setStoreWithPageDataImages: PUPng.expandPageResource() returned false", false);
                }
                File meta = new File(meta_dir, name);
                if (!meta.exists()) {
                    Logger2.log("=========== setStoreWithPageDataImages: !meta.exists()");
                    throw new ErrorReport("setStoreWithPageDataImages: metadata file failed to be created", false);
                }
                Document2 pageModel = this.metaManager.loadPage(1L, name, meta);
                // A page whose name already exists in the pad gets a random UUID name, and its
                // file is rewritten so that the rename below does not replace the existing page's
                // file.
                if (notebook != null && notebook.getPageByName(pageModel.getName()) != null) {
                    pageModel.setName(UUID.randomUUID().toString());
                    this.metaManager.writePageFile(pageModel, meta);
                }
                // The file must carry the page name, because loadPageModel and the reopen check
                // look pages up by that name in the pad directory.
                if (!meta.renameTo(new File(meta_dir, pageModel.getName()))) {
                    Logger2.log("=========== setStoreWithPageDataImages: meta.renameTo() failed");
                    meta.delete();
                    throw new ErrorReport("setStoreWithPageDataImages: meta.renameTo() failed", false);
                }
                NotebookPage nbPage = new NotebookPage(1L, pageModel, "", pageNumber);
                nbPage.originalResource = page;
                // The first image fixes the pad size, rounded to nearest: a 612.5 by 791.4 page
                // gives width 613 and height 791.
                if (notebook == null) {
                    PointF pageSize = pageModel.getSize();
                    notebook = new Notebook();
                    notebook.id = 1L;
                    notebook.name = UUID.randomUUID().toString();
                    notebook.width = (int) (pageSize.x + 0.5f);
                    notebook.height = (int) (pageSize.y + 0.5f);
                    this.pads.add(notebook);
                    // resources without an image before the first image become blank pages in front
                    Iterator<OriginalResource> it = storeResources.iterator();
                    // Example: with two leading resources that have no uri, two blank pages are
                    // added, each at location 0, before the image page is inserted.
                    while (it.hasNext() && it.next().uri == null) {
                        addPageWithSize(notebook, 0, "");
                    }
                }
                notebook.insertPage(-1, nbPage, false);
                this.pageModels.add(pageModel);
            }
            // The host gets every loaded model in one call after the loop; blank pages are not in
            // this list.
            this.host.applyPageUpdates(this.pageModels);
        }
        // State 5 makes updatePageState write storeMeta, or delete the store if no pad was
        // created.
        updatePageState(0L, null, 5);
    }

    /**
     * Saves a page after an edit and updates its blank flag. With the pen parent view available,
     * the pen view's binary file and a snapshot are written before the metadata. Otherwise only
     * the metadata is saved, and on success state 3 is reported and a thumbnail is queued, with
     * the caller waiting for it when doThumbnail is set.
     */
    @Override // app.notebook2.NotebookStore
    public void invalidatePage(final PageView2 pageView, boolean syncUpdate, final boolean doThumbnail) {
        long nanoTime = System.nanoTime();
        final long padId2 = pageView.pageId;
        final String pageName = pageView.page.getName();
        Notebook pad = (Notebook) getPad(padId2);
        if (pad != null) {
            NotebookPage nbPage = pad.getPageByName(pageName);
            if (nbPage != null) {
                nbPage.blank = pageView.page.isSaved();
            }
        }
        // The metadata target is the file named after the page in the pad directory, the same path
        // loadPageModel reads.
        final File nextFile = new File(getPadDir(padId2, true), pageName);
        if (isParentViewAvailable()) {
            boolean checkVisible = this.checkVisible;
            boolean isShown;
            try {
                // Any failure while reaching the current view, such as a cast that does not apply,
                // counts as not shown.
                isShown = ((HuaWeiParentView) ((ENInkHuaWeiControl) this.host).container).getCurrentView().isShown();
            } catch (Exception e) {
                isShown = false;
            }
            if (checkVisible) {
                // From any other thread, or with the view hidden, this call saves nothing.
                if (isShown && Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                    // The Single is subscribed on the io scheduler and observed on the main
                    // thread, so saveWithSnapshot runs on the main thread after this method has
                    // returned; errors go to LogErrorConsumer.
                    Single.create(TrueSingle.INSTANCE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError(LogErrorConsumer.INSTANCE)
                            .subscribe(given0 -> saveWithSnapshot(this, padId2, pageName, pageView, nextFile, doThumbnail, given0));
                }
            } else if (isShown) {
                // With the visible check switched off, a shown view is saved at once inside this
                // call, using the same steps as saveWithSnapshot but with a callback that does not
                // check visibility again.
                File snapshotFile = getSnapshotFile(padId2, "penkit_snapshot_file_" + pageName);
                PenKitUtils.saveThumbnail(((HuaWeiParentView) ((ENInkHuaWeiControl) this.host).container).getCurrentView(), snapshotFile);
                File saved = new File(getPadDir(padId2, true), "penkit_binary_save_file_" + pageName);
                HuaWeiParentView huaWeiParentView = null;
                if (isParentViewAvailable()) {
                    huaWeiParentView = (HuaWeiParentView) ((ENInkHuaWeiControl) this.host).container;
                }
                if (huaWeiParentView != null) {
                    huaWeiParentView.getCurrentView().save(saved.getPath());
                }
                pageView.page.setSaved(true);
                pageView.page.setFile(saved);
                this.metaManager.savePage(pageView, nextFile, doThumbnail, new SaveCompleteListener(this, padId2, pageName, doThumbnail, pageView));
            }
            // The flag is restored even when nothing was saved, so a false value lasts for one
            // call.
            this.checkVisible = true;
            return;
        }
        // Without the pen view only the metadata file is written, and a failed save reports
        // nothing.
        this.metaManager.savePage(pageView, nextFile, doThumbnail, new PageFileStore.SaveCallback() {
            @Override // app.notebook2.PageFileStore.SaveCallback
            public void onSaved(boolean success) {
                if (!success) {
                    return;
                }
                InkStore.this.updatePageState(padId2, pageName, 3);
                InkStore.createThumbnail(InkStore.this, padId2, pageName, doThumbnail);
            }
        });
    }

    /**
     * Writes the pen view's snapshot to a .shot file and its binary file into the pad directory,
     * both named after the page. It then marks the page saved, points it at the binary file and
     * saves the metadata. The host must be the pen control, because the casts throw otherwise.
     */
    public static void saveWithSnapshot(InkStore inkStore, long padId, String pageName, PageView2 pageView, File metaFile, boolean doThumbnail, Boolean shown) {
        File snapshotFile = inkStore.getSnapshotFile(padId, "penkit_snapshot_file_" + pageName);
        PenKitUtils.saveThumbnail(((HuaWeiParentView) ((ENInkHuaWeiControl) inkStore.host).container).getCurrentView(), snapshotFile);
        File saved = new File(inkStore.getPadDir(padId, true), "penkit_binary_save_file_" + pageName);
        HuaWeiParentView huaWeiParentView = null;
        if (inkStore.isParentViewAvailable()) {
            huaWeiParentView = (HuaWeiParentView) ((ENInkHuaWeiControl) inkStore.host).container;
        }
        if (huaWeiParentView != null) {
            huaWeiParentView.getCurrentView().save(saved.getPath());
        }
        // These are set before savePage, so the metadata save sees the page as saved with its
        // binary file.
        pageView.page.setSaved(true);
        pageView.page.setFile(saved);
        inkStore.metaManager.savePage(pageView, metaFile, doThumbnail, new SnapshotSaveListener(inkStore, padId, pageName, doThumbnail, pageView));
    }

    /**
     * Queues a thumbnail request whose image PageImageWriter writes to the page's .data file. With
     * waitForResult set, the caller blocks until the request's latch reaches zero, and an
     * interrupt only logs and stops the wait. Without a queue nothing is generated.
     */
    static void createThumbnail(InkStore inkStore, long padId, String pageName, boolean waitForResult) {
        InkControl inkControl = inkStore.host;
        PageImageWriter writer = new PageImageWriter(inkStore);
        ThumbnailQueue queue = inkControl.getThumbnailQueue();
        if (queue != null) {
            ThumbnailQueue.ThumbnailRequest request = queue.new ThumbnailRequest(2, padId, pageName, -1, null, writer);
            if (waitForResult) {
                CountDownLatch latch = request.latch = new CountDownLatch(1);
                queue.enqueue(request, false);
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Logger2.log("============= createThumbnailFile(): interrupted before latch down to 0");
                }
            } else {
                queue.enqueue(request, false);
            }
        } else {
            Logger2.log("============= updatePageResContentData(): PageUpdateService is null");
        }
    }

    public void setCheckVisible(boolean visible) {
        this.checkVisible = visible;
    }

    private boolean isParentViewAvailable() {
        InkControl inkControl = this.host;
        // True only when the host is the pen control and its container is a pen parent view; a
        // null host or container gives false.
        return (inkControl == null || !(inkControl instanceof ENInkHuaWeiControl) || ((ENInkHuaWeiControl) inkControl).container == null || !(((ENInkHuaWeiControl) inkControl).container instanceof HuaWeiParentView)) ? false : true;
    }

    /**
     * Writes a fresh metadata file for the model through a throwaway PageView2 with no callback,
     * deleting any old file first. If the file is absent right after the call, null is returned.
     * With the pen view available, the model is marked saved before writing.
     */
    private NotebookPage addPage(Notebook pad, Document2 pageModel, int location, String style_data) {
        File saveFile = new File(getPadDir(pad.id, true), pageModel.getName());
        if (saveFile.exists()) {
            saveFile.delete();
        }
        if (isParentViewAvailable()) {
            pageModel.setSaved(true);
        }
        this.metaManager.savePage(new PageView2(pageModel, pad.id, null, false), saveFile, true, null);
        if (!saveFile.exists()) {
            Logger2.log("============= addPage(): meta file saving failed");
            return null;
        }
        return new NotebookPage(pad.id, pageModel, style_data, location);
    }

    /**
     * Returns false without inserting anything when addPage fails.
     */
    private boolean addPageWithSize(Notebook pad, int location, String style_data) {
        // Builds a blank page at the pad's size; the location is also stored as the model's
        // revision.
        PUSizeF size = new PUSizeF(pad.width, pad.height);
        PageModel pageModel = new PageModel(size);
        pageModel.setRevision(location);
        NotebookPage nbPage = addPage(pad, pageModel, location, style_data);
        if (nbPage == null) {
            return false;
        }
        pad.insertPage(location, nbPage, false);
        return true;
    }

    /**
     * Deletes the whole store and clears pads, then reports state 6. Because state 6 does not
     * rewrite storeMeta, writeStoreMeta can call this without looping.
     */
    @Override // app.notebook2.NotebookStore
    public void release() {
        this.pads.clear();
        File dir = getStoreDir();
        if (dir.exists()) {
            // The directory is first renamed to a unique name, for example InkStore3, so
            // getStoreDir can create a fresh InkStore at once while the old tree is being deleted.
            String tmpName = dir.getAbsolutePath() + this.tempCounter;
            this.tempCounter++;
            dir.renameTo(new File(tmpName));
            IoUtils.deleteRecursive(new File(tmpName), true);
        }
        updatePageState(0L, null, 6);
    }

    /**
     * Compaction here only rewrites storeMeta.
     */
    @Override // app.notebook2.NotebookStore
    public void compact() {
        writeStoreMeta();
    }

    /**
     * Serializes every pad under the pads key; an empty pads list deletes the store instead of
     * writing an empty file.
     */
    private synchronized void writeStoreMeta() {
        if (this.pads.isEmpty()) {
            release();
            return;
        }
        try {
            PlistDictionary root = new PlistDictionary();
            PlistArray padSet = new PlistArray();
            for (Notebook pad : this.pads) {
                padSet.add(pad.toJson());
            }
            root.setDictionary("pads", padSet);
            File dest = getStoreMetaFile();
            // Writes to a temp file in the store directory and swaps it in only after a full
            // write, so a failed write leaves the previous storeMeta in place.
            File temp = File.createTempFile("TEMPSTORE", ".tempstore", getStoreDir());
            OutputStream out = new BufferedOutputStream(new FileOutputStream(temp), 32768);
            boolean written = false;
            try {
                written = BplistWriter.write(root, out);
                out.close();
            } finally {
                if (!written) {
                    temp.delete();
                    out.close();
                }
            }
            if (written) {
                dest.delete();
                temp.renameTo(getStoreMetaFile());
                return;
            }
            // A false write result becomes an exception so that it is reported like any other
            // failure.
            throw new RuntimeException("Store: save store error");
        } catch (Exception e) {
            this.host.reportError(new ErrorReport("closeStore(): Exception caught", false, e));
        }
    }

    /**
     * Returns a new list, so callers can change it without touching pads, but the pad objects
     * themselves are shared.
     */
    @Override // app.notebook2.NotebookStore
    public List<StorePage> listEntries() {
        return new ArrayList(this.pads);
    }

    /**
     * Exports the first pad's pages as resources, in page order. A page with a .data image gets a
     * new file-uri resource that keeps the original resource's name as its id, and a page without
     * one falls back to its original resource. A page with neither is logged and left out, and
     * null is returned when there is no pad, no page or nothing to return.
     */
    @Override // app.notebook2.NotebookStore
    public List<OriginalResource> listPages(boolean skipBlank) {
        if (this.pads.size() <= 0) {
            return null;
        }
        ArrayList entries = this.pads.get(0).copyPages();
        if (entries.size() < 1) {
            return null;
        }
        ArrayList<OriginalResource> result = new ArrayList<>();
        boolean changed = false;
        for (NotebookPage entry : (ArrayList<NotebookPage>) entries) {
            if (skipBlank && entry.isBlank()) {
                continue;
            }
            // The first pad has id 1, which matches index 0 in getPad.
            File dataFile = getPageDataFile(1, entry.getName());
            NotebookPage page = (NotebookPage) entry;
            OriginalResource original = page.originalResource;
            String resourceId;
            if (original != null) {
                resourceId = original.name;
            } else {
                resourceId = null;
            }
            if (dataFile.exists()) {
                // With an external directory the data file is moved there under a temp name
                // starting with UpdatedInkFile. A later call therefore finds no .data file for
                // that page and returns the stored resource instead.
                if (this.externalDir != null) {
                    File dir = new File(this.externalDir);
                    // The loop continues only if the directory exists or mkdir creates it; an
                    // existing plain file with that name skips the page.
                    if (!dir.isDirectory() && (dir.exists() || !dir.mkdir())) {
                        Logger2.log("=========== getPageImages: external dir can not be created: " + this.externalDir);
                        continue;
                    }
                    try {
                        File target = File.createTempFile("UpdatedInkFile", "", new File(this.externalDir));
                        if (!dataFile.renameTo(target)) {
                            Logger2.log("=========== getPageImages: error while page file renaming: ");
                            continue;
                        }
                        page.originalResource = new OriginalResource(resourceId, Uri.fromFile(target), page.mime, null);
                        result.add(page.originalResource);
                    } catch (IOException e) {
                        this.host.reportError(new ErrorReport("getPageDataImages caught exception", false, e));
                        continue;
                    }
                } else {
                    result.add(page.originalResource = new OriginalResource(resourceId, Uri.fromFile(dataFile), page.mime, null));
                }
                // Any replaced resource makes the pad metadata stale, so storeMeta is rewritten
                // after the loop.
                changed = true;
                continue;
            }
            if (original != null) {
                result.add(original);
                continue;
            }
            Logger2.log("=========== getPageImages: no image for page: " + entry.getName());
        }
        if (changed) {
            writeStoreMeta();
        }
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }

    /**
     * Adds an empty pad sized from the bounds, rounded to nearest. Its id is size+1 so getPad
     * finds it at the new last index: with two pads the new id is 3, at index 2. State 2 writes
     * storeMeta only when write_if_ok is set.
     */
    @Override // app.notebook2.NotebookStore
    public StorePage createSnapshot(String padName, PUSizeF boundsF, boolean write_if_ok) {
        Notebook pad = new Notebook();
        pad.id = this.pads.size() + 1;
        pad.name = UUID.randomUUID().toString();
        pad.width = (int) (boundsF.x + 0.5f);
        pad.height = (int) (boundsF.y + 0.5f);
        this.pads.add(pad);
        if (write_if_ok) {
            updatePageState(pad.id, null, 2);
        }
        return pad;
    }

    @Override // app.notebook2.NotebookStore
    public Document2 loadPageModel(long padId, String docName) {
        // The model is read from the file named after the page in the pad directory.
        File meta = new File(getPadDir(padId, true), docName);
        return this.metaManager.loadPage(padId, docName, meta);
    }

    @Override // app.notebook2.NotebookStore
    public boolean cachePage(long padId, Document2 pageModel, int insertAt, String style_data, boolean write_if_ok) {
        Notebook pad = (Notebook) getPad(padId);
        if (pad == null) {
            return false;
        }
        NotebookPage notebookpage = addPage(pad, pageModel, insertAt, style_data);
        if (notebookpage == null) {
            return false;
        }
        // When addPage fails, false is returned before anything is inserted.
        pad.insertPage(insertAt, notebookpage, write_if_ok);
        updatePageState(pad.id, notebookpage.name, 2);
        return true;
    }

    /**
     * Combines a page's snapshot image and its metadata file into <page>.tdata in the pad
     * directory. Returns null if either input is missing or the write fails, and deletes the
     * snapshot only after a successful write.
     */
    @Override // app.notebook2.NotebookStore
    public File generateResourceFile(long padId, Document2 pageModel, File imageSnapshotFile) {
        if (!imageSnapshotFile.exists()) {
            Logger2.log("============= generateResourceDataFileForPage(): snapsshot file for page does not exist; snapshotFile=" + imageSnapshotFile.getName());
            return null;
        }
        File padDir = getPadDir(padId, true);
        File metaFile = new File(padDir, pageModel.getName());
        if (!metaFile.exists()) {
            Logger2.log("============= generateResourceDataFileForPage(): meta file for page does not exist; metaFile=" + metaFile.getName());
            return null;
        }
        HashMap extraData = new HashMap<>();
        String pageName = pageModel.getName();
        File resourceFile = new File(padDir, pageName + ".tdata");
        try {
            byte[] buf = new byte[8192];
            // The metadata file is read whole into memory before it is appended.
            ByteArrayOutputStream os = new ByteArrayOutputStream(8192);
            InputStream is = new BufferedInputStream(new FileInputStream(metaFile), 8192);
            try {
                IoUtils.copyStream(is, os, -1, buf);
            } finally {
                is.close();
            }
            os.flush();
            byte[] metaArray = os.toByteArray();
            if (extraData.size() == 0) {
                // The tag written with the page data depends on whether the host is the pen
                // control.
                if (this.host instanceof ENInkHuaWeiControl) {
                    PngPageFile.appendPageData(imageSnapshotFile, metaArray, pageModel.getStyle().toJson(), resourceFile, PngPageFile.metaTag);
                } else {
                    PngPageFile.appendPageData(imageSnapshotFile, metaArray, pageModel.getStyle().toJson(), resourceFile, PngPageFile.infoTag);
                }
            } else {
                ResourceFileWriter.writeResourceFile(imageSnapshotFile, metaArray, extraData, resourceFile);
            }
        } catch (Exception exception) {
            Logger2.logError(exception, "============= generateResourceDataFileForPage(): exception while createPageResourceFile");
            this.host.reportError(new ErrorReport("generateResourceDataFileForPage(): exception while createPageResourceFile", false, exception));
            return null;
        }
        imageSnapshotFile.delete();
        if (resourceFile.exists()) {
            return resourceFile;
        }
        return null;
    }

    /**
     * Image file named <page>.data, which PageImageWriter writes and listPages exports.
     */
    File getPageDataFile(long pad_id, String doc_name) {
        return new File(getPadDir(pad_id, true), doc_name + ".data");
    }

    @Override // app.notebook2.NotebookStore
    public File getSnapshotFile(long padId, String docName) {
        File dir = getPadDir(padId, true);
        return new File(dir, docName + ".shot");
    }

    /**
     * Root InkStore directory, created if missing; external storage is used when the cache path
     * lay outside internal files.
     */
    File getStoreDir() {
        File parent;
        if (this.external) {
            parent = this.host.getContext().getExternalFilesDir(null);
        } else {
            parent = this.host.getContext().getFilesDir();
        }
        File dir = new File(parent, "InkStore");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Per-pad directory note<id>, for example note1 for the first pad.
     */
    public File getPadDir(long id, boolean createIfMissing) {
        File dir = new File(getStoreDir(), "note" + id);
        if (createIfMissing && !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Pad ids start at 1: id 1 maps to index 0, while 0, negative ids and ids past the list size
     * give null.
     */
    public StorePage getPad(long id) {
        long index = id - 1;
        if (index < 0 || index >= this.pads.size()) {
            return null;
        }
        return this.pads.get((int) index);
    }

    File getStoreMetaFile() {
        return new File(getStoreDir(), "storeMeta");
    }

    /**
     * Notifies the notebook manager's listeners when one can be reached, then rewrites storeMeta
     * for states 2 and 5 only; other states just notify.
     */
    @Override // app.notebook2.NotebookStore
    void updatePageState(long pad_id, String doc_name, int state) {
        NotebookManager saveManager;
        InkControl inkControl = this.host;
        if (inkControl != null && (saveManager = inkControl.getNotebookManager()) != null) {
            saveManager.notifyListeners(pad_id, state);
        }
        if (state == 2 || state == 5) {
            writeStoreMeta();
        }
    }
}
