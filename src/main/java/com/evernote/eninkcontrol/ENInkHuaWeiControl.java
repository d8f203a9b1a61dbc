/*
 * A RelativeLayout that hosts a HuaWeiParentView page container and implements InkControl for it.
 * The constructors only create and add the container; init must then be called to set the
 * listener, build the InkStore page store, NotebookManager, ThumbnailQueue and SnapshotQueue, load
 * metadata and create a HuaWeiPageController over the container. Navigation, page updates and
 * scroll offsets go to the container when it is a HuaWeiParentView, while save, flush, scroll and
 * error events are forwarded to the InkEventListener. refreshNavState keeps the navigation flag in
 * step with the page position by posting a HuaWeiFlagRunnable.
 */
package com.evernote.eninkcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import backend.ErrorReport;
import backend.PageBackend;
import logging.Logger2;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.Document2;
import com.evernote.eninkcontrol.pageview.HuaWeiPageController;
import com.evernote.eninkcontrol.pageview.HuaWeiParentView;
import com.evernote.eninkcontrol.pageview.PageView;
import com.evernote.eninkcontrol.pageview.PageController;
import com.obnevio.oldEverTask.R;

import ink.pagerender.InkPageLayout;
import ink.pagerender.PageLayout;
import ink.pagerender.PageRenderer;

import app.notebook2.InkStore;
import app.notebook2.NotebookManager;
import app.notebook2.NotebookStore;
import app.notebook2.OriginalResource;
import app.notebook2.SnapshotQueue;
import app.notebook2.ThumbnailQueue;

import java.lang.reflect.Method;
import java.util.List;

public class ENInkHuaWeiControl extends RelativeLayout implements InkControl {
    /**
     * Set by initContainer to a HuaWeiParentView; the instanceof checks below guard every cast to
     * that type.
     */
    public PageRenderer container;

    ThumbnailQueue historyManager;
    public NotebookStore pageStore;
    public NotebookManager saveManager;
    /**
     * Set through setClosingInProgress; while it is true onViewAttached ignores navigation
     * buttons.
     */
    boolean closing;
    private InkEventListener listener;
    public PageBackend pageController;

    PUSizeF defaultPageSize = null;

    boolean testRendering = false;

    @Override
    public PageBackend getPageController() {
        return pageController;
    }

    @Override
    public void onShapeCommitted(int index) {

    }

    @Override
    public boolean isReadOnly() {
        if (null != this.listener)
            return this.listener.isReadOnly();
        return false;
    }

    @Override
    public void reportError(ErrorReport ex) {
        if (null != this.listener)
            this.listener.reportError(ex);
    }

    @Override
    public void applyPageUpdates(List<Document2> updates) {
        if(container instanceof HuaWeiParentView){
            ((HuaWeiParentView) container).setPages(updates);
        }
    }

    @Override
    public void refreshPage() {

    }

    /**
     * Dispatches by view id: the up button goes to the previous page, the down button to the next,
     * and the add button scrolls, runs the runnable and adds a blank page. The controller receives
     * the runnable first and the container is moved afterwards. Nothing happens while closing or
     * editing, or for any other id.
     */
    @Override
    public void onViewAttached(View view, Runnable runnable) {
        if(closing || ((PageController)pageController).isEditing()){
            return;
        }
        int id = view.getId();
        if(id == R.id.up_navbutton_id) {
            ((PageController)pageController).scrollToPrevPage(runnable);
            if(container instanceof HuaWeiParentView){
                ((HuaWeiParentView) container).moveToPreviousPage();
            }
        } else if(id == R.id.down_navbutton_id) {
            ((PageController)pageController).scrollToNextPage(runnable);
            if(container instanceof HuaWeiParentView){
                ((HuaWeiParentView) container).moveToNextPage();
            }
        } else if(id == R.id.add_navbutton_id) {
            ((PageController)pageController).scrollAndRun(true, runnable);
            if(container instanceof HuaWeiParentView){
                ((HuaWeiParentView) container).addBlankPage();
            }
        }
    }

    @Override
    public ThumbnailQueue getThumbnailQueue(){
        return historyManager;
    }

    @Override
    public void applyPageChange(Document2 page) {
        if(container instanceof HuaWeiParentView){
            ((HuaWeiParentView) container).replaceCurrentPage(page);
        }
    }

