/*
 * Runnable holding an ApplyJoinActivity; running it calls finish, closing the join screen.
 */
package com.obnevio.profile.join;

class ApplyJoinEndRunnable implements Runnable {

    final ApplyJoinActivity activity;

    ApplyJoinEndRunnable(ApplyJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
