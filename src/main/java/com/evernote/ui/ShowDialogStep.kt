/*
 * Tutorial step action that, once the step starts, shows its dialog after a 400 ms delay through
 * ShowDialogRunnable.
 */
package com.evernote.ui

import com.evernote.help.Tutorial

class ShowDialogStep(internal val fragment: NoteListFragment, step: Tutorial.TutorialStep, internal val dialogId: Int) : Tutorial.StepAction(step) {
    override fun onStepStarted() {
        fragment.mHandler.postDelayed(ShowDialogRunnable(this), 400L)
    }
}
