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
     * Kinds of gesture the control handles; one of them is passed to trackGesture.
     */
    public enum GestureMode
    {
        ZoomIn, ZoomOut, Pan, Rotation
    }

    /** Hides the navigation while a touch is down. */
    void clearTouchState();

    /** Shows the navigation again after a touch. */
    void refreshPage();

    public void applyPageChange(Document2 info);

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
    public void onViewAttached(View view, Runnable runnable);

    /** Requests a redraw of the navigation. */
    public void refreshToolbar();

    public ThumbnailQueue getThumbnailQueue();

    /**
     * Asks whether the ink may scroll from (fromX, fromY) to (toX, toY) within (maxX, maxY).
     */
    public boolean canScrollBy(int fromX, int fromY, int toX, int toY, int maxX, int maxY);

    /** Reports the shape recognition setting in use. */
    public void onShapeCommitted(int shapeType);

    public NotebookManager getNotebookManager();

    public NotebookStore getPageStore();

    public boolean hitTestPage(int x, int y, boolean perform);

    /**
     * Returns the InkControl's Context.
     *
     * @return Context
     */
    public Context getContext();

    /** True when the test rendering toggles are on. */
    public boolean isInkEnabled();

    public boolean scrollContentBy(int delta);

    /**
     * Get the logical size of the page.
     *
     * @return Page size
     */
    public PUSizeF getPageSize();

    public boolean setPageSizeAndNotify(int width, int height, PageLayout layout, boolean notify);

    /**
     * Takes any GestureMode value.
     */
    public void trackGesture(GestureMode gesture);

    /**
     * @param pageList list of pages to use
     */
    public void applyPageUpdates(List<Document2> pageList);

    /**
     * Returns the pages of the ink; save asks for the pending changes to be written first.
     */
    public List<OriginalResource> getPages(boolean save);
}
