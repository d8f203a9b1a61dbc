/*
 * Tutorial step action tied to a note list. On completion it takes the restarted path when its
 * status is RESTARTED and the base complete otherwise. On either path it then removes tutorialStep
 * from the fragment's helpStates.
 */
package com.evernote.ui;

import com.evernote.help.Tutorial;

class TutorialStepCompletion extends Tutorial.StepAction {

    final NoteListFragment fragment;
    final Tutorial.TutorialStep tutorialStep;

    /**
     * step goes to the superclass, while tutorialStep is the key removed from helpStates; the two
     * may differ.
     */
    TutorialStepCompletion(NoteListFragment fragment, Tutorial.TutorialStep step,
                           Tutorial.TutorialStep tutorialStep) {
        super(step);
        this.fragment = fragment;
        this.tutorialStep = tutorialStep;
    }

    @Override
    public void complete() {
        if (status == Tutorial.StepAction.StepStatus.RESTARTED) {
            completeRestarted();
        } else {
            super.complete();
        }
        fragment.helpStates.remove(tutorialStep);
    }

    /** A restarted step has no first-run follow-up: it is only marked complete. */
    private void completeRestarted() {
        markComplete();
    }
}
