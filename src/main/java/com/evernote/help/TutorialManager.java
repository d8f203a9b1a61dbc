package com.evernote.help;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.tests.FirstNoteReminderTest;
import com.evernote.client.gtm.tests.SkittleExperimentGroups;
import com.evernote.help.Tutorial.StepAction;
import com.evernote.help.Tutorial.TutorialHandler;
import com.evernote.help.Tutorial.TutorialStep;
import com.evernote.messages.FLEFullscreenChooserActivity;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.ui.HomeActivity;
import com.evernote.util.AppServices;
import com.evernote.util.TabletDetector;
import logging.Logger2;
import com.evernote.engine.oem.JalriDex;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

/**
 * Tutorial Manager.
 *
 * Keeps the available tutorials, tracks the one in progress and hands its steps to the
 * currently attached tutorial handlers.
 */
public enum TutorialManager implements Tutorial.TutorialHandler {
    /**
     * Single enum constant, so the JVM creates exactly one manager, lazily and thread-safely, the
     * first time the class is used. The constructor's receiver registration and tutorial loading
     * therefore run once per process.
     */
    INSTANCE;

    protected static final Logger2 LOGGER = Logger2.forClass(TutorialManager.class);
    public static final boolean DEBUG = false;

    /**
     * The ordinal of each id is what saveInstanceIfNeeded stores and fromOrdinal reads back.
     * Reordering or inserting constants changes which tutorial a saved state restores.
     */
    public enum TutorialId {
        SWITCH_ACCOUNTS_TUTORIAL("TUTORIAL_SWITCH_ACCOUNTS"),
        FIRST_LAUNCH_SKITTLE("TutorialFirstLaunchStateSkittle"),
        IntroduceSkittlesTablet("TUTORIAL_STATE_INTRO_SKITTLE_TABLET"),
        OpenSkittles("TutorialExistingSkittleState"),
        LongPressSkittles("TUTORIAL_STATE_LONG_PRESS_SKITTLE"),
        CreateNotebooks("TutorialCreateNotebooksState"),
        CreateTodoList("TutorialTodoListState"),
        CreateSnapshot("TutorialSnapshotState"),
        MessagingInvitedNewUser("TUTORIAL_STATE_MSG_OB_JUMP"),
        ShowNewTextNote("TUTORIAL_PHONE_NEW_TEXT_NOTE"),
        ShowNewCameraNote("TUTORIAL_PHONE_NEW_CAMERA_NOTE"),
        ChecklistFromNotification("TUTORIAL_CHECKLIST_FROM_NOTI"),
        ReminderFromNotification("TUTORIAL_REMINDER_FROM_NOTI");

        String mPrefKey;

        TutorialId(String prefKey) {
            mPrefKey = prefKey;
        }

        /**
         * Returns null for any ordinal outside 0..length-1, including the -1 default used when
         * nothing was saved. Callers must check for null.
         */
        public static TutorialId fromOrdinal(int ordinal) {
            TutorialId[] ids = values();
            if (ids != null && ordinal >= 0 && ordinal < ids.length) {
                return ids[ordinal];
            } else {
                return null;
            }
        }

        public String getPrefKey() {
            return mPrefKey;
        }
    }

    /**
     * Keyed by each TutorialId
     */
    private Map<TutorialId, Tutorial> mTutorials;

    /**
     * There might be extra data for each TutorialId
     */
    private Map<TutorialId, Intent> mTutorialIntentExtras = new HashMap<TutorialId, Intent>();

    /**
     * There can only be one tutorial in progress at a time
     */
    protected Tutorial mCurrentTutorial;

    /**
     * The list of the currently active TutorialHandlers
     */
    private List<TutorialHandler> mCurrentHandlers = new Stack<TutorialHandler>();

