/*
 * Runnable that ends the given ApplyJoinActivity by calling finish when run.
 */
package com.obnevio.profile.join;

class ApplyJoinQuitRunnable implements Runnable {

    final ApplyJoinActivity activity;

    ApplyJoinQuitRunnable(ApplyJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