    /**
     * Scrolling is locked before the pages are listed from the store, which is asked with true.
     */
    @Override
    public List<OriginalResource> getPages(boolean doForceSave) {
        ((PageController)pageController).setScrollLocked(true);
        return pageStore.listPages(true);
    }

    @Override
    public void clearTouchState() {

    }

    @Override
    public void finishSave(InkControl inkControl, long buildNumber, String dirName, InkEventListener.RestartReason restart) {
        if (listener != null)
            listener.finishSave(inkControl, buildNumber, dirName, restart);
    }

    @Override
    public void flush() {
        if (listener != null)
            listener.flush();
    }

    @Override
    public void onPrepareSave() {
        if (listener != null)
            listener.onPrepareSave();
    }

    @Override
    public void attachControl(InkControl control) {
        if (listener != null)
            listener.attachControl(control);
    }

    @Override
    public int getScrollPosition(int[] pos) {
        if (listener != null)
            return listener.getScrollPosition(pos);
        if (pos != null) {
            pos[0] = 0;
            pos[1] = 0;
        }
        return 0;
    }

    @Override
    public NotebookManager getNotebookManager() {
        return saveManager;
    }

    @Override
    public NotebookStore getPageStore() {
        return pageStore;
    }

    /**
     * Reports the flag set through setTestRenderingMode.
     */
    @Override
    public boolean isInkEnabled() {
        return testRendering;
    }

    public ENInkHuaWeiControl(Context context) {
        super(context);
        this.initContainer(context);
    }

    public ENInkHuaWeiControl(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initContainer(context);
    }

    public ENInkHuaWeiControl(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.initContainer(context);
    }

    public ENInkHuaWeiControl(Context context, boolean unused) {
        super(context);
        this.initContainer(context);
    }

    @Override
    public void trackGesture(GestureMode gesture) {

    }

    private void initContainer(Context context) {
        HuaWeiParentView view = new HuaWeiParentView(context);
        // -1 is MATCH_PARENT, so the container fills this layout in both directions.
        view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.container = view;
        addView(view);
    }

    /**
     * Needs setDefaultPageSize first for the size to reach the layout, and leaves pageStore,
     * saveManager, historyManager and pageController null until it runs; exceptions from building
     * the store propagate to the caller.
     */
    public void init(InkEventListener listener, List<OriginalResource> resources, String dirPath) throws Exception {
        this.listener = listener;
        InkPageLayout layout = new InkPageLayout(getContext());
        PUSizeF size = defaultPageSize;
        if (size != null) {
            // Round the stored size to whole pixels
            setPageSizeAndNotify((int) (size.x + 0.5F), (int) (size.y + 0.5F), layout, false);
        }
        InkStore store = new InkStore(this, resources, dirPath);
        pageStore = store;
        saveManager = new NotebookManager(this, store);
        historyManager = new ThumbnailQueue(this);
        new SnapshotQueue(this);
        // Metadata is loaded before the page controller is created on top of the store.
        saveManager.ensureMetadataLoaded();
        pageController = new HuaWeiPageController(this, new PageView(getContext()), container, layout);
    }

    /**
     * Scrolls the container by the negated amount, so 40 becomes scrollToOffset(-40); the result
     * is false in each case.
     */
    @Override
    public boolean scrollContentBy(int deleted) {
        if (container instanceof HuaWeiParentView){
            ((HuaWeiParentView) container).scrollToOffset(0-deleted);
        }
        return false;
    }

    @Override
    public boolean hitTestPage(int x, int y, boolean animated) {
        return false;
    }

    // Passes a vertical scroll from fromY to toY on to the listener; the navigation state is refreshed afterwards
    @Override
    public boolean canScrollBy(int fromX, int fromY, int toX, int toY, int maxX, int maxY) {
        if (toY == fromY) {
            refreshNavState();
            return false;
        }
        try {
            // Without a listener the scroll is allowed, and the finally block still refreshes the
            // navigation state.
            if (listener == null)
                return true;
            if (toY > fromY) {
                // Downward move: for example from 100 to 150 with maxY 120 calls scrollBy(50,
                // true), since toY passed maxY; a non-zero result gives false.
                if (scrollBy(toY - fromY, toY > maxY) != 0)
                    return false;
                return true;
            }
            // Upward move: the delta is negative and force is set when toY goes above 0; a zero
            // result allows the scroll, otherwise it falls through to false.
            if (scrollBy(toY - fromY, toY < 0) == 0)
                return true;
        } finally {
            refreshNavState();
        }
        return false;
    }

