/*
 * Decides whether to show a notification to a user who has not launched the app for at least two
 * days. It returns true only on a weekday between 7 and 11 o'clock local time, and only for a user
 * who has a registration app version, is not isBob, has the notification enabled and has not
 * already been sent one. Debug and internal builds can force a test notification with a marker
 * file, and can shorten the threshold to one hour through a test preference.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.util.Global2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TimeUtils;

import app.props.BuildProperties;
import logging.Logger2;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class InactivityNotifier {
    protected static final Logger2 logger = Logger2.of(InactivityNotifier.class);

    /**
     * Only debug and internal builds look for a file named testInactive under the storage root;
     * any error while checking is logged and counts as no flag.
     */
    private static boolean isTestInactiveFlagSet() {
        boolean testInactive = false;
        if (Global2.features().isDebugBuild()
                || Global2.features().isInternalBuild()) {
            try {
                testInactive = new File(Global2.file().getStorageRoot() + "/testInactive").exists();
            } catch (Exception e) {
                logger.error("InactivityReceiver:error in reading devbuild time", e);
            }
        }
        return testInactive;
    }

    /**
     * The checks run in order and the first one that fails returns false; any exception is logged
     * and also yields false, so callers never see one thrown.
     */
    static boolean shouldSendInactiveNotification(final Context context, final Account account) {
        try {
            if (account.info().isBob()) {
                logger.debug("User is BoB, skipping inactive notification", null);
                return false;
            }

            if (Global2.features().isInactiveNotificationDisabled(account)) {
                logger.debug("Skipping inactive notification", null);
                return false;
            }

            // The test path sends the notification at once and marks it sent, then carries on, so
            // this call returns false at the registration or already-sent check.
            if (isTestInactiveFlagSet()) {
                logger.info("InactivityReceiver:sendInactiveNotificationIfNeeded:testing generating notification for user", null);
                NotificationUtil.INSTANCE.notifyUserInactive(context, account);
                PreferenceRegistry.userInactiveNotificationSent.set(Boolean.TRUE);
                logger.info("InactivityReceiver:sendInactiveNotificationIfNeeded:testing notification sent", null);
            }

            // An empty registration app version means the user is not treated as new, so only new
            // users are ever notified.
            if (TextUtils.isEmpty(PreferenceRegistry.registrationAppVersion.value())) {
                logger.debug("not a new user, no registration app version", null);
                return false;
            }

            if (PreferenceRegistry.userInactiveNotificationSent.value()) {
                logger.debug("notification already sent", null);
                return false;
            }

            long now = System.currentTimeMillis();
            final PreferenceRegistry.TimestampPref lastLaunchTime = PreferenceRegistry.lastLaunchTime;
            // With no stored launch time, one is recorded first so that the subtraction below has
            // a stored value to read.
            if (!lastLaunchTime.isSet()) {
                Evernote.recordLaunchTime(context);
            }

            long inactivityDuration = now - lastLaunchTime.value();
            // For example, a last launch 3 days ago gives 259,200,000 ms, which meets the
            // 172,800,000 ms threshold, so the checks go on; a launch 1 day ago returns false.
            long thresholdMS = TimeUtils.daysToMillis(2);

            // internal builds can shorten the threshold for testing
            if (PreferenceRegistry.TestPrefs.syncInactivityThreshold.value()
                    && (Global2.features().isInternalBuild() || Global2.features().isDebugBuild())) {
                logger.debug("sendInactiveNotificationIfNeeded()::fake inactivity to 1 hr+++++++++++++++++", null);
                thresholdMS = TimeUtils.hoursToMillis(1);
            }

            if (inactivityDuration < thresholdMS) {
                logger.debug("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity is NOT less than 2 days", null);
                return false;
            }

            Calendar currentTime = Calendar.getInstance();
            currentTime.setTime(new Date());

            int day = currentTime.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
                logger.debug("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity occured on a weekend "
                        + currentTime.getTime(), null);
                return false;
            }

            int hour = currentTime.get(Calendar.HOUR_OF_DAY);
            // Hours 7 to 11 inclusive pass, so from 7:00 up to 11:59 in the device's default time
            // zone; 12:00 and later fall through to false.
            if (hour >= 7 && hour <= 11) {
                logger.info("InactivityReceiver:sendInactiveNotificationIfNeeded generating notification for user", null);
                return true;
            }

            logger.debug("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity occured on the wrong hour "
                    + currentTime.getTime(), null);
        } catch (Exception e) {
            logger.error("Error in InactivityReceiver:", e);

        }
        return false;
    }

}
