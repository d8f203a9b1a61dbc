/*
 * Produces welcome notifications for new accounts during their first 35 days after registration.
 * The WelcomeNotification enum registers each constant in a static map keyed by notification id.
 * buildNotification and contentTapped use that map to find the title, message, tracking action and
 * card. wantToShow allows a notification only for an active account that is not an existing user,
 * with no session prompt due, on the registration day set for that id. getNextNotificationTime
 * gives the next getNoonMillis time at which any logged-in account is still in the window, or -1
 * when none is.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCard2.CardType;
import com.evernote.messages.MessageCard2.MessageType;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.Global2;
import com.evernote.util.SessionUsageTracker;
import com.evernote.util.TimeUtils;
import com.obnevio.oldEverTask.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WelcomeNotificationsUtil implements NotificationProducer {

    protected static final Logger2 LOGGER = Logger2.getLogger(WelcomeNotificationsUtil.class);
    /**
     * Filled by the enum constructor; a lookup for an id with no constant returns null, which both
     * consumers treat as nothing to do.
     */
    protected static Map<Integer, WelcomeNotification> sNotificationMap = new HashMap<>();

    private static final int MAX_NOTIFICATION_DAY = 35;
    /**
     * The camera notification belongs to the seventh day after registration.
     */
    private static final int CAMERA_NOTIFY_DAY = 7;

    static {
        // Load the enum so its constants register themselves in the map
        WelcomeNotification.values();
    }

    /**
     * For each logged-in account still in the active window, it takes today's getNoonMillis time,
     * or tomorrow's once today's has passed, and keeps the smallest. Since every qualifying
     * account yields the same time, any single qualifying account decides the result; -1 means
     * nobody is logged in or no account qualifies.
     */
    public static long getNextNotificationTime() {

        long currentTime = System.currentTimeMillis();
        long nextNotifyTime = -1L;

        if (!Global2.accountManager().isLoggedIn()) {
            DiagnosticsReporter.logIfVerbose(LOGGER, "getNextNotificationTime(): User not logged in, ");
            return nextNotifyTime;
        }

        Iterator<Account> iter = Global2.accountManager().getAccounts(true).iterator();

        while ( iter.hasNext() ) {
            Account acct = iter.next();

            if (isWelcomeNotificationsActive(acct)) {
                // Today's notification time, or tomorrow's if it has already passed
                long notifyTime = TimeUtils.getNoonMillis(0);
                if (currentTime > notifyTime) {
                    notifyTime = TimeUtils.getNoonMillis(1);
                }

                // Use the nearest time that we want to notify anyone.
                if (nextNotifyTime == -1L || notifyTime < nextNotifyTime) {
                    nextNotifyTime = notifyTime;
                }
            } else {
                DiagnosticsReporter.logIfVerbose(LOGGER, "getNextNotificationTime(): Max notification day has passed, stop checking for notifications");
            }

        }

        return nextNotifyTime;
    }

    /**
     * An account is active until 35 full days past its registration time; for example,
     * registration plus 36 days returns false.
     */
    public static boolean isWelcomeNotificationsActive(Account account) {
        AccountInfo2 info = account.getAccountInfo();

        long currentTime = System.currentTimeMillis();
        long regTime = info.getRegistrationTime();

        if (currentTime > regTime + TimeUnit.DAYS.toMillis(MAX_NOTIFICATION_DAY)) {
            DiagnosticsReporter.logIfVerbose(LOGGER, "isWelcomeNotificationsActive(): Max notification day has passed, stop checking for notifications");
            return false;
        }

        return true;
    }

    /**
     * True when now lies in the window after registration plus day-1 days and up to registration
     * plus day days; for day 7, that is just after six full days up to exactly seven days.
     */
    private static boolean onDaySinceRegistration(@NonNull Account account, int day) {
        AccountInfo2 info = account.getAccountInfo();

        long regTime = info.getRegistrationTime();
        long currentTime = System.currentTimeMillis();

        boolean isDay =  (currentTime <= regTime +
                TimeUnit.DAYS.toMillis(day) && currentTime > regTime + TimeUnit.DAYS.toMillis(day-1));

        if (!isDay) {
            DiagnosticsReporter.logIfVerbose(LOGGER, "User is NOT on day " + day + " from registration date " + new Date(regTime));
        }

        return isDay;
    }

    @Override
    public void updateStatus(MessageManager messager, Account account, MessageCard2.CardStatus card, Context context) {

    }

    @Override
    public Notification buildNotification(Context context, Account account, MessageType type) {
        WelcomeNotification notification = sNotificationMap.get(type.getNotificationId());

        if(notification == null) {
            LOGGER.debug("buildNotification return null, notification not found:" + type.getId(), null);
            return null;
        }

        // Each build is tracked as shown before the notification is returned.
        Tracker2.trackEventWithValue("notification", notification.getGATrackerAction(), "shown", null);

        return new ENNotificationsBuilder(context)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(notification.getNotificationTitle(context))
                .setContentText(notification.getNotificationMsg(context))
                .build();
    }

    @Override
    public void contentTapped(Context context, Account account, MessageType type) {
        WelcomeNotification notification = sNotificationMap.get(type.getNotificationId());

        if (notification != null) {

            // A constant with no card still records the open below.
            CardType card = notification.getCard();

            if (card != null) {
                MessageManager messager = MessageManager.getInstance();
                messager.showCard(card, account);
            }

            Tracker2.trackEventWithValue("notification", notification.getGATrackerAction(), "opened", null);
        }
    }

    @Override
    public boolean wantToShow(Context context, Account account, MessageType type) {

        if (account == null || !account.isActive()) {
            return false;
        }

        // A due session prompt suppresses every welcome notification.
        if (SessionUsageTracker.getInstance().isPromptDue()) {
            DiagnosticsReporter.logIfVerbose(LOGGER, "User has opened the app today, skip notifications");
            return false;
        }

        AccountInfo2 info = account.getAccountInfo();
        if (info.isExistingUser()) {
            DiagnosticsReporter.logIfVerbose(LOGGER, "User is an existing user, skip notifications");
            return false;
        }

        DiagnosticsReporter.logIfVerbose(LOGGER, "Checking if it's the day to show notification " + type);

        // Only id 23 has a rule; without a camera it falls through to default and returns false,
        // as every other id does.
        switch (type.getNotificationId()) {
            case 23:
                if (Global2.features().hasCamera(Evernote.getAppContext())) {
                    return onDaySinceRegistration(account, CAMERA_NOTIFY_DAY);
                }
            default:
                return false;
        }
    }

    /**
     * Each constant puts itself into sNotificationMap from its constructor, which runs when the
     * outer class's static block calls values().
     */
    public enum WelcomeNotification {
        CAMERA(23, R.string.welcome_camera_notification_title, R.string.welcome_camera_notification_msg, "camera", CardType.WELCOME_CAMERA);

        private int titleResId = -1;
        private int msgResId = -1;
        private String gaTrackerAction;
        private MessageCard2.CardType card;
        WelcomeNotification(int notificationId, int titleRes, int msgRes, String gaTrackerAction, MessageCard2.CardType card) {
            this.titleResId = titleRes;
            this.msgResId = msgRes;
            this.gaTrackerAction = gaTrackerAction;

            //Add to the map
            sNotificationMap.put(notificationId, this);

            this.card = card;
            sNotificationMap.put(notificationId, this);
        }

        public MessageCard2.CardType getCard() {
            return card;
        }

        /**
         * Returns null when there is no context or the resource id is negative; the message getter
         * follows the same rule.
         */
        String getNotificationTitle(Context context) {

            if (context != null && titleResId >= 0) {
                return context.getString(titleResId);
            }

            return null;
        }

        String getNotificationMsg(Context context) {

            if (context != null && msgResId >= 0) {
                return context.getString(msgResId);
            }

            return null;
        }

        /**
         * The action gets a welcome_ prefix, so CAMERA reports welcome_camera.
         */
        String getGATrackerAction() {
            return "welcome_" + gaTrackerAction;
        }
    }
}
