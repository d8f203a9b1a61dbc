package com.evernote.ui;

import android.content.Intent;

import notes.NoteLinks;

import java.util.concurrent.Callable;

/**
 * Opens the note a note link names, off the main thread (downloading a shared note first when it is not
 * here), then closes the link screen whether or not the note could be opened.
 */
class OpenNoteCallable implements Callable<Boolean> {
    final ContractNoUiActivity activity;
    final NoteLinks.NoteLinkInfo link;
    final Intent intent;

    OpenNoteCallable(ContractNoUiActivity activity, NoteLinks.NoteLinkInfo link, Intent intent) {
        this.activity = activity;
        this.link = link;
        this.intent = intent;
    }

    @Override
    public Boolean call() throws Exception {
        try {
            return activity.openSharedNote(activity.getAccount(), link);
        } finally {
            activity.finish();
        }
    }
}
