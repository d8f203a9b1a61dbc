/*
 * Listens for a failed Google Play services task while indexing a note and writes an error log
 * entry naming the note GUID and URL it was given, along with the exception.
 */
package com.evernote.util;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs failed app index updates.
 */
class AppIndexFailureListener implements OnFailureListener {

    final String noteGuid;

    final String url;

    AppIndexFailureListener(AppIndexManager.AppIndexManagerImpl manager, String noteGuid, String url) {
        this.noteGuid = noteGuid;
        this.url = url;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        AppIndexManager.LOG.error(
                "update(): APPINDEX: Error when indexing: " + this.noteGuid + ", url: " + this.url,
                e
        );
    }

}
