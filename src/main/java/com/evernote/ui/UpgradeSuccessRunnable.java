/*
 * Runs after a successful upgrade. It requests a sync for the account and then queues the
 * activity's post-purchase handling on the UI thread. A logged-out account only produces a
 * warning, and any exception is caught and logged, so nothing propagates to the caller of run().
 */
package com.evernote.ui;

import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;

class UpgradeSuccessRunnable implements Runnable {

    final WebActivity activity;

    UpgradeSuccessRunnable(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // make sure the account is logged in
            if (!activity.getAccount().isLoggedIn()) {
                WebActivity.LOG.warn("upgradeSuccessCallback - account is not logged in", null);
                return;
            }

            // The sync is requested before the post-purchase step is queued; if this call throws,
            // handlePostPurchase is never scheduled.
            SyncService.requestSync(EvernoteService.getSession2(activity, activity.getAccount().getInfo()));

            // Call handlePostPurchase() on the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.handlePostPurchase();
                }
            });
        } catch (Exception e) {
            WebActivity.LOG.warn("upgradeSuccessCallback - exception thrown: ", e);
        }
    }
}
