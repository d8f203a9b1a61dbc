/*
 * Runnable that binds the detail web activity's note state, but only once that activity holds a
 * note feeds item; otherwise it does nothing.
 */
package com.obnevio.discoveryinxiang;

final class DetailLoadRunnable implements Runnable {

    final EverHubNoteDetailWebActivity activity;

    @Override
    public void run() {
        if (activity.noteFeedsItem == null) {
            return;
        } else {
            EverHubNoteDetailWebActivity.bindNoteState(activity);
            return;
        }
    }

    DetailLoadRunnable(EverHubNoteDetailWebActivity activity) {
        this.activity = activity;
    }
}
