/*
 * Closes the to-do list tutorial dialog. It records the dismissal, marks the CREATE_TODO_LIST step
 * complete when the fragment holds one, and then removes dialog 3406 through the hosting activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.SpotlightDialog;
import com.evernote.help.Tutorial;

class NewNoteTodoListCancelListener extends SpotlightDialog.DialogCloseListener {

    final NewNoteFragment fragment;

    NewNoteTodoListCancelListener(NewNoteFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.tutorialDialogDismissed = true;
        Tutorial.StepAction step = (Tutorial.StepAction) fragment.helpStates.get(Tutorial.TutorialStep.CREATE_TODO_LIST);
        // A missing step is skipped, and the dialog is still removed.
        if (null != step) {
            step.markComplete();
        }

        ((EvernoteFragmentActivity) fragment.mActivity).betterRemoveDialog(3406);
    }
}
