/*
 * Decides whether the app-rating message card may be enabled. The check first requires the
 * ELIGIBLE group of the APP_RATER_TEST experiment and a non-null account info. After that, six
 * usage and timing conditions must all hold: time since the current version was installed, recent
 * sessions, account age, note count, and when the card was last shown. Devices outside the
 * experiment fall back to NOT_ELIGIBLE. Clearing test state zeroes the stored time of the
 * overall-rating card and resets the message manager.
 */
package com.evernote.client.gtm.tests;

import android.content.Context;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.util.TimeUtils;

import logging.Logger2;

public class AppRaterTest extends BaseGroupTest<AppRaterTest.AppRaterGroup> {

    protected static final Logger2 LOGGER = new Logger2("AppRaterTest", null);
    /**
     * True in non-public builds; it gates only the debug logging below.
     */
    private static final boolean DEBUG = !Evernote.isPublicBuild();


    public AppRaterTest() {
        super(GtmExperiment.APP_RATER_TEST, AppRaterGroup.class);
    }


    /**
     * The cast assumes the group registered for APP_RATER_TEST is an AppRaterGroup.
     */
    private static AppRaterGroup getAppRaterEnabledTestGroup() {
        return (AppRaterGroup) TestGroups.getEnabledTestGroupNonNull(GtmExperiment.APP_RATER_TEST);
    }


    public static boolean shouldEnableAppRaterMessage(Context context, Account account, MessageCard2.CardStatus cardStatus) {

        // Calling equals on the ELIGIBLE constant keeps this false rather than throwing if the
        // group lookup yields null.
        boolean isAppRaterExperimentEnabled =
                AppRaterGroup.ELIGIBLE.equals(getAppRaterEnabledTestGroup());

        if (!isAppRaterExperimentEnabled) {
            if (DEBUG) {
                LOGGER.debug("shouldEnableAppRaterMessage - not in ELIGIBLE group; returning false", null);
            }
            return false;
        }

        AccountInfo2 accountInfo = account.getAccountInfo();
        if (accountInfo == null) {
            LOGGER.warn("shouldEnableAppRaterMessage - accountInfo is null; returning false", null);
            return false;
        }

        // A missing preference reads as 0, which makes the install age count from the epoch and
        // easily pass the 7-day check.
        long lastInstallTime = AppPreferences.getAppPreferences(context).getLong(
                "LAST_VERSION_INSTALL_TIME", 0L);
        long lastShownAppRaterTime = MessageManager.getInstance().getTime(cardStatus);
        long currentTime = System.currentTimeMillis();
        long daysSinceInstall = TimeUtils.millisToDays(currentTime - lastInstallTime);
        // The boundary is inclusive: an install exactly 7 days ago passes.
        boolean startedUsingAppVersionMoreThan7DaysAgo = daysSinceInstall >= 7;
        // Three or more sessions pass, despite the variable name.
        boolean moreThan3SessionInLastWeek = account.getRateLimiter()
                .countSessionsInDays(7) >= 3;
        long daysSinceLogin = TimeUtils.millisToDays(currentTime - accountInfo.getLoginDate());
        boolean moreThan30DaysSinceLogin = daysSinceLogin > 30;
        boolean hasMoreThan10Notes = accountInfo.getNoteCount() > 10;
        // Equal timestamps count as not yet shown; a card never shown (time 0) passes whenever the
        // install time is 0 or later.
        boolean hasNotBeenShownMessageForThisVersion = (lastShownAppRaterTime <= lastInstallTime);
        long daysSinceShown = TimeUtils.millisToDays(currentTime - lastShownAppRaterTime);
        // Strictly more than 180 days. For example, a card shown 100 days ago fails here even if
        // that was before the current install.
        boolean moreThan180DaysSinceShown = daysSinceShown > 180;

        // All six conditions must hold, so failing any one of them keeps the card off.
        boolean shouldEnable = startedUsingAppVersionMoreThan7DaysAgo &&
                moreThan3SessionInLastWeek &&
                moreThan30DaysSinceLogin &&
                hasMoreThan10Notes &&
                hasNotBeenShownMessageForThisVersion &&
                moreThan180DaysSinceShown;

        // These log lines query the clock, session count, and card time again instead of reusing
        // the locals, so the logged numbers can differ slightly from the ones that were used.
        if (DEBUG) {
            LOGGER.debug("shouldEnableAppRaterMessage - TimeUtils.millisToDays(System.currentTimeMillis() - lastVersionInstallTime) = "
                    + TimeUtils.millisToDays((System.currentTimeMillis() - lastInstallTime)), null);
            LOGGER.debug("shouldEnableAppRaterMessage - startedUsingAppVersionMoreThan7DaysAgo = " + startedUsingAppVersionMoreThan7DaysAgo, null);

            LOGGER.debug("shouldEnableAppRaterMessage - SessionTracker.getInstance().countSessionsInDays(7) = "
                    + account.getRateLimiter().countSessionsInDays(7), null);
            LOGGER.debug("shouldEnableAppRaterMessage - moreThan3SessionInLastWeek = " + moreThan3SessionInLastWeek, null);

            LOGGER.debug("shouldEnableAppRaterMessage - TimeUtils.millisToDays(System.currentTimeMillis() - accountInfo.getLoginDate()) = "
                    + TimeUtils.millisToDays((System.currentTimeMillis() - accountInfo.getLoginDate())), null);
            LOGGER.debug("shouldEnableAppRaterMessage - moreThan30DaysSinceLogin = " + moreThan30DaysSinceLogin, null);

            LOGGER.debug("shouldEnableAppRaterMessage - accountInfo.getNoteCount() = " + accountInfo.getNoteCount(), null);
            LOGGER.debug("shouldEnableAppRaterMessage - hasMoreThan10Notes = " + hasMoreThan10Notes, null);

            LOGGER.debug("shouldEnableAppRaterMessage - MessageManager.getInstance().getTime(appRaterMessage) = "
                    + MessageManager.getInstance().getTime(cardStatus), null);
            LOGGER.debug("shouldEnableAppRaterMessage - hasNotBeenShownMessageForThisVersion = " + hasNotBeenShownMessageForThisVersion, null);

            LOGGER.debug("shouldEnableAppRaterMessage - shouldEnable = " + shouldEnable, null);
        }

        return shouldEnable;
    }


    @Override
    public AppRaterTest.AppRaterGroup getDefaultGroup() {
        return AppRaterGroup.NOT_ELIGIBLE;
    }


    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }


    /**
     * Always resets the RATE_OVERALL card time, whatever cardStatus the check above was given, and
     * returns true.
     */
    @Override
    public boolean clearTestState() {
        MessageManager.getInstance().setTime(MessageCard2.CardType.RATE_OVERALL, 0L);
        MessageManager.getInstance().reset(true, false);
        return true;
    }


    public enum AppRaterGroup implements ExperimentGroup {
        NOT_ELIGIBLE("A_off"),
        ELIGIBLE("B_on");

        public String mGroupName;


        AppRaterGroup(String groupName) {
            mGroupName = groupName;
        }


        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
