/*
 * Closes the checklist tutorial's spotlight dialog. It records the dismissal, marks the
 * checkbox-highlight step complete if the fragment has one registered, and removes the dialog by
 * its id. Finally it leaves a runnable that will set the checklist hint text in the note editor.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.SpotlightDialog;
import com.evernote.help.Tutorial;
import com.obnevio.oldEverTask.R;

class NewNoteChecklistTutorialListener extends SpotlightDialog.DialogCloseListener {

    final NewNoteFragment fragment;

    NewNoteChecklistTutorialListener(NewNoteFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.tutorialDialogDismissed = true;
        Tutorial.StepAction stepAction = (Tutorial.StepAction) fragment.helpStates.get(Tutorial.TutorialStep.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX);
        // helpStates may lack this step; in that case the step is skipped but the dialog is still
        // removed.
        if (stepAction != null) {
            stepAction.markComplete();
        }

        ((EvernoteFragmentActivity) fragment.mActivity).betterRemoveDialog(3424);

        // The runnable is only stored here, replacing any previous pendingRunnable; the hint is
        // set when something later runs it, so noteEditor must exist by then.
        fragment.pendingRunnable = new Runnable() {
            @Override
            public void run() {
                NewNoteFragment fragment = NewNoteChecklistTutorialListener.this.fragment;
                fragment.noteEditor.setTodoHint(((EvernoteFragmentActivity) fragment.mActivity)
                        .getString(R.string.checklist_tutorial_text_hint));
            }
        };
    }
}
