/*
 * Runnable that makes the blocking requestPermissionInActivity call on an executor thread, so the
 * async request methods never block their caller; the result is reported to listeners.
 */
package com.evernote.android.permission;

import android.app.Activity;

class PermissionRequestRunnable implements Runnable {

    final PermissionManager manager;
    final Permission permission;
    final Activity activity;

    PermissionRequestRunnable(PermissionManager manager, Permission permission, Activity activity) {
        this.manager = manager;
        this.permission = permission;
        this.activity = activity;
    }

    @Override
    public void run() {
        manager.requestPermissionInActivity(permission, activity);
    }
}
