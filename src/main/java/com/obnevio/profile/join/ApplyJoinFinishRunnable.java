/*
 * Runnable wrapping an ApplyJoinActivity; its run method only calls finish on that activity.
 */
package com.obnevio.profile.join;

class ApplyJoinFinishRunnable implements Runnable {

    final ApplyJoinActivity activity;

    ApplyJoinFinishRunnable(ApplyJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
