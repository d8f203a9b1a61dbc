/*
 * Shows a padded alert dialog in the fragment's context with the given message resource and one
 * confirming button, whose shared listener dismisses the dialog.
 */
package com.evernote.ui.note;

import com.evernote.util.DialogHelper;
import com.obnevio.oldEverTask.R;

public final class ShowMessageDialogRunnable implements Runnable {
    public final CeNoteFragment fragment;
    public final int message;

    @Override
    public final void run() {
        DialogHelper.createPaddedAlertDialogBuilder(fragment.getContext()).setMessage(message).setPositiveButton(R.string.convert_rte_failed_ok, DismissDialogListener.INSTANCE).create().show();
    }

    public ShowMessageDialogRunnable(CeNoteFragment fragment, int message) {
        this.fragment = fragment;
        this.message = message;
    }
}
