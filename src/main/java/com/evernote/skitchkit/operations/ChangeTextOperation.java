/*
 * Records a stamp's label edit from the active group view as an undoable swap between the old and
 * new strings. The constructor decides once whether the edit counts. apply, unapply, the analytics
 * string and backstack membership all follow that flag, so an edit that changes nothing alters
 * nothing and is not recorded.
 */
package com.evernote.skitchkit.operations;

import android.text.TextUtils;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.views.active.ActiveGroupView;

public class ChangeTextOperation implements Operation {

    private String mNewText;
    private String mOldText;
    private DaltetroDomStamp mStamp;
    private boolean mShouldApply = false;

    public ChangeTextOperation(ActiveGroupView activeGroupView, DaltetroDomDocument doc) {
        mNewText = activeGroupView.getText();
        mStamp = activeGroupView.getWrappedNode();
        mOldText = activeGroupView.getOldText();

        // No change when both strings are null or empty, or when they are equal; for example, old
        // null and new "" is no change, while old "a" and new null counts as a change.
        if ((TextUtils.isEmpty(mNewText) && TextUtils.isEmpty(mOldText)) ||
                (mNewText != null && mNewText.equals(mOldText))) {
            mShouldApply = false;
        } else {
            mShouldApply = true;
        }
    }

    @Override
    public void apply() {
        if (mShouldApply) {
            mStamp.setText(mNewText);
        }
    }

    @Override
    public String getAnalyticsString() {
        if (mShouldApply) {
            return "label_changed";
        }
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return mShouldApply;
    }

    @Override
    public void unapply() {
        if (mShouldApply) {
            mStamp.setText(mOldText);
        }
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
        return false;
    }
}
