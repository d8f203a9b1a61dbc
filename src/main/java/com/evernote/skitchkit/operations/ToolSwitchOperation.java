/*
 * Switches the canvas's selected tool and can switch back. apply records the current tool in
 * mPrevTool and selects mCurTool if one is set. unapply stores the then-current tool in mCurTool
 * and restores mPrevTool, so a later apply redoes the switch.
 */
package com.evernote.skitchkit.operations;

import drawing.ToolType;
import app.markup.DocumentCanvas;

public class ToolSwitchOperation implements Operation {
    private ToolType mPrevTool;
    private ToolType mCurTool;
    private DocumentCanvas mViewState;

    public ToolSwitchOperation(DocumentCanvas viewState) {
        mViewState = viewState;
    }

    /**
     * With no canvas, both apply and unapply do nothing.
     */
    public ToolSwitchOperation() {
    }

    @Override
    public void apply() {
        if (mViewState == null) {
            return;
        }
        // hold on to the old tool in case we need to undo
        mPrevTool = mViewState.getCurrentlySelectedTool();
        // mCurTool is assigned only in unapply, so the first apply just records the current tool
        // without changing it.
        if (mCurTool != null) {
            mViewState.setCurrentlySelectedTool(mCurTool);
        }
    }

    @Override
    public void unapply() {
        // Needs a prior apply; before that mPrevTool is null and this does nothing.
        if (mViewState != null && mPrevTool != null) {
            mCurTool = mViewState.getCurrentlySelectedTool();
            mViewState.setCurrentlySelectedTool(mPrevTool);
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
