/*
 * Handles closing the new-note tutorial spotlight: it records the close, turns the mask on,
 * completes any pending list-for-tomorrow step and removes dialog 3405.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.SpotlightDialog;
import com.evernote.help.Tutorial;

class NewNoteDialogClickListener2 extends SpotlightDialog.DialogCloseListener {

    final NewNoteFragment newNoteFragment;

    NewNoteDialogClickListener2(NewNoteFragment newNoteFragment) {
        this.newNoteFragment = newNoteFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        newNoteFragment.tutorialClosed = true;
        Tutorial.StepAction action = (Tutorial.StepAction) newNoteFragment.helpStates
                .get(Tutorial.TutorialStep.CREATE_LIST_FOR_TOMORROW);
        newNoteFragment.setMaskVisibility(true);

        // helpStates may hold no action for this step, so completion is marked only when one is
        // registered.
        if (action != null) {
            action.markComplete();
        }
        newNoteFragment.betterRemoveDialog(3405);
    }
}
