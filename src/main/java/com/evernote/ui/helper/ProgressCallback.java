package com.evernote.ui.helper;

import com.evernote.ui.BetterActivity;

/**
 * Shows and hides an activity's progress dialog, by its dialog id, for a task that runs off the
 * main thread; every call is posted to the main thread.
 */
public class ProgressCallback {

    private final BetterActivity activity;
    private final int dialogId;

    public ProgressCallback(BetterActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    public void showProgress() {
        activity.runOnUiThread(() -> activity.betterShowDialog(dialogId));
    }

    public void hideProgress() {
        activity.runOnUiThread(() -> activity.betterRemoveDialog(dialogId));
    }

    /** The task is done: the dialog goes. */
    public void onFinished() {
        hideProgress();
    }
}
