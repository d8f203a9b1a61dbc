/*
 * A fragment that hosts an ENInkHuaWeiControl and relays its events to an owning InkEventListener
 * set through setOwner. Configuration is kept in fields until onCreateView builds the control,
 * restores any saved Bundle values, calls init and applies offsets, the auto-add flag, the scroll
 * position and pen settings. onPause and onResume stop and start the control's thumbnail queue
 * worker, and onSaveInstanceState writes the keys that restoreState reads.
 */
package com.evernote.eninkcontrol;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import backend.ErrorReport;
import backend.GaTracker;
import backend.PageBackend;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageController;

import app.notebook2.OriginalResource;

import java.util.List;

public class ENInkHuaWeiControlFragment extends ENInkBaseControlFragment implements InkEventListener {

    float scrollPos = 0;
    int tool = 1;
    int penColor = 0xFF222222;
    int penWidth = 1;
    int initialOffsetX = 0;
    int initialOffsetY = 0;
    boolean autoAddEmptyPage = false;
    String externalDirPath = null;
    InkEventListener listener = null;
    List<OriginalResource> pages = null;
    boolean testRendering = false;
    PUSizeF defaultPageSize = null;
    /**
     * Created at the start of onCreateView outside the try, so it is non-null afterwards even when
     * later setup steps fail.
     */
    private ENInkHuaWeiControl control;

    @Override public void setTracker(GaTracker tracker) {}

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

    @Override public void reportError(ErrorReport error) {
        if (listener != null)
            listener.reportError(error);
    }

    @Override
    public void setPages(final List<OriginalResource> resource) {
        pages = resource;
    }

    @Override
    public void setOwner(InkEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAutoAddEmptyPage(boolean add) {
        testRendering = add;
    }

    /**
     * Each call with a live control marks it as closing; with an owner set, the store also
     * switches to async save before the owner is notified. A null inkControl is replaced by this
     * fragment's control.
     */
    @Override
    public void finishSave(InkControl inkControl, long buildNumber, String dirName, RestartReason restart) {
        if (control == null)
            return;
        if (inkControl == null)
            inkControl = control;
        control.setClosingInProgress(true);
        if (control != null) {
            if (listener != null) {
                control.setAsyncSave();
                listener.finishSave(inkControl, buildNumber, dirName, restart);
            }
        }
    }

    @Override
    public void onPrepareSave() {
        if (listener != null)
            listener.onPrepareSave();
    }

    @Override
    public void flush() {
        if (control == null)
            return;
        if (listener != null)
            listener.flush();
    }

    /**
     * Exceptions thrown during setup are only printed, and the control is still attached and
     * returned in whatever state it reached.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A null container throws here, outside the try, so the exception reaches the caller.
        control = new ENInkHuaWeiControl(container.getContext(), true);
        try {
            // Read parameters
            if (savedInstanceState != null)
                restoreState(savedInstanceState);

            control.setTestRenderingMode(testRendering);
            control
                .setDefaultPageSize(defaultPageSize);
            control.setTestRenderingMode(testRendering);
            // init runs after the page size is set, so the stored size reaches the page layout.
            control.init(this, pages, externalDirPath);

            if ((initialOffsetX != 0 || initialOffsetY != 0) &&
                        control != null && control.pageController != null) {
                PageController currentController = (PageController) control.pageController;
                // Same rule as the other fragment: both offsets must be non-negative and at least
                // one non-zero.
                if (initialOffsetX >= 0 && initialOffsetY >= 0) {
                    currentController.scrollX2 = initialOffsetX;
                    currentController.scrollY = initialOffsetY;
                    currentController.setPageScrollPos(initialOffsetX, initialOffsetY, true);
                }
            }
            control.setAutoAddEmptyPage(autoAddEmptyPage);

            control.setBackgroundColor(0x00000000);
            control.setFocusable(true);
            control.setFocusableInTouchMode(true);
            control.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            control.setPageScrollPos(scrollPos);
            // Pen settings are restored only after a state restore, so a new fragment keeps the
            // controller defaults.
            if (savedInstanceState != null) {
                PageController currentController = (PageController) control.pageController;
                currentController.setMode(tool);
                currentController.setPenColor(penColor);
                currentController.setPenStyle(penWidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Forwards to the owner only when one is set, since attachControl checks both the control
        // and the listener.
        attachControl(control);
        return control;
    }

    @Override
    public void onPause()
    {

        super.onPause();
        if (control != null) {
            // Only the thumbnail queue worker is stopped on pause.
            control.historyManager.stopWorker();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (control != null) {
            // The container is resumed before the thumbnail worker restarts.
            control.container.onResume();
            control.historyManager.startWorker();
        }
    }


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
            // no controller.
            outState.putFloat("currPageScrollPos",
                control.pageController == null ? 0 :
                ((PageController) control.pageController).pendingOffset);

            if (control.pageController != null) {
                PageController currentController = (PageController) control.pageController;
                outState.putInt("currTool", currentController.getMode());
                outState.putInt("currPenColor", currentController.getPenColor());
                outState.putInt("currPenWidth", currentController.getPenStyle());
            }
        }
    }

    @Override
    public void attachControl(InkControl control) {
        if (null == this.control)
            return;
        if (null == listener)
            return;
        listener.attachControl(control);
    }

    @Override
    public List<OriginalResource> getPages(boolean doSave) {
        if (control != null)
            return control.getPages(doSave);
        return null;
    }

    @Override
    public PageBackend getPageController() {
        return control != null ? control.pageController : null;
    }

    @Override
    public void setScrollPosition(int scrollPos) {
        this.scrollPos = scrollPos;
    }

    @Override
    public void setDefaultPageSize(PUSizeF size) {
        defaultPageSize = new PUSizeF(size);
        if (control != null)
            control.setDefaultPageSize(size);
    }

    @Override
    public void setNoteTitle(String title) {
        externalDirPath = title;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    /**
     * Missing keys fall back to 0 for offsets and scroll position and to current field values
     * otherwise; externalDirPath becomes null when absent, and the page size is replaced only when
     * both dimensions are present.
     */
    private void restoreState(final Bundle bundle) {

        externalDirPath = bundle.getString("externalDirPath");
        if (bundle.containsKey("defaultPageWidth") && bundle.containsKey("defaultPageHeight")) {
            defaultPageSize = new PUSizeF();
            defaultPageSize.x = bundle.getFloat("defaultPageWidth");
            defaultPageSize.y = bundle.getFloat("defaultPageHeight");
        }
        initialOffsetX = bundle.getInt("initialOffsetX", 0);
        initialOffsetY = bundle.getInt("initialOffsetY", 0);
        autoAddEmptyPage = bundle.getBoolean("autoAddEmptyPage", autoAddEmptyPage);
        scrollPos = bundle.getFloat("currPageScrollPos", 0);
        tool = bundle.getInt("currTool", tool);
        penColor = bundle.getInt("currPenColor", penColor);
        penWidth = bundle.getInt("currPenWidth", penWidth);
    }
}