    /**
     * Rebuilds the tutorial map from scratch. Any progress held in the old Tutorial objects is
     * lost. When tutorials are disabled, the map is left empty rather than null, so getTutorials
     * does not reload it, and every lookup returns null.
     */
    private void loadTutorials() {
        // first check if is it possible to disable or enable the tutorial entirely from the settings
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("loadTutorials - isTutorialDisabled() returned true; aborting", null);
            }
            mTutorials = new HashMap<TutorialId, Tutorial>();
            mCurrentTutorial = null;
            return;
        }

        // EnumMap keeps the entries in TutorialId declaration order. An id that is never put here,
        // such as LongPressSkittles, makes getTutorial return null.
        EnumMap<TutorialId, Tutorial> tutorials = new EnumMap<>(TutorialId.class);

        final Tutorial flTutorial;
        // Both branches create the FIRST_LAUNCH_SKITTLE tutorial. Only experiment group A gets the
        // full six-step walkthrough; every other group gets just the plus-button step.
        if (TestGroups.getEnabledTestGroupNonNull(GtmExperiment.SKITTLE_EXPERIMENT_GROUPS)
                == SkittleExperimentGroups.SkittleGroup.A_SKITTLE_FLE) {
            flTutorial = new Tutorial(TutorialId.FIRST_LAUNCH_SKITTLE);
            flTutorial.addStep(TutorialStep.SKITTLE_CLICK_PLUS);
            flTutorial.addStep(TutorialStep.SKITTLE_CLICK_TEXT_NOTE);
            flTutorial.addStep(TutorialStep.SKITTLE_CLICK_CAMERA);
            flTutorial.addStep(TutorialStep.SKITTLE_CLICK_REMINDER);
            flTutorial.addStep(TutorialStep.SKITTLE_CLICK_HANDWRITING);
            flTutorial.addStep(TutorialStep.SKITTLE_SUCCESS);
        } else {
            flTutorial = new Tutorial(TutorialId.FIRST_LAUNCH_SKITTLE);
            flTutorial.addStep(TutorialStep.SKITTLE_CLICK_PLUS);
        }

        tutorials.put(TutorialId.FIRST_LAUNCH_SKITTLE, flTutorial);

        Tutorial introduceSkittlesOnTablet = new Tutorial(TutorialId.IntroduceSkittlesTablet);
        introduceSkittlesOnTablet.addStep(TutorialStep.SHOW_SKITTLES_TABLET_TIP);
        tutorials.put(TutorialId.IntroduceSkittlesTablet, introduceSkittlesOnTablet);

        // This is the tutorial for opening the skittles
        Tutorial openSkittles = new Tutorial(TutorialId.OpenSkittles);
        openSkittles.addStep(TutorialStep.OPEN_SKITTLE);
        tutorials.put(TutorialId.OpenSkittles, openSkittles);

        // Create the new notebook
        Tutorial createNotebooks = new Tutorial(TutorialId.CreateNotebooks);
        createNotebooks.addStep(TutorialStep.CREATE_NOTEBOOKS);
        tutorials.put(TutorialId.CreateNotebooks, createNotebooks);

        Tutorial createTodoList = new Tutorial(TutorialId.CreateTodoList);
        createTodoList.addStep(TutorialStep.CREATE_LIST_FOR_TOMORROW);
        createTodoList.addStep(TutorialStep.CREATE_TODO_LIST);
        createTodoList.addStep(TutorialStep.WAIT_FOR_TODO_ENTER);
        createTodoList.addStep(TutorialStep.ACCESS_ANYWHERE);
        tutorials.put(TutorialId.CreateTodoList, createTodoList);

        // CreateSnapshot is registered only on devices that support it, so lookups for that id can
        // return null.
        if (AppServices.features().hasCamera(Evernote.getAppContext())) {
            Tutorial createSnapshot = new Tutorial(TutorialId.CreateSnapshot);
            createSnapshot.addStep(TutorialStep.LAUNCH_MULTISHOT_AND_WAIT);
            createSnapshot.addStep(TutorialStep.DOCUMENT_SAVED);
            tutorials.put(TutorialId.CreateSnapshot, createSnapshot);
        }

        Tutorial messagingNewUserInvited = new Tutorial(TutorialId.MessagingInvitedNewUser);
        messagingNewUserInvited.addStep(TutorialStep.MSG_OB_START_NEW_USER_CARDS);
        messagingNewUserInvited.addStep(TutorialStep.MSG_OB_TO_THREAD);
        tutorials.put(TutorialId.MessagingInvitedNewUser, messagingNewUserInvited);

        Tutorial showNewTextNote = new Tutorial(TutorialId.ShowNewTextNote);
        showNewTextNote.addStep(TutorialStep.OPEN_SKITTLE);
        showNewTextNote.addStep(TutorialStep.SHOW_NEW_TEXT_NOTE);
        tutorials.put(TutorialId.ShowNewTextNote, showNewTextNote);

        Tutorial showNewCameraNote = new Tutorial(TutorialId.ShowNewCameraNote);
        showNewCameraNote.addStep(TutorialStep.OPEN_SKITTLE);
        showNewCameraNote.addStep(TutorialStep.SHOW_NEW_CAMERA_NOTE);
        tutorials.put(TutorialId.ShowNewCameraNote, showNewCameraNote);

        Tutorial dismissibleChecklistTutorial = new Tutorial(TutorialId.ChecklistFromNotification);
        dismissibleChecklistTutorial.addStep(TutorialStep.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE);
        dismissibleChecklistTutorial.addStep(TutorialStep.CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING);
        dismissibleChecklistTutorial.addStep(TutorialStep.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX);
        dismissibleChecklistTutorial.addStep(TutorialStep.CHECKLIST_STEP_4_SUCCESS_DIALOG);
        tutorials.put(TutorialId.ChecklistFromNotification, dismissibleChecklistTutorial);

        Tutorial reminderFromNottificationTutorial = new Tutorial(TutorialId.ReminderFromNotification);
        reminderFromNottificationTutorial.addStep(TutorialStep.REMINDER_STEP_1_HIGHLIGHT_SKITTLE);
        tutorials.put(TutorialId.ReminderFromNotification, reminderFromNottificationTutorial);

        Tutorial switchAccountsTutorial = new Tutorial(TutorialId.SWITCH_ACCOUNTS_TUTORIAL);
        switchAccountsTutorial.addStep(TutorialStep.SWITCH_ACCOUNTS_TIP);
        tutorials.put(TutorialId.SWITCH_ACCOUNTS_TUTORIAL, switchAccountsTutorial);

        mTutorials = tutorials;
    }

    /**
     * Runs once, when INSTANCE is first touched. The receiver is registered on the application
     * context and is never unregistered, so it lives as long as the process.
     */
    TutorialManager() {
        IntentFilter completeFilter = new IntentFilter();
        completeFilter.addAction("com.evernote.help.TUTORIAL_STEP_COMPLETE");
        completeFilter.addAction("com.evernote.help.TUTORIAL_STEP_GO_BACK");
        completeFilter.addAction("com.evernote.help.TUTORIAL_STEP_FAILURE");
        Evernote.getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // Broadcasts with no action are ignored.
                if (action == null) {
                    LOGGER.error("Action is null", null);
                    return;
                }
                // Broadcasts that arrive while no tutorial is active are dropped.
                if (mCurrentTutorial == null) {
                    return;
                }
                // Missing extra defaults to step id 0.
                final int stepId = intent.getIntExtra("TUTORIAL_STEP_ID", 0);

                // The action string is first mapped to a code and the code is dispatched
                // afterwards. An action outside the three filtered ones keeps -1 and does nothing.
                int actionToDispatch = -1;
                switch (action) {
                    case "com.evernote.help.TUTORIAL_STEP_COMPLETE":
                        actionToDispatch = 0;
                        break;
                    case "com.evernote.help.TUTORIAL_STEP_FAILURE":
                        actionToDispatch = 1;
                        break;
                    case "com.evernote.help.TUTORIAL_STEP_GO_BACK":
                        actionToDispatch = 2;
                        break;
                }

                switch (actionToDispatch) {
                    case 0:
                        mCurrentTutorial.onStepCompleted(stepId);
                        break;
                    case 1:
                        mCurrentTutorial.onStepFailed(stepId);
                        break;
                    case 2:
                        mCurrentTutorial.onStepGoBack(stepId);
                        break;
                }
            }
        }, completeFilter);

        loadTutorials();
    }

    /**
     * Blocks the existing-user tutorial card and marks the notebook and web clipper cards as not
     * yet shown. Tablets get the tablet variant of the notebook card. The state changes take
     * effect together at commit().
     */
    protected void enableNewUserCards() {
        MessageManager mm = MessageManager.getInstance();
        mm.setCardState(MessageCard2.CardId.WC_TUTORIAL_EXISTING, MessageCard2.CardState.BLOCKED, false);

        if (TabletDetector.isTablet()) {
            mm.setCardState(MessageCard2.CardType.TUTORIAL_USE_NOTEBOOKS_TABLET, MessageCard2.CardState.NOT_SHOWN, false);
        } else {
            mm.setCardState(MessageCard2.CardType.TUTORIAL_USE_NOTEBOOKS, MessageCard2.CardState.NOT_SHOWN, false);
        }

        mm.setCardState(MessageCard2.CardType.TUTORIAL_WEB_CLIPPER, MessageCard2.CardState.NOT_SHOWN, false);
        mm.saveStates();
    }

    public synchronized Tutorial getCurrentTutorial() {
        return mCurrentTutorial;
    }

    public synchronized TutorialStep getCurrentTutorialStep() {
        if (mCurrentTutorial == null) {
            return null;
        } else {
            return mCurrentTutorial.getCurrentStep();
        }
    }

    public synchronized Tutorial.StepAction getCurrentTutorialStepImpl() {
        if (mCurrentTutorial == null) {
            return null;
        } else {
            return mCurrentTutorial.getCurrentStepAction();
        }
    }

    /**
     * Null for ids that were never loaded, and for every id while tutorials are disabled.
     */
    @Nullable
    public Tutorial getTutorial(TutorialId id) {
        return getTutorials().get(id);
    }

    /**
     * Loads the tutorials lazily if the map is still null. Unlike startTutorial(Account,
     * TutorialId), which reads mTutorials directly, this path always loads first.
     */
    public synchronized Map<TutorialId, Tutorial> getTutorials() {
        if (mTutorials == null) {
            loadTutorials();
        }
        return mTutorials;
    }

    /**
     * Not synchronized. It reads mCurrentTutorial three times, so another thread can change the
     * field between those reads.
     */
    public boolean isInTutorial() {
        return mCurrentTutorial != null && mCurrentTutorial.hasStarted() && !mCurrentTutorial.isFinished();
    }

    /**
     * Tutorials are disabled when the first-launch test override is on but its option is off, or
     * when native onboarding is blocked. The null checks on LOGGER guard calls that can run during
     * static initialization, before LOGGER is assigned.
     */
    public synchronized boolean isTutorialDisabled() {
        // first check if is it possible to disable or enable the tutorial entirely from the settings
        if (AppServices.features().isTestOptionsEnabled()
                && !PreferenceRegistry.TestOptions.FIRST_LAUNCH_TUTORIAL_ENABLED.value()) {
            if (LOGGER != null) {
                LOGGER.debug("isTutorialDisabled - FIRST_LAUNCH_TUTORIAL_ENABLED test option is true; returning true", null);
            }
            return true;
        }

        if (JalriDex.getInstance().isNativePromoBlocked()) {
            if (LOGGER != null) {
                LOGGER.debug("isTutorialDisabled - blockNativeOnboarding() is true; returning true",
                        null);
            }
            return true;
        }

        if (LOGGER != null) {
            LOGGER.debug("isTutorialDisabled - returning false", null);
        }
        return false;
    }

    protected void launchActivity(Class<? extends Activity> intended) {
        launchActivity(intended, null);
    }

    /**
     * The first attached handler that is an Activity launches the screen from its own context. In
     * that path, the stored intent extras for tutorialId are ignored.
     */
    protected void launchActivity(Class<? extends Activity> intended, TutorialId tutorialId) {
        // first try to start it from a handler that is an activity
        for (TutorialHandler handler : mCurrentHandlers) {
            if (handler instanceof Activity) {
                ((Activity) handler).startActivity(new Intent((Activity) handler, intended));
                return;
            }
        }

        Context context = Evernote.getAppContext();
        Intent intent = new Intent(context, intended);

        if (tutorialId != null) {
            // A stored intent replaces the freshly built one entirely, including its target class.
            Intent intentFromMap = mTutorialIntentExtras.get(tutorialId);
            if (intentFromMap != null) {
                LOGGER.debug("launchActivity - passing an intent for call from tutorialId = " + tutorialId.name(), null);
                intent = intentFromMap;
            }
        }

        // Starting an activity from the application context requires NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * We have to perform several steps in order to finish loading a TutorialStep. <br/><br/>
     *
     * <ul>
     *     <li>(A) If one of the current handlers is of the TutorialStep's handler class, we should: a) retrieve that handler, b) pass it onwards to the following method (LOAD STEP TYPE II), and c) set the mask visibility in that handler</li>
     *     <li>(B) Otherwise, we call the following method, loadTutorialStep (LOAD STEP TYPE III), and pass in a null bundle</li>
     * </ul>
     */
    public synchronized StepAction loadStep(TutorialStep tutorialStep) {

        // (A) Retrieve tutorial handlers if tutorial step requires it
        for (TutorialHandler currentHandler : mCurrentHandlers) {
            // Only the first attached handler matching the step's handler class is used. Steps
            // without a handler class skip to the manager itself.
            if ((tutorialStep.getHandlerClass() != null) && tutorialStep.getHandlerClass().isInstance(currentHandler)) {
                return loadStep(currentHandler, tutorialStep);
            }
        }

        // (B)
        return loadTutorialStep(tutorialStep, null);
    }

    @Override
    public Tutorial.StepAction loadTutorialStep(final TutorialStep tutorialStep, Bundle args) {
        // The manager handles only these three steps itself. Every other step yields null.
        switch (tutorialStep) {
            case MSG_OB_START_NEW_USER_CARDS:
                return new StepAction(tutorialStep) {
                    @Override
                    public void execute() {
                        enableNewUserCards();
                        finishStep();
                    }
                };
            case LAUNCH_MAIN_SCREEN:
                return new StepAction(tutorialStep) {
                    @Override
                    public void execute() {
                        launchActivity(HomeActivity.class);
                        finishStep();
                    }
                };
            case WELCOME_FLE_GREEN_OVERLAY:
                return new StepAction(tutorialStep, null, null) {
                    @Override
                    public void execute() {
                        launchActivity(FLEFullscreenChooserActivity.class);
                        finishStep();
                    }
                };
        }
        return null;
    }

    @Override
    public void setMaskVisibility(boolean visible) {
        // do nothing
    }

    /**
     * The tutorial argument is ignored. Completion always clears the current tutorial and hides
     * every attached handler's mask.
     */
    public synchronized void notifyComplete(Tutorial tutorial) {
        mCurrentTutorial = null;

        for (TutorialHandler handler : mCurrentHandlers) {
            handler.setMaskVisibility(false);
            handler.onTutorialHidden();
        }
    }

    /**
     * Order matters here. loadTutorials may already have cleared mCurrentTutorial, and this call
     * ensures it is cleared even when the tutorials are enabled.
     */
    public void reloadTutorials() {
        loadTutorials();
        mCurrentTutorial = null;
    }

    /**
     * <ul>
     *     <li>If we are in the middle of the saved tutorial, the handler is attached to it again.</li>
     *     <li>Otherwise, the saved tutorial is started at the saved step.</li>
     * </ul>
     */
    public void restoreSavedInstanceIfNeeded(Account account, TutorialHandler handler, Bundle savedInstanceState) {
        // -1 means the key was not saved. Stored values are enum ordinals written by
        // saveInstanceIfNeeded.
        final int tutorialStepId = savedInstanceState.getInt("SI_TUTORIAL_STEP", -1);
        final int tutorialId = savedInstanceState.getInt("SI_TUTORIAL_ID", -1);

        // (1) Presumably no tutorial id or step id has been saved
        if (tutorialId == -1 || tutorialStepId == -1) {
            return;
        }

        // (2) retrieve the tutorial identified by the restored tutorial id
        TutorialId id = TutorialId.fromOrdinal(tutorialId);
        if (id == null) {
            LOGGER.warn("restoreSavedInstanceState() - invalid tutorial id=" + tutorialId, null);
            return;
        }

        final Tutorial restoredTutorial = getTutorial(id);
        if (restoredTutorial == null) {
            return;
        }

        // (3) restore step if we can
        if (isInTutorial()) {
            // When a tutorial is running, the saved step is not used. The handler is only
            // reattached, and only if it can handle the step currently in progress.
            final Tutorial currentTutorial = getCurrentTutorial();

            // if the restored tutorial is not the same as the current tutorial, return
            if (!restoredTutorial.equals(currentTutorial)) {
                return;
            }

            final TutorialStep currentStep = currentTutorial.getCurrentStep();

            // if the current restored step is invalid
            if (currentStep == null || currentStep.getHandlerClass() == null
                    || !currentStep.getHandlerClass().isInstance(handler)) {
                return;
            }

            currentTutorial.startWithHandler(handler);
        } else {
            // The restart happens only if the saved step exists in this tutorial and the given
            // handler can handle it.
            final TutorialStep step = restoredTutorial.getStepById(tutorialStepId);

            // if the restored step is invalid
            if (step == null || step.getHandlerClass() == null
                    || !step.getHandlerClass().isInstance(handler)) {
                return;
            }
            startTutorialAtStep(account, restoredTutorial, restoredTutorial.getStepById(tutorialStepId));
        }
    }

    /**
     * Stores the current tutorial and its step if the given handler handles the current step.
     */
    public void saveInstanceIfNeeded(TutorialHandler handler, Bundle outState) {
        // State is written only by the handler that owns the current step. Otherwise outState is
        // left untouched, and restore later sees -1.
        if (isInTutorial()) {
            final TutorialStep currentStep = getCurrentTutorial().getCurrentStep();
            if (currentStep != null && currentStep.getHandlerClass() != null
                    && currentStep.getHandlerClass().isInstance(handler)) {
                outState.putInt("SI_TUTORIAL_ID", getCurrentTutorial().getTutorialId().ordinal());
                outState.putInt("SI_TUTORIAL_STEP", currentStep.ordinal());
            }
        }
    }

    public synchronized void saveTutorialState() {
        if (mCurrentTutorial != null) {
            mCurrentTutorial.saveState();
        }
    }

    public boolean shouldShowFirstLaunch() {
        // first check if is it possible to disable or enable the tutorial entirely from the settings
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("shouldShowFirstLaunch - isTutorialDisabled() returned true; aborting", null);
            }
            return false;
        }
        // Only accounts created within the last 7 days qualify, for example up to 604,800,000 ms
        // ago. This line assumes there is an active account with a user.
        long diff = System.currentTimeMillis() - AppServices.accountManager().getAccount().info().getAccountCreatedDate();
        if (diff > TimeUnit.DAYS.toMillis(7)) {
            if (DEBUG) {
                LOGGER.warn("shouldShowFirstLaunch - is not new user, i.e. such which was created during a week; aborting", null);
            }
            return false;
        }
        // The tutorial is shown only until the FIRST_LAUNCH_SHOWN preference becomes true.
        final boolean state = PreferenceRegistry.FIRST_LAUNCH_SHOWN.value();
        return !state;
    }

    /**
     * first check if is it possible to disable or enable the tutorial entirely from the settings
     *
     * If enabled, returns true when the showFirstReminderExperimentAtXNotes pref is set, its value
     * is not above the cached note count, and the FirstNoteReminderTest allows showing the message.
     **/
    public boolean shouldShowFirstReminder(int cachedNoteCount) {
        boolean isShowFirstReminderFromNotification = false;

        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("shouldShowFirstReminder - isTutorialDisabled() returned true; aborting", null);
            }
            return false;
        } else if (PreferenceRegistry.SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES.isSet()
                && ((PreferenceRegistry.SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES.value() <= cachedNoteCount)
                && FirstNoteReminderTest.showMessage())) {

            isShowFirstReminderFromNotification = true;
        }

        return isShowFirstReminderFromNotification;
    }

    public synchronized void startTutorial(Account account, TutorialId tId) {
        // first check if is it possible to disable or enable the tutorial entirely from the settings
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("startTutorial - isTutorialDisabled() returned true; aborting", null);
            }
            return;
        }

        // Reads mTutorials without loading it, so this depends on the constructor already having
        // called loadTutorials. An unregistered id is ignored.
        Tutorial tutorial = mTutorials.get(tId);
        if (tutorial == null) {
            return;
        }
        startTutorial(account, tutorial);
    }

    public synchronized void startTutorialAtNextStep(Account account, Tutorial tutorial) {
        TutorialStep nextStep = tutorial.getNextStep();

        // A tutorial with no remaining step is finished instead of being started.
        if (nextStep != null) {
            startTutorialAtStep(account, tutorial, nextStep);
        } else {
            // if there is no next step to begin the tutorial on, then finish the tutorial
            tutorial.complete();
        }
    }

    public synchronized void startTutorialAtStep(Account account, Tutorial tutorial, TutorialStep step) {
        mCurrentTutorial = tutorial;
        mCurrentTutorial.startFrom(account, step);
    }

    /**
     * Fetches the Tutorial from the tutorials map. If shouldStart, then the tutorial is started
     * and the method returns true. Otherwise, it returns false.
     */
    public synchronized boolean startTutorialIfNeeded(Account account, TutorialId tId) {
        // first check if is it possible to disable or enable the tutorial entirely from the settings
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("startTutorialIfNeeded - isTutorialDisabled() returned true; aborting", null);
            }
            return false;
        }

        Tutorial tutorial = getTutorial(tId);
        // Starts the tutorial only if it exists and reports that it should start.
        if (tutorial != null && tutorial.shouldStart()) {
            startTutorial(account, tutorial);
            return true;
        }

        return false;
    }

    public synchronized void startTutorialWithIntentExtra(Account account, TutorialId tId, Intent extraData) {
        if (extraData != null && tId != null) {
            LOGGER.debug("startTutorialWithIntentExtra - putting intent in map for tutorialId = " + tId.name(), null);
            // The extras are kept per id and stay in the map after use. A later launchActivity for
            // the same id reuses them.
            mTutorialIntentExtras.put(tId, extraData);
        }

        startTutorial(account, tId);
    }

    /**
     * We add this handler to our list of attached handlers (mCurrentHandlers) and, if there is an active
     * tutorial going on, call its «onHandlerStarted()» callback method.
     */
    public synchronized void tutorialHandlerStarted(TutorialHandler handler) {
        // first check if is it possible to disable or enable the tutorial entirely from the settings
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("tutorialHandlerStarted - isTutorialDisabled() returned true; aborting", null);
            }
            return;
        }

        LOGGER.debug("tutorialHandlerStarted: " + handler, null);
        mCurrentHandlers.add(handler);

        // Lets the running tutorial react to a handler that has just become available, for example
        // to load its current step.
        if (mCurrentTutorial != null) {
            mCurrentTutorial.startCurrentStepIfNeeded();
        }
    }

    public synchronized void tutorialHandlerStopped(TutorialHandler handler) {
        LOGGER.debug("tutorialHandlerStopped: " + handler, null);

        // The handler's mask is always hidden on detach, even when the handler was never added
        // because tutorials were disabled.
        mCurrentHandlers.remove(handler);
        handler.setMaskVisibility(false);
    }

    public synchronized void startTutorialAtStep(Account account, Tutorial tutorial, int stepNo) {
        mCurrentTutorial = tutorial;
        mCurrentTutorial.startAt(account, stepNo);
    }

    public synchronized StepAction loadStep(Tutorial.TutorialHandler handler, TutorialStep step) {
        return loadStep(handler, step, null);
    }

    /**
     * <ul>
     *     <li>If the tutorial handler cannot handle this particular tutorial step, the «action» variable stays a null pointer and the mask is left as is.</li>
     *     <li>Else, the handler's mask visibility is set as the step requires</li>
     * </ul>
     */
    public synchronized StepAction loadStep(TutorialHandler handler, TutorialStep step, Bundle args) {
        LOGGER.debug("loadStep: " + step.name(), null);
        final StepAction action = handler.loadTutorialStep(step, args);
        // The mask is changed only when the handler actually supplies an action for the step.
        if (action != null) {
            handler.setMaskVisibility(step.hasMask());
        }

        return action;
    }

    public synchronized void startTutorial(Account account, Tutorial tutorial) {
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("startTutorial - isTutorialDisabled() returned true; aborting", null);
            }
            return;
        }

        LOGGER.info("startTutorial t: " + tutorial, null);

        // Replaces any tutorial already in progress without finishing it.
        mCurrentTutorial = tutorial;
        mCurrentTutorial.start(account);
    }
}
