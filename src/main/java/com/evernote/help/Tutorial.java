/*
 * Runs a saved, step-by-step tutorial for one feature by walking an ordered list of TutorialStep
 * values by index. Each step is loaded as a StepAction through TutorialManager.INSTANCE and
 * started with StepAction.applyStatus. Steps report their outcome by broadcasting their ordinal
 * from markComplete, markFailed or markGoBack; onStepCompleted, onStepFailed and onStepGoBack then
 * advance, stop or rewind the index. saveState writes the state, index and start time as JSON into
 * app preferences under the feature's key, and the constructor reads them back. Steps must be
 * added with addStep before any start method, since those return early on an empty list.
 */
package com.evernote.help;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;

import android.utils.ContextExtensionsKt;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.ui.tablet.TabletMainActivity;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tutorial
{
    protected final static Logger2 LOG = new Logger2(Tutorial.class.getSimpleName(), null);
    private TutorialManager.TutorialId feature;
    private List<TutorialStep> steps;
    private int currentStepIndex;
    /**
     * Tutorial-wide status, kept apart from each StepAction's own status.
     */
    private StepAction.StepStatus state;
    /**
     * Stays -1 until a start method sets it; saveState writes it only when it is positive.
     */
    private long startTime;

    /** The loaded implementation of the current step */
    private StepAction currentStep;

    /**
     * Reads state, then curStep and startTime only when the saved state is STARTED, so a COMPLETE
     * tutorial reopens at index 0. A malformed string is logged and keeps the fields already read.
     * For example, a valid state with no curStep stays STARTED at index 0.
     */
    public Tutorial(TutorialManager.TutorialId feature)
    {
        SharedPreferences prefs = AppPreferences.getAppPreferences(Evernote.getAppContext());
        String stateStr = prefs.getString(feature.getPrefKey(), null);

        steps = new ArrayList<>();
        state = StepAction.StepStatus.NOT_STARTED;
        startTime = -1L;
        this.feature = feature;
        if (stateStr != null) {
            LOG.debug("Tutorial(): " + stateStr, null);
            try {
                JSONObject json = new JSONObject(stateStr);
                state = StepAction.StepStatus.fromOrdinal(json.getInt("state"));
                if (state == StepAction.StepStatus.STARTED) {
                    currentStepIndex = json.getInt("curStep");
                    if (json.has("startTime")) {
                        startTime = json.getLong("startTime");
                    }
                }
            } catch (JSONException e) {
                LOG.error("Error reading state", e);
            }
        }
    }

    /**
     * Bound for each TutorialStep's handler class; loadTutorialStep turns a step id and arguments
     * into a StepAction.
     */
    public interface TutorialHandler {
        void setMaskVisibility(boolean visible);
        StepAction loadTutorialStep(TutorialStep stepId, Bundle args);
        /** Told when the tutorial's mask is taken away. */
        default void onTutorialHidden() {}
    }

    /**
     * Each constant names its handler class and a flag returned by hasMask. The ordinal is the id
     * carried in step broadcasts and matched by onStepCompleted, onStepFailed, onStepGoBack and
     * getStepById, so reordering constants changes which step an id means.
     */
    public static enum TutorialStep
    {
        SWITCH_ACCOUNTS_TIP(DrawerAbstractActivity.class, false),
        START_LOGIN_TUTORIAL(TutorialManager.class, false),
        SHOW_SKITTLES_TIP(NoteListFragment.class, false),
        SHOW_SKITTLES_TABLET_TIP(TabletMainActivity.class, false),
        SHOW_SKITTLES_TIP_LONG_PRESS(NoteListFragment.class, false),
        SHOW_SKITTLES_DIALOG(NoteListFragment.class, false),
        OPEN_SKITTLE(NoteListFragment.class, false),
        SHOW_NEW_TEXT_NOTE(NoteListFragment.class, false),
        SHOW_NEW_CAMERA_NOTE(NoteListFragment.class, false),
        OPEN_DRAWER(DrawerAbstractActivity.class, false),
        CREATE_LIST_FOR_TOMORROW(NewNoteFragment.class, true),
        CREATE_TODO_LIST(NewNoteFragment.class, true),

        WAIT_FOR_TODO_ENTER(NewNoteFragment.class, false),

        LAUNCH_MULTISHOT_AND_WAIT(NewNoteFragment.class, false),

        DOCUMENT_SAVED(HomeDrawerFragment.class, true),
        ACCESS_ANYWHERE(HomeDrawerFragment.class, true),
        USE_EVERNOTE(HomeDrawerFragment.class, true),

        CREATE_NOTEBOOKS(NotebookFragment.class, false),
        MSG_OB_TO_THREAD(DrawerAbstractActivity.class, false),
        MSG_OB_START_NEW_USER_CARDS(TutorialManager.class, false),
        LAUNCH_ONBOARDING_OVERVIEW(TutorialManager.class, false),
        LAUNCH_MAIN_SCREEN(TutorialManager.class, false),
        CLOSE_DRAWER(DrawerAbstractActivity.class, false),
        WELCOME_FLE_GREEN_OVERLAY(TutorialManager.class, false),

        CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE(NoteListFragment.class, false),
        CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING(NewNoteFragment.class, false),
        CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX(NewNoteFragment.class, false),
        CHECKLIST_STEP_4_SUCCESS_DIALOG(HomeDrawerFragment.class, false),

        REMINDER_STEP_1_HIGHLIGHT_SKITTLE(NoteListFragment.class, false),

        SKITTLE_CLICK_PLUS(NoteListFragment.class, false),
        SKITTLE_CLICK_TEXT_NOTE(NoteListFragment.class, false),
        SKITTLE_CLICK_CAMERA(NoteListFragment.class, false),
        SKITTLE_CLICK_REMINDER(NoteListFragment.class, false),
        SKITTLE_CLICK_HANDWRITING(NoteListFragment.class, false),
        SKITTLE_SUCCESS(NoteListFragment.class, false);

        private Class<? extends TutorialHandler> mHandlerClass;
        private boolean mHasMask;

        TutorialStep(Class<? extends TutorialHandler> mHandler, boolean hasMask)
        {
            mHandlerClass = mHandler;
            mHasMask = hasMask;
        }

        public Class<? extends TutorialHandler> getHandlerClass()
        {
            return mHandlerClass;
        }

        public boolean hasMask()
        {
            return mHasMask;
        }
    }
    /**
     * Holds a step id, an optional title and description, and a per-step status. By default
     * onStepStarted calls show, which calls execute, which does nothing, so a subclass overrides
     * one of these. Finishing runs finishStep, then complete, then markComplete, so overriding an
     * earlier link adds work before the broadcast.
     */
    public static abstract class StepAction
    {
        public static enum StepStatus
        {
            NOT_STARTED,
            STARTED,
            COMPLETE,
            FAILURE,
            RESTARTED;

            /**
             * Linear search by position, so any value outside 0 to 4, such as -1 or 7, becomes
             * NOT_STARTED instead of throwing. Saved states are ordinals, so reordering these
             * constants changes how stored preferences are read.
             */
            public static StepStatus fromOrdinal(int ordinal)
            {
                for (StepStatus status : values()) {
                    if (ordinal == status.ordinal()) {
                        return status;
                    }
                }
                return NOT_STARTED;
            }
        }

        protected StepStatus status = StepStatus.NOT_STARTED;;
        protected String title;
        protected String description;
        protected TutorialStep stepId;

        public StepAction(TutorialStep stepId)
        {
            this.stepId = stepId;
            this.title = null;
            this.description = null;
        }

        public StepAction(TutorialStep stepId, String title, String description)
        {
            this.stepId = stepId;
            this.title = title;
            this.description = description;
        }

        /** Sets the status appropriately and causes the action to trigger */
        static void applyStatus(StepAction step, @Nullable StepStatus forcedStatus)
        {
            // A forced status always wins, for example RESTARTED from onStepGoBack. Without one,
            // STARTED and RESTARTED are kept, while NOT_STARTED, COMPLETE or FAILURE become
            // STARTED. onStepStarted runs in every case.
            if (forcedStatus != null) {
                step.status = forcedStatus;
            } else {
                // Not an explicit restart, set to STARTED if it hasn't been started already
                if (step.status != StepStatus.STARTED &&
                    step.status != StepStatus.RESTARTED) {
                    step.status = StepStatus.STARTED;
                }
            }
            step.onStepStarted();
        }

        public StepStatus getStatus()
        {
            return status;
        }

        /**
         * Runs the step. Subclasses override this or {@link #execute()}, which it runs by default.
         */
        public void onStepStarted() {
            show();
        }

        /** Shows the step; by default runs {@link #execute()}. */
        public void show() {
            execute();
        }

        /** Told when the step's dialog is hidden, and whether back hid it. */
        public void onHidden(boolean backWasPressed) {
        }

        public void execute() {
        }

        public void finishStep() {
            complete();
        }

        public void complete() {
            markComplete();
        }

        public TutorialStep getStepId() {
            return stepId;
        }

        /** Override to change the default blocking behavior */
        public boolean isBlocking() {
            return false;
        }

        public boolean isDone()
        {
            // COMPLETE, FAILURE and RESTARTED all count as done, so a rewound step reports done
            // while it is shown again.
            return (status != StepStatus.NOT_STARTED && status != StepStatus.STARTED);
        }

        /**
         * Sets the status before it broadcasts TUTORIAL_STEP_COMPLETE through the application
         * context, with the step ordinal as TUTORIAL_STEP_ID. That is the same id form that
         * onStepCompleted compares.
         */
        public void markComplete()
        {
            status = StepStatus.COMPLETE;
            Intent i = new Intent("com.evernote.help.TUTORIAL_STEP_COMPLETE");
            i.putExtra("TUTORIAL_STEP_ID", stepId.ordinal());
            Context context = Evernote.getAppContext();
            ContextExtensionsKt.sendEvernoteBroadcast(context, i);
        }

        public void markFailed()
        {
            // Changes only this step's status; the tutorial's state changes only if onStepFailed
            // gets a matching id.
            status = StepStatus.FAILURE;
            Intent i = new Intent("com.evernote.help.TUTORIAL_STEP_FAILURE");
            i.putExtra("TUTORIAL_STEP_ID", stepId.ordinal());
            ContextExtensionsKt.sendEvernoteBroadcast(Evernote.getAppContext(), i);
        }

        public void markGoBack()
        {
            // Resets this step to NOT_STARTED, then broadcasts TUTORIAL_STEP_GO_BACK with its
            // ordinal.
            status = StepStatus.NOT_STARTED;
            Intent i = new Intent("com.evernote.help.TUTORIAL_STEP_GO_BACK");
            i.putExtra("TUTORIAL_STEP_ID", stepId.ordinal());
            ContextExtensionsKt.sendEvernoteBroadcast(Evernote.getAppContext(), i);
        }

        public void onMaskChanged(boolean isVisible)
        {
            // Do nothing
        }

        /** Told when the step's spotlight dialog is hidden or shown again. */
        public void setDialogHidden(boolean hidden)
        {
            // Do nothing
        }

        @Override
        public String toString()
        {
            return "Step - " + title;
        }
    }

    public synchronized void addStep(TutorialStep action)
    {
        this.steps.add(action);
    }

    public synchronized TutorialStep getCurrentStep()
    {
        // Returns null when the index is at or past the end, which also covers a restored curStep
        // larger than the steps added.
        if (currentStepIndex < steps.size()) {
            return steps.get(currentStepIndex);
        }
        return null;
    }

    public synchronized StepAction getCurrentStepAction()
    {
        TutorialStep step = getCurrentStep();
        // Returns any cached action without checking that it belongs to the current index; only an
        // empty cache loads the current step, and that load can itself give null.
        if (currentStep == null) {
            currentStep = TutorialManager.INSTANCE.loadStep(step);
        }
        return currentStep;
    }

    public TutorialManager.TutorialId getTutorialId()
    {
        return feature;
    }

    public synchronized TutorialStep getNextStep()
    {
        // Looks one step ahead without moving the index; returns null at the last step.
        if (currentStepIndex + 1 < steps.size()) {
            return steps.get(currentStepIndex + 1);
        }
        return null;
    }

    /**
     * Resolve a tutorial step from its id
     */
    public TutorialStep getStepById(int tutorialStep)
    {
      // Searches only the steps added here, so the ordinal of a step that was not added returns
      // null; if a step was added twice, the first match is returned.
      for (TutorialStep step : steps) {
          if (step.ordinal() == tutorialStep) {
              return step;
          }
      }
      return null;
    }

    public boolean isCompleted()
    {
        return state == StepAction.StepStatus.COMPLETE;
    }

    public boolean isFinished()
    {
        // FAILURE counts as finished but not as completed.
        return (state == StepAction.StepStatus.COMPLETE || state == StepAction.StepStatus.FAILURE);
    }

    public boolean hasStarted()
    {
        return (state != StepAction.StepStatus.NOT_STARTED);
    }

    public void saveState()
    {
        String stateStr = null;
        try {
            JSONObject out = new JSONObject();
            out.put("state", state.ordinal());
            // Leaves out the initial -1.
            if (startTime > 0) {
                out.put("startTime", startTime);
            }
            // The index and a steps array, with one entry per step before the index, are written
            // only while STARTED. Each entry comes from getCurrentStepAction, or is COMPLETE when
            // that returns null. The constructor reads back only state, curStep and startTime.
            if (state == StepAction.StepStatus.STARTED) {
                out.put("curStep", currentStepIndex);
                JSONArray out2 = new JSONArray();
                for (int i = 0; i < currentStepIndex; i++) {
                    StepAction action = getCurrentStepAction();
                    if (action == null) {
                        out2.put(StepAction.StepStatus.COMPLETE.ordinal());
                    } else {
                        out2.put(action.getStatus().ordinal());
                    }
                }
                out.put("steps", out2);
            }

            stateStr = out.toString();
        } catch (Exception e) {
            LOG.error("Error writing state", e);
        }

        // If building the JSON threw, stateStr is null. A null value removes the key, so the next
        // constructor starts from NOT_STARTED.
        SharedPreferences.Editor e = AppPreferences.getAppPreferences(Evernote.getAppContext()).edit();
        e.putString(feature.getPrefKey(), stateStr).apply();
    }

    /**
     * Should load and set currentStep given the handler
     */
    public void startWithHandler(TutorialHandler handler)
    {
        // The index must lie within steps, or steps.get throws. No status is forced, so a step
        // that is already STARTED or RESTARTED keeps its status.
        TutorialStep stepId = steps.get(currentStepIndex);
        LOG.info("startNextStep() " + stepId, null);
        currentStep = TutorialManager.INSTANCE.loadStep(handler, stepId);
        if (currentStep == null) {
            LOG.error("startNextStep couldn't get stepImpl for: " + stepId, null);
            return;
        }
        StepAction.applyStatus(currentStep, null);
    }

    void startCurrentStepIfNeeded()
    {
        // NOP if the current step is set
        if (currentStep == null) {
            startNextStep(null);
        }
    }

    public final boolean shouldStart()
    {
        // Only a tutorial that was never started, or has no readable saved state, is offered, and
        // only when no other tutorial is running.
        if (TutorialManager.INSTANCE.isInTutorial()) {
            return false;
        } else {
            return state == StepAction.StepStatus.NOT_STARTED;
        }
    }

    public synchronized void start(Account account)
    {
        if (steps == null || steps.isEmpty()) {
            LOG.error("start() - can't start an empty tutorial", null);
            return;
        }

        state = StepAction.StepStatus.STARTED;
        currentStepIndex = 0;
        startTime = System.currentTimeMillis();
        // Saving before the step loads means STARTED and index 0 are stored even if loading fails.
        saveState();
        startNextStep(state);
    }

    public synchronized void startAt(Account account, int stepIndex)
    {
        if (steps == null || steps.isEmpty()) {
            LOG.error("start() - can't start an empty tutorial", null);
            return;
        }
        // Accepts 0 through size minus 1; with three steps, -1 or 3 is logged and nothing changes.
        if (stepIndex < 0 || stepIndex > steps.size()-1) {
            LOG.error("start() - invalid start step: " + stepIndex, null);
            return;
        }

        state = StepAction.StepStatus.STARTED;
        currentStepIndex = stepIndex;
        startTime = System.currentTimeMillis();
        saveState();
        startNextStep(state);
    }

    /**
     * Starts the tutorial from a particular step
     */
    public synchronized void startFrom(Account account, TutorialStep startStep)
    {
        if (steps == null || steps.isEmpty()) {
            LOG.error("start() - can't start an empty tutorial", null);
            return;
        }

        state = StepAction.StepStatus.STARTED;
        currentStepIndex = 0;
        // The index becomes the number of steps before the first match, so steps A, B, C with
        // startStep B give 1. startStep must be among the steps.
        for (TutorialStep step : steps) {
            if (step != startStep) {
                currentStepIndex++;
            } else {
                break;
            }
        }
        startTime = System.currentTimeMillis();
        saveState();
        startNextStep(StepAction.StepStatus.STARTED);
    }

    private void startNextStep(@Nullable StepAction.StepStatus forcedStatus)
    {
        TutorialStep stepId = steps.get(currentStepIndex);
        LOG.info("startNextStep() " + stepId, null);
        // Replaces the cached action with a fresh load. A null load is logged and leaves
        // currentStep null, so startCurrentStepIfNeeded will retry it.
        currentStep = TutorialManager.INSTANCE.loadStep(stepId);
        if (currentStep == null) {
            LOG.error("startNextStep couldn't get stepImpl for: " + stepId, null);
            return;
        }
        StepAction.applyStatus(currentStep, forcedStatus);
    }

    void onStepCompleted(int stepId)
    {
        // Ids that don't match the active step, such as late broadcasts from an earlier step, are
        // ignored. With three steps at index 2, the index becomes 3, which is past the end, so
        // complete() runs instead of loading a step.
        if (getCurrentStep() != null && getCurrentStep().ordinal() == stepId) {
            LOG.info("stepCompleted id: " + stepId, null);
            currentStepIndex++;
            if (currentStepIndex < steps.size()) {
                    startNextStep(StepAction.StepStatus.STARTED);
                    saveState();
            } else {
                complete();
            }
        } else {
            LOG.info("stepCompleted, but not matching active step id: " + stepId, null);
        }
    }

    void onStepFailed(int stepId)
    {
        TutorialStep step = getCurrentStep();
        if (step != null && step.ordinal() == stepId) {
            // Only the tutorial state changes; the index and the cached action stay. Because the
            // state is no longer STARTED, curStep is not saved.
            state = StepAction.StepStatus.FAILURE;
            LOG.info("stepFailure id: " + stepId, null);
            saveState();
        } else {
            LOG.info("stepFailure, but not matching active step id: " + stepId, null);
        }
    }

    void onStepGoBack(int stepId)
    {
      TutorialStep step = getCurrentStep();
      if (step != null && step.ordinal() == stepId) {
          LOG.info("stepGoBack id: " + stepId, null);
          // At index 0, Math.max keeps 0, so the first step reloads. In every case the step
          // restarts as RESTARTED, whatever its prior status.
          currentStepIndex = Math.max(0, currentStepIndex-1);
          startNextStep(StepAction.StepStatus.RESTARTED);
          saveState();
      } else {
          LOG.info("stepGoBack, but not matching active step id: " + stepId, null);
      }
    }

    public void complete()
    {
        LOG.info("tutorialComplete: id=" + feature, null);
        // Because the state becomes COMPLETE, the saved JSON holds only state and startTime.
        currentStepIndex = 0;
        state = StepAction.StepStatus.COMPLETE;
        TutorialManager.INSTANCE.notifyComplete(this);
        saveState();
    }

    public void abort()
    {
        LOG.info("tutorial aborted: id=" + feature, null);
        // Resets the index and notifies the manager as complete does, but keeps the state, so a
        // STARTED tutorial is saved as STARTED at index 0.
        currentStepIndex = 0;
        TutorialManager.INSTANCE.notifyComplete(this);
        saveState();
    }
}
