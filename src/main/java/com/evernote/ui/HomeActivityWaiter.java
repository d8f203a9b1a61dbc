/*
 * Blocks its thread on the home activity's shared notify lock until another thread notifies it,
 * then posts the home activity's post-privacy step to the UI thread. It has to run off the UI
 * thread, because wait() blocks the calling thread.
 */
package com.evernote.ui;

class HomeActivityWaiter implements Runnable {

    final HomeActivity activity;

    HomeActivityWaiter(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Object lock = HomeActivity.NOTIFY_LOCK;
        synchronized (lock) {
            try {
                lock.wait();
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
