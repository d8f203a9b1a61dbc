/*
 * Makes the single size dot a cycling control. Each tap moves the view state to the next stroke
 * size, lets the listener apply the new style, then redraws the dot's image.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.obnevio.oldEverTask.R;

import java.util.Collections;

import app.canvas.menu.CanvasAnalyticsListener;
import drawing.StrokeSize;

/**
 * The size dot: each tap picks the next stroke size, after the largest the smallest again.
 */
public class SizeCanvasConfigCollapsibleContainer extends AttributeCanvasConfigCollapsibleContainer {

    public SizeCanvasConfigCollapsibleContainer(Context context) {
        super(context);
    }

    public SizeCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The id is set in configureViews, after the parent's configureViews, not in initialize as the
     * tool groups do.
     */
    @Override
    public void configureViews() {
        super.configureViews();
        setViewIds(Collections.singletonList(R.id.size_dot));
    }

    @Override
    protected void onViewSelected(int viewId, boolean flush) {
        // With no view state there is no size to change, so the tap is ignored.
        if (getViewState() == null) {
            return;
        }
        StrokeSize current = getViewState().getCurrentSize();
        StrokeSize[] sizes = StrokeSize.values();
        // With no current size this starts at MEDIUM. Otherwise the ordinal goes up by one modulo
        // the number of sizes: with n sizes, the last (ordinal n-1) gives n % n = 0, the first.
        getViewState().setSize(current == null ? StrokeSize.MEDIUM : sizes[(current.ordinal() + 1) % sizes.length]);
        // Any listener set on this container must be a CanvasAnalyticsListener, since the cast is
        // not checked.
        if (getStateChangedListener() != null) {
            ((CanvasAnalyticsListener) getStateChangedListener()).applyStyle();
        }
        updateSizeDotImage();
    }
}
