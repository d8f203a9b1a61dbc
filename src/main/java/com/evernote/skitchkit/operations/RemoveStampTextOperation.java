/*
 * Replaces a stamp's label text and restores the former text on unapply. A null new text leaves
 * the stamp with no label.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomStamp;

/**
 * Sets a stamp's label to the given text (null removes it); unapply puts the old label back.
 */
public class RemoveStampTextOperation implements Operation {
    private final DaltetroDomStamp mStamp;
    private final String mNewText;
    private final String mOldText;

    public RemoveStampTextOperation(DaltetroDomStamp stamp, String newText) {
        mStamp = stamp;
        mNewText = newText;
        // The old text is read at construction, so unapply restores the label the stamp had when
        // the operation was built, not when it was applied.
        mOldText = stamp.getText();
    }

    @Override
    public void apply() {
        mStamp.setText(mNewText);
    }

    @Override
    public void unapply() {
        mStamp.setText(mOldText);
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        // Always pushed onto the backstack, so the label change can be undone.
        return true;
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
