/*
 * Logs the note guid and url of each app index update that succeeded, but only while app index
 * logging is switched on.
 */
package com.evernote.util;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Logs app index updates that went through.
 */
class AppIndexSuccessListener implements OnSuccessListener<Void> {

    final String noteGuid;

    final String url;

    AppIndexSuccessListener(AppIndexManager.AppIndexManagerImpl manager, String noteGuid, String url) {
        this.noteGuid = noteGuid;
        this.url = url;
    }

    @Override
    public void onSuccess(Void result) {
        // Checked first, so no log string is built while logging is off.
        if (AppIndexManager.isLoggingEnabled()) {
            AppIndexManager.LOG.info("update(): APPINDEX: Successfully indexed: " + this.noteGuid + ", url: " + this.url, null);
        }
    }
}
