/*
 * Drives one first-launch tutorial step that points at a note-type button. When started, it waits
 * briefly, then shows a prompt for the text note, camera, reminder or handwriting type, turns the
 * controller's tutorial mode on for camera, reminder and handwriting, and tracks the shown event.
 * Hiding the prompt decides the outcome: a dismissal fails the step, a skip completes it at once,
 * and a click completes it after a delay, except for reminder. Completing or failing also removes
 * the step from the fragment's helpStates.
 */
package com.evernote.ui;

import android.view.ViewGroup;

import com.evernote.help.Tutorial;
import com.evernote.messages.FirstLaunchTutorialHelper;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.obnevio.oldEverTask.R;

class SkittleTutorialStep extends Tutorial.StepAction {

    /**
     * Selects the prompt and is the key removed from helpStates; the base class receives
     * actionStep separately.
     */
    final Tutorial.TutorialStep step;
    final NoteListFragment noteListFragment;

    SkittleTutorialStep(NoteListFragment noteListFragment, Tutorial.TutorialStep actionStep, Tutorial.TutorialStep step) {
        super(actionStep);
        this.noteListFragment = noteListFragment;
        this.step = step;
    }

    @Override
    public void markComplete() {
        super.markComplete();
        noteListFragment.helpStates.remove(step);

    }

    @Override
    public void markFailed() {
        super.markFailed();
        noteListFragment.helpStates.remove(step);
    }

    @Override
    public void onStepStarted() {

        // No delay when the step is restarted
        long delayTime = getStatus() == Tutorial.StepAction.StepStatus.RESTARTED ? 0 : 200;
        noteListFragment.mHandler.postDelayed(new Runnable() {
            public void run() {
                // Bails out if the fragment has exited or lost its skittles controller during the
                // delay.
                if (noteListFragment.mbIsExited || noteListFragment.skittlesController == null) {
                    return;
                }
                ViewGroup container = noteListFragment.getMainLayout();
                switch (step) {
                    case SKITTLE_CLICK_TEXT_NOTE:
                        // A restarted step passes 30 instead of 150 as the hide delay to
                        // showDelayed.
                        long delayHidePromptFor = getStatus() == Tutorial.StepAction.StepStatus.RESTARTED ? 30 : 150;

                        noteListFragment.tutorialPrompt = SkittleTutorialPrompt.showDelayed(
                                noteListFragment.mActivity, NoteType.TEXT, 1, 3,
                                getStatus() == Tutorial.StepAction.StepStatus.RESTARTED, R.string.skittle_tutorial_description_text, delayHidePromptFor, false);
                        noteListFragment.trackTutorialStep(FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_1_SHOWN, false);
                        break;

                    case SKITTLE_CLICK_CAMERA:
                        noteListFragment.tutorialPrompt = SkittleTutorialPrompt.show(noteListFragment.mActivity, NoteType.CAMERA, 2, 3,
                                true, R.string.skittle_tutorial_description_camera);
                        noteListFragment.skittlesController.setTutorialActive(true);
                        noteListFragment.trackTutorialStep(FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_2_SHOWN, false);
                        break;

                    case SKITTLE_CLICK_REMINDER:
                        // Returns before any prompt or hide listener exists, so this step neither
                        // completes nor fails here.
                        if (noteListFragment.skipReminderStep) {
                            return;
                        }
                        noteListFragment.tutorialPrompt = SkittleTutorialPrompt.show(noteListFragment.mActivity, NoteType.REMINDER, 3, 3,
                                true, R.string.skittle_tutorial_description_reminder);

                        noteListFragment.skittlesController.setTutorialActive(true);
                        noteListFragment.trackTutorialStep(FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_3_SHOWN, false);
                        break;

                    // Uses the same 3, 3 arguments and TUTORIAL_3_SHOWN event as the reminder
                    // step.
                    case SKITTLE_CLICK_HANDWRITING:
                        noteListFragment.tutorialPrompt = SkittleTutorialPrompt.show(noteListFragment.mActivity, NoteType.HANDWRITING, 3, 3,
                                true, R.string.skittle_tutorial_description_handwriting);
                        noteListFragment.skittlesController.setTutorialActive(true);
                        noteListFragment.trackTutorialStep(FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_3_SHOWN, false);
                        break;

                    default:
                        // Unknown steps are logged and return before the hide listener is
                        // attached.
                        NoteListFragment.Companion.getLOGGER().error("Wrong step " + step, null);
                        return;
                }

                noteListFragment.tutorialPrompt.setOnHidePromptListener(new SkittleTutorialPrompt.HidePromptListener() {
                    public void onPromptHidden(boolean promptClicked, boolean promptSkipped) {
                        noteListFragment.tutorialPrompt = null;
                        // Trace: a click passes true to applyTutorialClick and completes later; a
                        // skip passes false and completes at once; neither counts as a dismissal,
                        // passes false and fails. A click and a skip together are handled as a
                        // skip.
                        boolean dismissed = !(promptClicked || promptSkipped);

                        NoteListFragment.applyTutorialClick(noteListFragment, step, !dismissed && !promptSkipped);
                        if (dismissed) {
                            markFailed();
                            // Only a dismissed text-note step turns the controller's tutorial mode
                            // off.
                            if ((noteListFragment.skittlesController != null) && (getStepId() == Tutorial.TutorialStep.SKITTLE_CLICK_TEXT_NOTE))
                                noteListFragment.skittlesController.setTutorialActive(false);
                        } else if (promptSkipped) {
                            markComplete();
                        } else {
                            // A clicked reminder step is not completed here.
                            if (step != Tutorial.TutorialStep.SKITTLE_CLICK_REMINDER) {
                                // Camera waits 3000 ms before completing, and the other steps wait
                                // 1000 ms.
                                long delayHidePromptFor =
                                        step == Tutorial.TutorialStep.SKITTLE_CLICK_CAMERA ? 3000 : 1000;
                                noteListFragment.mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        markComplete();
                                    }
                                }, delayHidePromptFor);
                            }
                        }
                    }
                });
            }
        }, delayTime);
    }
}
