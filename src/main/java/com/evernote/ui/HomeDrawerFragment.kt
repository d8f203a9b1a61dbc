/*
 * Ties one tutorial checklist step to a HomeDrawerFragment: it forwards mask changes to the
 * fragment, and when the step runs it either completes at once or posts a page view and the dialog
 * at the step's position to the fragment's handler.
 */
package com.evernote.ui

import com.evernote.AppPreferences
import com.evernote.client.tracker.Tracker2
import com.evernote.help.Tutorial.StepAction
import com.evernote.help.Tutorial.TutorialStep
import com.evernote.util.CollectionUtil
import java.util.Arrays

class ChecklistStepListener(private val fragment: HomeDrawerFragment, tutorialStep: TutorialStep, title: String, message: String, private val step: TutorialStep, private val position: Int) : StepAction(tutorialStep, title, message) {

    /**
     * Completion drops this step from the fragment's helpStates and then removes the saved
     * checklist GUID from default preferences.
     */
    override fun markComplete() {
        super.markComplete()
        fragment.helpStates.remove(step)
        val keys = arrayOf<String?>("SAVED_TUTORIAL_CHECKLIST_GUID")
        if (CollectionUtil.isEmptyArray(keys)) {
            return
        }
        // If no editor is returned, the method stops here and the GUID stays stored.
        val editor = AppPreferences.getDefaultPreferences().edit() ?: return
        val keysList = Arrays.asList(*keys)
        if (!CollectionUtil.isEmptyCollection(keysList)) {
            for (key in keysList) {
                editor.remove(key)
            }
            editor.apply()
        }
    }

    override fun onMaskChanged(visible: Boolean) {
        fragment.setMaskVisibility(visible)
    }

    override fun execute() {
        // Only the success-dialog step with no saved GUID completes immediately.
        if (step == TutorialStep.CHECKLIST_STEP_4_SUCCESS_DIALOG && AppPreferences.getDefaultString("SAVED_TUTORIAL_CHECKLIST_GUID", null) == null) {
            markComplete()
        } else {
            fragment.mHandler.post(OnboardingSyncRunnable())
        }
    }

    inner class OnboardingSyncRunnable : Runnable {
        /**
         * Records the page view before showing the dialog for the stored position.
         */
        override fun run() {
            Tracker2.trackPageView("/onboardingSync")
            fragment.betterShowDialog(position)
        }
    }
}
