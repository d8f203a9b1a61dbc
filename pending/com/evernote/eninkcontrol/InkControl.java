package com.evernote.eninkcontrol;

import android.content.Context;
import android.view.View;

import com.evernote.eninkcontrol.model.Document2;
import com.evernote.eninkcontrol.model.PUSizeF;

import java.util.List;

import app.notebook2.NotebookManager;
import app.notebook2.NotebookStore;
import app.notebook2.OriginalResource;
import app.notebook2.ThumbnailQueue;

import ink.pagerender.PageLayout;

import backend.PageBackend;

/**
 * Operations of the view that holds the ink.
 */
public interface InkControl extends InkEventListener
{
    /**
     * Kinds of gesture the control handles; one of them is passed to setGestureMode.
     */
    public enum GestureMode
    {
        ZoomIn, ZoomOut, Pan, Rotation
    }

    void clearSelection();

    void finishAnimation();

    public void setPageInfo(Document2 info);

    /**
     * Provides access to the page controller.
     *
     * @return Controller for a page
     */
    public PageBackend getPageController();

    /**
     * @param view view to use
     * @param runnable runnable to run
     */
    public void runOnView(View view, Runnable runnable);

    /** Requests a redraw. */
    public void refresh();

    public ThumbnailQueue getLayoutInfo();

    public boolean updateBounds(int overlayOrient, int pageRot, int wid, int ht, int navWid, int navHt);

    public void setZoomLevel(int zoomLevel);

    public NotebookManager getPageSelection();

    public NotebookStore getPageState();

    public boolean moveSelection(int delta, int preload, boolean fwd);

    /**
     * Returns the InkControl's Context.
     *
     * @return Context
     */
    public Context getContext();

    public boolean isAnimating();

    public boolean isPageVisible(int target);

    /**
     * Get the logical size of the page.
     *
     * @return Page size
     */
    public PUSizeF getPageSize();

    public boolean dispatchGesture(int x, int y, PageLayout view, boolean animate);

    /**
     * Takes any GestureMode value, not only ZoomOut as the parameter name suggests.
     */
    public void setGestureMode(GestureMode zoomOut);

    /**
     * @param pageList list of pages to use
     */
    public void setPages(List<Document2> pageList);

    /**
     * Returns the visible items; isFwd selects the direction, as with fwd in moveSelection.
     */
    public List<OriginalResource> getVisibleItems(boolean isFwd);
}
