/*
 * Tracks the notebooks a NotebookStore lists, which one is being edited, a copy of its pages and
 * the current page, and tells registered listeners about changes. reloadNotebooks fills the list,
 * sets the loaded flag and picks a notebook. setCurrentlyEditingNotebook then copies that
 * notebook's pages from the store and chooses a page, and setEditingPage records the choice in the
 * Notebook and fires onChanged. Until the first reload most getters return null, -1 or false. The
 * listener set is guarded by synchronizing on it, and reloadNotebooks and trySaveSnapshot
 * synchronize on the manager.
 */
package app.notebook2;

import app.signature.MarkupControlException;

import backend.PageBackend;

import com.evernote.eninkcontrol.InkControl;
import com.evernote.eninkcontrol.model.Document2;
import com.evernote.eninkcontrol.model.ModelDefaults;
import com.evernote.eninkcontrol.model.PageModel;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.pageview.PageView2;

import ink.pagerender.PageLayout;

import logging.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class NotebookManager {
    private StorePage currentNotebook;
    private List<PageBase> currentPages;
    private PageBase currentPage;
    InkControl controller;
    ModelDefaults defaults = ModelDefaults.getInstance();
    Set<NotebookListener> listeners = new HashSet();
    /**
     * Only reloadNotebooks sets this; state 6 in notifyListeners clears the loaded data but leaves
     * the flag true.
     */
    boolean loaded = false;
    List<StorePage> notebooks = null;
    NotebookStore repository = null;

    public interface NotebookListener {
        void onChanged();

        void onStateChanged(long notebookId, int state);
    }

    public NotebookManager(InkControl inkControl, NotebookStore notebookStore) {
        this.controller = inkControl;
        this.repository = notebookStore;
    }

    public void addListener(NotebookListener notebookListener) {
        synchronized (this.listeners) {
            this.listeners.add(notebookListener);
        }
    }

    /**
     * Asks the store to invalidate the view first, then marks the view's page clean.
     */
    public void refreshView(PageView2 pageView2, boolean fullRedraw, boolean immediate) {
        this.repository.invalidatePage(pageView2, fullRedraw, immediate);
        pageView2.page.setDirty(false);
    }

    /**
     * Returns null before the first load. Otherwise it appends a new snapshot to the notebook list
     * and gives it one page at index 0 with the default paper, made current. If adding that page
     * fails, the list is reloaded from the store, but the new snapshot is still returned.
     */
    public StorePage createNewNotebook() {
        if (!this.loaded) {
            return null;
        }
        StorePage page = this.repository.createSnapshot("UNKNOWN FROM ANDROID", this.controller.getPageSize(), false);
        this.notebooks.add(page);
        if (!addPageToPad(page, 0, this.defaults.getDefaultPaper(), true)) {
            Logger2.error("============= createNewNotebook(): addEmptyPageIntoPad failed");
            reloadNotebooks();
        }
        return page;
    }

    public StorePage getEditingNotebook() {
        if (!this.loaded) {
            return null;
        }
        return this.currentNotebook;
    }

    public long getEditingNotebookId() {
        StorePage notebook;
        if (!this.loaded || (notebook = this.currentNotebook) == null) {
            return -1;
        }
        return notebook.getPadId();
    }

    public List<PageBase> getPages() {
        return this.currentPages;
    }

    public int getPageCount() {
        List<PageBase> list = this.currentPages;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Throws rather than returning null when nothing is loaded, yet it can still return null if
     * the chosen notebook has no pages.
     */
    public PageBase getEditingPage() {
        if (!this.loaded || this.currentPages == null) {
            throw new RuntimeException(" getEditingPage() - not available");
        }
        return this.currentPage;
    }

    /**
     * Checks the editing notebook first, then the loaded list; returns null when the id is in
     * neither or no list is loaded.
     */
    public StorePage getNotebookById(long notebookId) {
        StorePage page = this.currentNotebook;
        if (page != null && page.getPadId() == notebookId) {
            return this.currentNotebook;
        }
        List<StorePage> list = this.notebooks;
        if (list == null) {
            return null;
        }
        for (StorePage candidate : list) {
            if (candidate.getPadId() == notebookId) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Adds a page at index i of the editing notebook instead of only switching to one. The new
     * page takes the paper of the page before it when 1 <= i <= page count, else the default
     * paper: with 5 pages, i = 3 copies the paper of the page at index 2, while i = 0 or i = 9
     * uses the default.
     */
    public void selectPage(int i, boolean makeCurrent) {
        if (this.currentNotebook != null) {
            addPageToPad(this.currentNotebook, i, (i <= 0 || this.currentPages == null || this.currentPages.size() < i) ? this.defaults.getDefaultPaper() : this.currentPages.get(i - 1).getPaper(), makeCurrent);
        }
    }

    /**
     * Loads the stored model for the page. When pageNo is non-negative and a model was found,
     * pageNo is stored as its revision; the result can be null.
     */
    public Document2 createPage(long padId, String pageName, int pageNo) {
        Document2 loadPageModel = this.repository.loadPageModel(padId, pageName);
        if (!(pageNo < 0 || loadPageModel == null)) {
            loadPageModel.setRevision(pageNo);
        }
        return loadPageModel;
    }

    /**
     * State 6 drops the loaded notebook data, states 2, 3 and 5 reload it from the store, and
     * other states change nothing here. Every listener then gets onStateChanged with the same
     * arguments.
     */
    public void notifyListeners(long notebookId, int state) {
        if (state == 6) {
            this.notebooks = null;
            this.currentNotebook = null;
            this.currentPages = null;
            this.currentPage = null;
        } else if (state == 2 || state == 3 || state == 5) {
            reloadNotebooks();
        }
        synchronized (this.listeners) {
            for (NotebookListener notebookListener : this.listeners) {
                notebookListener.onStateChanged(notebookId, state);
            }
        }
    }

    public void removeListener(NotebookListener notebookListener) {
        synchronized (this.listeners) {
            // Calls remove until it reports no change, so the listener is gone afterwards whether
            // or not it was present.
            while (this.listeners.remove(notebookListener)) {
            }
        }
    }

    /**
     * Keeps the same notebook selected across a reload when its pad id is still listed. Otherwise
     * it falls back to the first entry, or to none if the store lists nothing.
     */
    public synchronized void reloadNotebooks() {
        List<StorePage> listEntries = this.repository.listEntries();
        StorePage selected = null;
        StorePage page = this.currentNotebook;
        if (page != null) {
            long padId = page.getPadId();
            Iterator<StorePage> it = listEntries.iterator();
            // There is no break, so with duplicate pad ids the last matching entry wins.
            StorePage match = null;
            while (it.hasNext()) {
                StorePage next = it.next();
                if (next.getPadId() == padId) {
                    match = next;
                }
            }
            selected = match;
        }
        // Example: editing pad 7 with entries for pads 3 and 7 keeps 7, while entries 3 and 5
        // select 3.
        if (selected == null && !listEntries.isEmpty()) {
            selected = listEntries.get(0);
        }
        this.notebooks = listEntries;
        // loaded must be set before setCurrentlyEditingNotebook, which otherwise returns without
        // selecting anything.
        this.loaded = true;
        setCurrentlyEditingNotebook(selected);
        // When the store lists no notebooks and its kind is not 1, a first notebook is created.
        // createNewNotebook calls reloadNotebooks again if its first page cannot be added.
        if (this.loaded && !(this.repository.kind == 1) && this.notebooks.isEmpty()) {
            createNewNotebook();
        }
    }

    /**
     * Saves only when the size is at least 50 by 50, a notebook's pages are loaded, there is no
     * selection or touch in progress, every page is blank and every visible document is saved.
     */
    public synchronized boolean trySaveSnapshot(int width, int height) {
        if (width < 50 || height < 50 || this.currentPages == null) {
            return false;
        }
        // The backend is cast to PageController, so the controller must supply one of that type.
        PageBackend pageBackend = this.controller.getPageController();
        if (pageBackend == null) {
            return false;
        }
        PageController pageController = (PageController) pageBackend;
        // Gives up during an active selection or whenever checkTouchAllowed(false) returns true.
        if (pageController.hasActiveSelection() || pageController.checkTouchAllowed(false)) {
            return false;
        }
        // Touch state is reset before the page checks, so it is reset even when a later check
        // refuses the save.
        pageController.resetTouchState();
        Iterator<PageBase> it = this.currentPages.iterator();
        while (it.hasNext()) {
            if (!it.next().isBlank()) {
                return false;
            }
        }
        ArrayList<PageView2> arrayList = new ArrayList<>();
        pageController.getVisiblePages(arrayList, null, null);
        for (PageView2 pageView2 : arrayList) {
            Document2 document2 = pageView2.page;
            if (document2 != null && !document2.isSaved()) {
                return false;
            }
        }
        PageLayout pageGeometry = pageController.getPageGeometry();
        if (pageGeometry == null) {
            return false;
        }
        // The store is released and the list reloaded only after the new size is applied, and the
        // controller components are rebuilt last. Any earlier refusal leaves the store and the
        // list untouched.
        if (!this.controller.setPageSizeAndNotify(width, height, pageGeometry, false)) {
            return false;
        }
        this.repository.release();
        reloadNotebooks();
        pageController.reinitComponents();
        return true;
    }

    /**
     * Returns false when already on a page with that name (nothing changes), when the name is not
     * in the page list, or when setEditingPage refuses the page.
     */
    public boolean selectPageByName(String pageName) {
        if (!this.loaded || this.currentNotebook == null || this.currentPages == null) {
            return false;
        }
        PageBase editing = this.currentPage;
        if (editing == null || !editing.getName().equals(pageName)) {
            // A default of -1 makes an unknown name fail the index check below.
            int indexOfPage = indexOfPage(pageName, -1);
            return indexOfPage >= 0 && setEditingPage(this.currentPages.get(indexOfPage));
        }
        return false;
    }

    /**
     * Before the first load it returns true without doing anything. With null it clears the
     * notebook, its pages and the current page.
     */
    public boolean setCurrentlyEditingNotebook(StorePage storePage) {
        List<PageBase> list;
        int i;
        if (!this.loaded) {
            return true;
        }
        if (storePage == null) {
            this.currentPages = null;
            this.currentNotebook = null;
            this.currentPage = null;
            return true;
        }
        try {
            // Page data comes from the store's Notebook for this pad id, so the repository must be
            // an InkStore and the pad a Notebook. The copy gives the manager a list separate from
            // the stored one.
            Notebook notebook = (Notebook) ((InkStore) this.repository).getPad(storePage.getPadId());
            if (notebook == null) {
                list = null;
            } else {
                list = notebook.copyPages();
            }
            // If no pad was found the list is null, so the size check below throws; the catch then
            // clears the notebook and pages and returns false.
            this.currentPages = list;
            this.currentNotebook = storePage;
            if (this.currentPages.size() == 0) {
                this.currentPage = null;
                // currentPage is already null here, so this call changes nothing and fires no
                // listener.
                setEditingPage(null);
            } else {
                String fileKey = storePage.getFileKey();
                if (fileKey == null) {
                    i = 0;
                } else {
                    // For a Notebook the file key is its currentPage name. A key that matches no
                    // page yields the default 0, so the first page is chosen.
                    i = indexOfPage(fileKey, 0);
                }
                if (i < 0) {
                    i = 0;
                }
                setEditingPage(this.currentPages.get(i));
            }
            return true;
        } catch (Exception e) {
            Logger2.logError(e, "============= setCurrentlyEditingNotebook(): exception");
            this.currentPages = null;
            this.currentNotebook = null;
            return false;
        }
    }

    /**
     * Refuses a page that is null, already current or not in the current page list, and refuses
     * any page before load or when no notebook is being edited.
     */
    private boolean setEditingPage(PageBase pageBase) {
        String oldName = null;
        if (this.loaded && pageBase != this.currentPage && this.currentNotebook != null) {
            List<PageBase> list = this.currentPages;
            if (list != null && list.contains(pageBase)) {
                if (pageBase == null) {
                    return false;
                }
                PageBase previous = this.currentPage;
                if (previous != null) {
                    oldName = previous.getName();
                }
                this.currentPage = pageBase;
                String newName = this.currentPage.getName();
                if (newName != null) {
                    NotebookStore notebookStore = this.repository;
                    StorePage storePage = this.currentNotebook;
                    // The new name becomes the editing notebook's currentPage, which requires that
                    // notebook to be a Notebook.
                    Objects.requireNonNull((InkStore) notebookStore);
                    ((Notebook) storePage).currentPage = newName;
                }
                // Listeners fire only when the page name changes, so moving between two pages with
                // the same name notifies nobody.
                if (!Objects.equals(newName, oldName)) {
                    synchronized (this.listeners) {
                        for (NotebookListener notebookListener : this.listeners) {
                            notebookListener.onChanged();
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an empty page model sized from the pad's getSize and getPageNumber (for a Notebook,
     * its width and height), sets its revision to the target index and lets the store add it.
     * Returns false before load or with no pad.
     */
    private boolean addPageToPad(StorePage storePage, int i, String paper, boolean makeCurrent) {
        if (!this.loaded || storePage == null) {
            return false;
        }
        PageModel pageModel = new PageModel(new PUSizeF(storePage.getSize(), storePage.getPageNumber()));
        pageModel.setRevision(i);
        return this.repository.cachePage(storePage.getPadId(), pageModel, i, paper, makeCurrent);
    }

    /**
     * Returns -1 when no pages are loaded or the name is null, the matching index when the name is
     * found, and defaultValue when it is not.
     */
    private int indexOfPage(String pageName, int defaultValue) {
        List<PageBase> list = this.currentPages;
        if (list == null || pageName == null) {
            return -1;
        }
        int i = 0;
        for (PageBase pageBase : this.currentPages) {
            if (pageName.equals(pageBase.getName())) {
                return i;
            }
            i++;
        }
        return defaultValue;
    }

    /**
     * Checks the NotebookManager held by the controller rather than this object, and reloads it
     * when it has not been loaded yet.
     */
    public void ensureMetadataLoaded() {
        InkControl inkControl = this.controller;
        NotebookManager notebookManager = inkControl.getNotebookManager();
        inkControl.getContext();
        Objects.requireNonNull(notebookManager);
        if (!notebookManager.loaded) {
            notebookManager.reloadNotebooks();
        }
        if (!notebookManager.loaded) {
            Logger2.error("============= Notebooks metadata load is failed");
            new MarkupControlException(MarkupControlException.STORAGE_EXCEPTION);
        }
    }
}
