/*
 * Hosts an ENInkControl view in a fragment and relays ink events between that view and an owning
 * InkEventListener set through setOwner. Pages, directory path, page size, scroll position and
 * offsets are held in fields until onCreateView builds the view and applies them. onCreateView
 * also restores pen tool, color and width from a saved Bundle. The lifecycle callbacks pause and
 * resume the view's controller, renderer and save worker, and onSaveInstanceState writes the same
 * Bundle keys that restoreState reads back. Most listener methods forward to the owner only when
 * one is set, and return zero or null otherwise.
 */
package com.evernote.eninkcontrol;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import backend.ErrorReport;
import backend.GaTracker;
import backend.PageBackend;
import com.evernote.eninkcontrol.config.ConfigStore;
import logging.Logger2;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageController;

import app.notebook2.OriginalResource;

import java.util.List;
import java.util.Objects;

public class ENInkControlFragment extends ENInkBaseControlFragment implements InkEventListener {

    /**
     * The view built by onCreateView; it stays null until creation succeeds, and several methods
     * return early or return null while it is null.
     */
    ENInkControl control = null;
    boolean autoAddEmptyPage = false;
    float scrollPos = 0;

    /**
     * Passed to the view's setup in onCreateView, so setPages only has an effect when called
     * before the view is created.
     */
    List<OriginalResource> pages = null;

    // Parameters
    String externalDirPath = null;
    /**
     * Set by the first finishSave that runs with a live control, so later calls return without
     * notifying the owner again; onCreateView resets it for a new view.
     */
    boolean closing = false;
    InkEventListener listener = null;
    PUSizeF defaultPageSize = null;

    int initialOffsetX = 0;
    int initialOffsetY = 0;

    /**
     * Defaults that are only pushed to the controller when onCreateView runs with saved state;
     * restoreState may overwrite them.
     */
    int tool = 1;
    int penColor = 0xFF222222;
    int penWidth = 1;

    boolean testRendering = false;
    GaTracker gaTracker;

    /**
     * Keeps the tracker so that onCreateView can hand it to a control created later, and applies
     * it at once if a control already exists.
     */
    @Override
    public void setTracker(GaTracker tracker){
        gaTracker = tracker;
        if(control != null) {
            control.setGATracker(tracker);
        }

    }
    //
    //  InkEventListener extension
    //
    @Override
    public void flush() {
        if (control == null)
            return;
        if (listener != null)
            listener.flush();
    }

    /**
     * Without an owner, the first two slots of pos are set to zero, so a non-null pos must then
     * have a length of at least two.
     */
    @Override
    public int getScrollPosition(final int[] pos) {
        if (listener != null)
            return listener.getScrollPosition(pos);
        if (pos != null) {
            pos[0] = 0;
            pos[1] = 0;
        }
        return 0;
    }

    @Override
    public int scrollBy(final int pos, final boolean force) {
        if (listener != null)
            return listener.scrollBy(pos, force);
        return 0;
    }

    @Override
    public void setAutoAddEmptyPage(final boolean add) {
        testRendering = add;
    }

    @Override
    public void onPrepareSave()
    {
    }

    /**
     * Synchronized on the fragment, so the check and set of closing cannot interleave with another
     * synchronized call on it, such as onCreateView. A null inkControl is replaced by this
     * fragment's control, so the owner receives a non-null control.
     */
    @Override
    public void finishSave(InkControl inkControl, long buildNumber, String dirName, RestartReason restart) {
        synchronized (this) {
            if (closing)
                return;
            if (null == control)
                return;

            if (null == inkControl)
                inkControl = control;

            // Set closing in progress
            closing = true;
            // The control is marked as closing before the owner is told, so the control sees the
            // closing state while the owner handles the save.
            control.setClosingInProgress(true);

            if (control != null) {
                if (listener != null)
                    listener.finishSave(inkControl, buildNumber, dirName, restart);
            }
        }
    }

    @Override
    public void setPages(final List<OriginalResource> resource) {
        pages = resource;
    }

    @Override
    public List<OriginalResource> getPages(final boolean doSave) {
        if (control != null)
            return control.getPages(doSave);
        return null;
    }

    @Override
    public void setScrollPosition(final int scrollPos) {
        this.scrollPos = scrollPos;
    }

    @Override
    public void attachControl(final InkControl control) {
        // Forwards only once this fragment has its own view and an owner; before that the call is
        // dropped.
        if (null == this.control)
            return;
        if (null == listener)
            return;
        listener.attachControl(control);
    }

    //
    // Custom set/get
    //
    @Override
    public PageBackend getPageController() {
        return control != null ? control.pageController : null;
    }

    /**
     * Locks scrolling, unregisters the controller's listeners, pauses the renderer, persists the
     * config store if there is one, stops the page saver worker and then queues a page state
     * check. The cast requires pageController to be a PageController.
     */
    @Override
    public void onPause()
    {

        super.onPause();
        if (control != null) {

            PageController currentController = (PageController) control.pageController;
            currentController.setScrollLocked(true);
            currentController.unregisterListeners();
            control.renderView.onPause();
            if (control.configStore != null)
                control.configStore.save();
            control.pageSaver.stopWorker();
            control.pageStateChecker.enqueueRequest();
        }
    }

