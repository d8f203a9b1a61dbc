/*
 * Runs after a Drive file is picked for a new note. It hides the progress indicator, then shows a
 * failure toast when no metadata came back. When metadata did come back, it inserts the file's
 * link, or its title if there is no link, into the note composer once the composer is ready.
 */
package com.evernote.ui;

import android.widget.Toast;

import com.google.android.gms.drive.Metadata;
import com.obnevio.oldEverTask.R;

class DriveFileLinkRunnable implements Runnable {
    final NewNoteFragment.DriveFileCallback owner;
    final Metadata file;

    DriveFileLinkRunnable(NewNoteFragment.DriveFileCallback owner, Metadata data) {
        this.owner = owner;
        this.file = data;
    }

    @Override
    public void run() {
        // Progress is hidden first, so it goes away on both the failure and the success path.
        this.owner.fragment.hideProgress();
        if (this.file == null) {
            NewNoteFragment.LOG.info("Didn't get a file back", null);
            // Nothing is inserted.
            Toast.makeText(this.owner.fragment.mActivity, R.string.failed_to_link_drive_file, Toast.LENGTH_LONG).show();
            return;
        }
        NewNoteFragment.LOG.info("Got a file back", null);
        Metadata file = this.file;
        String s;
        // The file's link is used when it is non-null. Otherwise its title is used.
        String value = file.getAlternateLink();
        if (value != null) {
            s = this.file.getAlternateLink();
        } else {
            s = this.file.getTitle();
        }
        this.owner.fragment.composer.insertTextWhenReady(
                s
        );
    }
}
