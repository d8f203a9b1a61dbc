package com.evernote.ui.note;

import android.content.DialogInterface;

import com.obnevio.share.dialog.ShareNoteDialog;

/**
 * Dismisses the notice dialog, then opens the share dialog with the observer's mode.
 */
class ShareNoteClickListener implements DialogInterface.OnClickListener {

    final ShareNoteObserver holder;

    ShareNoteClickListener(final ShareNoteObserver holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog reads the account itself; the title is the text shared with the note, and the
        // share mode (1 to 3) picks which of the homepage row and the share targets it shows.
        ShareNoteDialog.showShareNoteDialog(holder.fragment.mActivity, holder.fragment.getNoteGuid(), holder.fragment.mNoteData.getTitle(), false, true, holder.shareMode);
    }
}
