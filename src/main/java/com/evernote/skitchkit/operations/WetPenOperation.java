package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.wetpen.WetInkStroke;

/**
 * Lifting the finger from a wet highlighter stroke lets it dry: the stroke fades in place and,
 * once dry, commits itself as a marker operation. This step itself changes no document and is
 * not undone on its own.
 */
public class WetPenOperation implements Operation {
    private final WetInkStroke mStroke;
    private final DaltetroActiveDrawingView mDrawingView;

    public WetPenOperation(WetInkStroke stroke, DaltetroActiveDrawingView drawingView) {
        mStroke = stroke;
        mDrawingView = drawingView;
    }

    @Override
    public void apply() {
        mStroke.startDrying(mDrawingView);
    }

    @Override
    public void unapply() {
        mStroke.stopDrying();
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }
}
