/*
 * RxJava action that shows the note attachment dialog for the fragment, but only while the
 * fragment has not exited and is attached. The dialog targets the fragment and receives a flag
 * saying whether to offer recording.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.ui.note.CeNoteFragment;

class ShowAttachmentDialogTask implements io.reactivex.functions.Action {

    final NewNoteFragment fragment;

    ShowAttachmentDialogTask(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() throws Exception {
        NewNoteFragment current = this.fragment;
        if (!current.mbIsExited && current.isAttachedToActivity()) {
            NewNoteFragment noteFragment = this.fragment;
            // A CeNoteFragment always offers recording; any other note fragment offers it only
            // while it is not already recording.
            boolean showRecording = !(noteFragment instanceof CeNoteFragment) ? !noteFragment.isRecording : true;
            EvernoteFragmentActivity activity = (EvernoteFragmentActivity) noteFragment.mActivity;
            NoteAttachmentDialog dialog = new NoteAttachmentDialog();
            dialog.setTargetFragment(noteFragment, 0);
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_SHOW_RECORDING", showRecording);
            dialog.setArguments(bundle);
            dialog.show(activity.getSupportFragmentManager(), "NoteAttachmentDialog");
        }
    }
}
