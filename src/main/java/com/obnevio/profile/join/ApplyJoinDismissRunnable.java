/*
 * Runnable that keeps a reference to an ApplyJoinActivity and finishes that activity when it runs.
 */
package com.obnevio.profile.join;

class ApplyJoinDismissRunnable implements Runnable {

    final ApplyJoinActivity activity;

    ApplyJoinDismissRunnable(ApplyJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
