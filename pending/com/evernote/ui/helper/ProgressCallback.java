package com.evernote.ui.helper;

import com.evernote.ui.BetterActivity;

/**
 * Shows the activity's progress dialog {@code dialogId} while a note moves, and removes it when
 * the move ends.
 */
public class ProgressCallback {
    private final BetterActivity activity;
    private final int dialogId;

    public ProgressCallback(BetterActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    public void showProgress() {
        if (activity != null && !activity.isFinishing()) {
            activity.betterShowDialog(dialogId);
        }
    }

    public void hideProgress() {
        if (activity != null) {
            activity.betterRemoveDialog(dialogId);
        }
    }

    public void onFinished() {
        hideProgress();
    }
}
