package com.evernote.ui

import com.evernote.help.Tutorial

/**
 * A tutorial step of the note list that shows one of the list's own dialogs (the checklist and
 * reminder prompts, 2128 and 2129); closing the dialog completes the step.
 */
internal class NoteListStep(
        private val fragment: NoteListFragment,
        step: Tutorial.TutorialStep,
        private val dialogId: Int
) : Tutorial.StepAction(step) {

    override fun onStepStarted() {
        if (fragment.isAttachedToActivity) {
            fragment.betterShowDialog(dialogId)
        }
    }
}
