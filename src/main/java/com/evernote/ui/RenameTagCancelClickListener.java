package com.evernote.ui;

import android.content.DialogInterface;

/**
 * The cancel button of the rename-tag dialog: cancels it, so its cancel listener runs as for the
 * back key.
 */
class RenameTagCancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
