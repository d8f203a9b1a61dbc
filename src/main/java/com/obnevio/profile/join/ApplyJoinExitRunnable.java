/*
 * Runnable that finishes the ApplyJoinActivity passed to its constructor each time it runs.
 */
package com.obnevio.profile.join;

class ApplyJoinExitRunnable implements Runnable {

    final ApplyJoinActivity activity;

    ApplyJoinExitRunnable(ApplyJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
