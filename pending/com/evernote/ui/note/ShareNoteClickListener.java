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
        ShareNoteDialog.showShareNoteDialog(holder.fragment.mActivity, holder.fragment.getAccount(), holder.fragment.getNoteGuid(), holder.fragment.getNotebookGuid(), holder.fragment.mNoteData.getTitle(), holder.shareMode);
    }
}