    /**
     * Prefers the stored default size; otherwise it derives one from the screen, using the raw
     * dimensions by reflection when available and keeping the plain dimensions when that fails,
     * after logging and reporting the error.
     */
    @Override
    public PUSizeF getPageSize() {
        if (defaultPageSize != null)
            return defaultPageSize;
        Context context = getContext();
        if (context == null)
            return null;
        // "window" is the window service name, so this yields the WindowManager.
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        try {
            Method getRawWidth = Display.class.getMethod("getRawWidth");
            Method getRawHeight = Display.class.getMethod("getRawHeight");
            width = (Integer) getRawWidth.invoke(display);
            height = (Integer) getRawHeight.invoke(display);
        } catch (Exception e) {
            Logger2.log("============= getPortraitPageSizeForDevice(): getRawW/H exception");
            reportError(new ErrorReport("getPortraitPageSizeForDevice(): getRawW/H exception", false, e));
        }
        // Page takes four fifths of the screen in each direction
        return new PUSizeF(width * 4 / 5, height * 4 / 5);
    }

    /**
     * Only acts when a default size exists: it overwrites that object's x and y in place and lets
     * the layout subtract its margins from it; otherwise the layout is untouched and false is
     * returned.
     */
    @Override
    public boolean setPageSizeAndNotify(int width, int height, PageLayout layout, boolean notify) {
        PUSizeF size = defaultPageSize;
        if (size != null) {
            size.x = width;
            size.y = height;
            layout.subtractMargins(size, notify);
            return true;
        }
        return false;
    }

    /**
     * Requires init to have run, since pageStore must be the InkStore it created; visibility
     * checks are turned off on the store.
     */
    public void setAsyncSave() {
        ((InkStore) this.pageStore).setCheckVisible(false);
    }

    /**
     * Sets the controller's enabled flag, and does nothing before init creates the controller.
     */
    public void setAutoAddEmptyPage(boolean autoAdd) {
        if(null != this.pageController) {
            ((PageController)pageController).enabled = autoAdd;
        }
    }

    public void setClosingInProgress(boolean closing) {
        this.closing = closing;
    }

    public void setDefaultPageSize(PUSizeF size)
    {
        // Stores a copy so later changes by the caller do not alter it; null clears it, making
        // getPageSize fall back to the screen size.
        if ( size != null )
            defaultPageSize = new PUSizeF(size);
        else
            defaultPageSize = null;
    }

    public void setPageScrollPos(float scrollPercent)
    {
        // Does nothing before init creates the controller.
        if (pageController != null) {
            ((PageController)pageController).scrollByOffset(scrollPercent);
        }
    }

    public void setTestRenderingMode(boolean enabled)
    {
        testRendering = enabled;
    }

    @Override
    public int scrollBy(int offset, boolean timeToChange) {
        if (listener != null) {
            return listener.scrollBy(offset, timeToChange);
        }
        return 0;
    }

    @Override
    public void refreshToolbar() {
        refreshNavState();
    }

    /**
     * With a HuaWeiParentView container, navigation is enabled unless it shows the first page, and
     * the container is scrolled to its target and the listener flushed. Otherwise, the listener's
     * scroll position decides: navigation is enabled when the returned value differs from pos[0]
     * or the controller is not at the top, and the UI is updated when it equals pos[1].
     */
    private void refreshNavState() {
        if (container instanceof HuaWeiParentView) {
            boolean enabled = !((HuaWeiParentView)container).isFirstPage();
            if (navEnabled != enabled) {
                // A HuaWeiFlagRunnable is posted to the view's message queue only when the
                // computed state differs from navEnabled.
                post(new HuaWeiFlagRunnable(this, enabled));
            }
            ((HuaWeiParentView)container).scrollToTargetPosition();
            flush();
        } else {
            if (pageController != null) {
                int pos[] = {0, 0};
                int posNow = getScrollPosition(pos);
                PageController currentController = (PageController) pageController;

                // update navigation state
                boolean enabled = (posNow != pos[0] || !currentController.isAtTop());
                if (navEnabled != enabled) {
                    post(new HuaWeiFlagRunnable(this, enabled));
                }

                if (posNow == pos[1]) {
                    currentController.updateUi();
                }
            }
        }
    }

    /**
     * Starts true and is compared in refreshNavState to decide whether a change must be posted.
     */
    boolean navEnabled = true;
}
