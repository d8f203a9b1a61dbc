/*
 * Handles the note editor's done button. It marks the note as closed by done, saves and finishes,
 * and may then trigger the note-done message card for the account.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.messages.MessageCardPolicy;
import com.evernote.messages.MessageManager;

/**
 * Save and close.
 *
 */
class NewNoteDoneClickListener implements View.OnClickListener {

    final NewNoteFragment fragment;

    NewNoteDoneClickListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.doneClicked = true;
        fragment.saveAndFinish();

        // The message card is triggered after the save call, and only when the fragment allows it.
        if (fragment.shouldShowDoneMessage()) {
            MessageManager.getInstance().triggerMessage(fragment.mActivity, fragment.getAccount(), MessageCardPolicy.MessageTrigger.NOTE_DONE);
        }
    }
}
