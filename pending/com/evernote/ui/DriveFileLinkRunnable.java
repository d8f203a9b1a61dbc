package com.evernote.ui;

import android.widget.Toast;

import com.google.android.gms.internal.drive.b_2;
import com.google.android.gms.internal.drive.c1_2;
import com.obnevio.oldEverTask.R;

class DriveFileLinkRunnable implements Runnable {
    final NewNoteFragment.DriveFileCallback owner;
    final b_2 file;

    DriveFileLinkRunnable(NewNoteFragment.DriveFileCallback owner, b_2 data) {
        this.owner = owner;
        this.file = data;
    }

    @Override
    public void run() {
        // Progress is hidden first, so it goes away on both the failure path and the success path.
        this.owner.fragment.hideProgress();
        if (this.file == null) {
            NewNoteFragment.LOG.info("Didn't get a file back", null);
            // A duration of 1 is Toast.LENGTH_LONG. Nothing is inserted.
            Toast.makeText(this.owner.fragment.mActivity, R.string.failed_to_link_drive_file, 1).show();
            return;
        }
        NewNoteFragment.LOG.info("Got a file back", null);
        b_2 file = this.file;
        yb.a_2<String> titleProperty = c1_2.b;
        String s;
        // The first property's value is used when it is non-null. Otherwise the second property is
        // used.
        String value = file.a(titleProperty);
        if (value != null) {
            s = this.file.a(titleProperty);
        } else {
            s = this.file.a(c1_2.I);
        }
        this.owner.fragment.composer.insertTextWhenReady(
                s
        );
    }
}
