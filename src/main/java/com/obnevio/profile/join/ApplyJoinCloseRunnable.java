/*
 * Runnable that holds an ApplyJoinActivity and finishes it when run, closing the join screen.
 */
package com.obnevio.profile.join;

class ApplyJoinCloseRunnable implements Runnable {

    final ApplyJoinActivity activity;

    ApplyJoinCloseRunnable(ApplyJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
