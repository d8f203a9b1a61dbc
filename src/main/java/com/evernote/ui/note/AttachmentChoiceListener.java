/*
 * Passes the attachments picked in a dialog's adapter to the fragment for saving, together with
 * the fragment's account, note id and linked-note flag.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import com.evernote.ui.helper.AttachmentAdapter;

class AttachmentChoiceListener implements DialogInterface.OnClickListener {

    final SingleNoteFragment fragment;

    final AttachmentAdapter choice;

    AttachmentChoiceListener(final SingleNoteFragment fragment,
                             final AttachmentAdapter choice) {
        this.fragment = fragment;
        this.choice = choice;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int dialogPosition) {
        final String[] filenames = choice.getSelectedFilenames();
        if (filenames.length > 0) {
            final int[] positions = choice.getSelectedPositions();
            fragment.saveAttachments(fragment.getAccount(), filenames, fragment.getNoteId(), fragment.isLinkedNote(), positions);
        }
    }
}
