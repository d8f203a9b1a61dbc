package com.evernote.messages;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.help.TutorialManager;
import com.evernote.util.Global;

import logging.Logger2;

/**
 * Helper class that keeps the pending delay for, and starts, the First Launch Experience.
 */
public class FirstLaunchTutorialHelper {

    protected static final Logger2 LOG = Logger2.forClass(FirstLaunchTutorialHelper.class);

    public static final int NO_FLAG = 0;

    /**
     * Each step carries a label string returned by getLabel(); the constant name and the label
     * differ, so callers that log or match steps go by the label.
     */
    public enum TutorialStep {
            SKITTLE_INTRODUCTION_SHOWN("main_screen_shown")
            , TUTORIAL_1_SHOWN("text_shown")
            , TUTORIAL_1_CANCELED("text_canceled")
            , TUTORIAL_1_STARTED("text_started")
            , TUTORIAL_2_SHOWN("camera_shown")
            , TUTORIAL_2_STARTED("camera_started")
            , TUTORIAL_2_SKIPPED("camera_skipped")
            , TUTORIAL_3_SHOWN("handwriting_shown")
            , TUTORIAL_3_STARTED("handwriting_started")
            , TUTORIAL_3_SKIPPED("handwriting_skipped")
            , COMPLETED("completed");

        private final String mAction;

        TutorialStep(@NonNull String action) {
            mAction = action;
        }

        @NonNull
        public String getLabel() {
            return mAction;
        }
    }

    /**
     * Set to 500 by startFirstLaunchTutorial and read or cleared by takePendingDelay; it is a
     * plain static field with no synchronization.
     */
    private static long pendingDelay;

    /**
     * Returns the pending delay and, if allowed, clears it.
     *
     * @param allowOneShot iff false, leave the pending delay pending
     * @return the current pending delay
     */
    public static long takePendingDelay(boolean allowOneShot) {
        // The value is read before any clearing, so a one-shot caller still receives the delay
        // that was pending.
        long result = pendingDelay;
        if (allowOneShot) {
            pendingDelay = 0;
        }
        return result;
    }

    /**
     * Starts the First Launch Experience, unless there are multiple accounts.
     *
     * @param account The account to create the FLE for
     * @param startIntent Optional intent whose extras are passed to the tutorial
     */
    public static void startFirstLaunchTutorial(Account account, @Nullable Intent startIntent) {
        LOG.debug("startFirstLaunchTutorial(): startFirstLaunchTutorial", null);
        TutorialManager.TutorialId tutorialId = TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE;

        // The delay is set before the account check, so it stays pending even when the tutorial is
        // not started for multiple accounts.
        pendingDelay = 500;

        if (Global.accountManager().hasMultipleAccounts()) {
            LOG.debug("startFirstLaunchTutorial(): has multiple accounts, don't startFirstLaunchTutorial", null);
        } else {
            if (startIntent != null) {
                TutorialManager.INSTANCE.startTutorialWithIntentExtra(account, tutorialId, startIntent);
            } else {
                TutorialManager.INSTANCE.startTutorial(account, tutorialId);
            }
            // The shown flag is set only on the branch that actually starts the tutorial.
            PreferenceRegistry.skittleFleShown.set(Boolean.TRUE);
        }
    }
}