    /**
     * Re-registers controller listeners, resumes the renderer and restarts the page saver worker
     * stopped in onPause.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (control != null) {
            PageController currentController = (PageController) control.pageController;
            currentController.registerListeners();
            control.renderView.onResume();
            control.pageSaver.startWorker();
        }
    }

    /**
     * Page size is written only when one is set, and the controller values only when a controller
     * exists; restoreState falls back to defaults for any missing key.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {

        if (externalDirPath != null)
            outState.putString("externalDirPath", externalDirPath);
        if (defaultPageSize != null) {
            outState.putFloat("defaultPageWidth", defaultPageSize.x);
            outState.putFloat("defaultPageHeight", defaultPageSize.y);
        }
        outState.putInt("initialOffsetX", initialOffsetX);
        outState.putInt("initialOffsetY", initialOffsetY);
        outState.putBoolean("autoAddEmptyPage", autoAddEmptyPage);
        if (control != null) {
            // The controller's pendingOffset is saved as the scroll position, or 0 when there is
            // no controller; onCreateView feeds it back through setPageScrollPos.
            outState.putFloat("currPageScrollPos", control.pageController == null ? 0 : ((PageController) control.pageController).pendingOffset);

            if (control.pageController != null) {
                PageController currentController = (PageController) control.pageController;
                outState.putInt("currTool", currentController.getMode());
                outState.putInt("currPenColor", currentController.getPenColor());
                outState.putInt("currPenWidth", currentController.getPenStyle());
            }
        }
    }

    @Override
    public void setDefaultPageSize(final PUSizeF size)
    {
        // A copy is kept so a view rebuilt later still gets the size, while an existing control
        // receives the passed object.
        defaultPageSize = new PUSizeF(size);
        if (control != null)
            control.setDefaultPageSize(size);
    }

    @Override
    public void setNoteTitle(String title) {
        // The title is kept as externalDirPath, which becomes the directory argument to setup and
        // is saved under that key.
        externalDirPath = title;
    }

    @Override
    public boolean isReadOnly()
    {
        return false;
    }


    /**
     * Any Throwable during construction is turned into an ErrorReport for the owner and the method
     * returns null, leaving control unchanged.
     */
    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ENInkControl view = null;
        try {
            // A null container throws here, which the catch below turns into an error report.
            view = new ENInkControl(container.getContext());

            // Read parameters
            if (savedInstanceState != null)
                restoreState(savedInstanceState);

            view.setDefaultPageSize(defaultPageSize);
            view.setTestRenderingMode(testRendering);
            // Creation fails into the error report when no ConfigStore instance is available.
            Objects.requireNonNull(ConfigStore.getInstance(view.getContext()));
            view.setup(this, pages, externalDirPath);

            if ((initialOffsetX != 0 || initialOffsetY != 0) && view.pageController != null) {
                PageController currentController = (PageController) view.pageController;
                // Offsets are applied only when at least one is non-zero and both are
                // non-negative: (0, 120) scrolls to that spot, while (-5, 120) is ignored.
                if (initialOffsetX >= 0 && initialOffsetY >= 0) {
                    currentController.scrollX2 = initialOffsetX;
                    currentController.scrollY = initialOffsetY;
                    currentController.setPageScrollPos(initialOffsetX, initialOffsetY, true);
                }
            }
            view.setAutoAddEmptyPage(autoAddEmptyPage);

            view.setBackgroundColor(0x00000000);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);

            // A fresh view clears the closing flag, so finishSave will notify the owner again.
            closing = false;


            // Returning false leaves every key event unconsumed.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        Logger2.log("=========== OnFocusChangeListener: focus lost");
                    }
                }
            });

            view.setPageScrollPos(scrollPos);
            // Pen settings are restored only after a state restore, so a new fragment keeps the
            // controller's own defaults.
            if (savedInstanceState != null) {
                PageController currentController = (PageController) view.pageController;
                currentController.setMode(tool);
                currentController.setPenColor(penColor);
                currentController.setPenStyle(penWidth);
            }
            // Assigned only after every setup step succeeded.
            control = view;

        } catch (Throwable t) {
            ErrorReport report = new ErrorReport("InkControl.instantiate()", false, t);
            if (listener != null)
                listener.reportError(report);
            return null;
        }
        // Outside the try, so an exception thrown by the owner's attachControl is not caught here.
        if (listener != null) {
            listener.attachControl(view);
        }
        if(gaTracker != null){
            control.setGATracker(gaTracker);
        }

        return control;
    }

    @Override
    public void setOwner(InkEventListener listener) {
        this.listener = listener;
    }

    /**
     * Missing keys fall back to 0 for the offsets and scroll position and to the current field
     * values for the rest; externalDirPath becomes null when absent, and the page size is replaced
     * only when both dimensions are present.
     */
    private void restoreState(final Bundle savedInstanceState) {

        externalDirPath = savedInstanceState.getString("externalDirPath");
        if (savedInstanceState.containsKey("defaultPageWidth") && savedInstanceState.containsKey("defaultPageHeight")) {
            defaultPageSize = new PUSizeF();
            defaultPageSize.x = savedInstanceState.getFloat("defaultPageWidth");
            defaultPageSize.y = savedInstanceState.getFloat("defaultPageHeight");
        }
        initialOffsetX = savedInstanceState.getInt("initialOffsetX", 0);
        initialOffsetY = savedInstanceState.getInt("initialOffsetY", 0);
        autoAddEmptyPage = savedInstanceState.getBoolean("autoAddEmptyPage", autoAddEmptyPage);
        scrollPos = savedInstanceState.getFloat("currPageScrollPos", 0);
        tool = savedInstanceState.getInt("currTool", tool);
        penColor = savedInstanceState.getInt("currPenColor", penColor);
        penWidth = savedInstanceState.getInt("currPenWidth", penWidth);
    }

    @Override
    public void reportError(ErrorReport error) {
        if (listener != null)
            listener.reportError(error);
    }

}
