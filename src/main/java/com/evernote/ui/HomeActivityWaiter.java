package com.evernote.ui;

/**
 * Blocks on NOTIFY_LOCK until it is notified, then continues after privacy on the UI thread.
 */
class HomeActivityWaiter implements Runnable {

    final HomeActivity activity;

    HomeActivityWaiter(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Object obj = HomeActivity.NOTIFY_LOCK;
        synchronized (obj) {
            try {
                // This blocks the calling thread, so it must not run on the UI thread. An
                // interrupt is logged and the flow still proceeds. When the ads flow was
                // notified before this thread got here, it goes straight on.
                if (!activity.adsNotified) {
                    obj.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HomeActivity.proceedAfterPrivacy(activity);
                }
            });
        }
    }
}
