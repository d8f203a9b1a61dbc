package com.evernote.messages;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCard2.CardStatus;
import com.evernote.messages.MessageCard2.MessageType;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.TimeUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

public class NeverRegisteredNotificationProducer implements NotificationProducer {
    protected static final Logger2 LOGGER =  Logger2.getLogger(NeverRegisteredNotificationProducer.class);

    //  2 days to contacting the user
    public static final long DAYS_AFTER_REGISTRATION = TimeUtils.daysToMillis(2);

    @Override
    public Notification buildNotification(Context context, Account activeAccount, MessageType messageType) {
        Intent intent = new Intent(context, HomeActivity.class);

        String title = context.getResources().getString(R.string.landing_notification_title);
        String body = context.getResources().getString(R.string.landing_notification_body);

        // Building the notification sets the logged-in landing flag, so wantToShow returns false
        // afterwards and the notification is shown only once.
        WidgetFleActivity.setNewLandingLoggedIn(context, true);

        // tracked when the notification appear in the bar
        Tracker2.trackEvent("notification", "registration_day2_join", "shown");

        ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        builder.setActivityIntent(intent);
        return builder.setContentTitle(title).setContentText(body).build();
    }

    @Override
    public void contentTapped(Context context, Account activeAccount, MessageType messageType) {
        // tracked when the notification is tapped in the bar
        Tracker2.trackEvent("notification", "registration_day2_join", "opened");
    }

    @Override
    public boolean wantToShow(Context context, Account activeAccount, MessageType messageType) {
        SharedPreferences pref = AppPreferences.getAppPreferences(context);
        // Get the flag that indicates if the user registred/logged while on the new landing page.
        boolean landingRegistrationComplete = pref.getBoolean(
            "USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN",
            false);

        if (!landingRegistrationComplete) {
            // If the flag is unset, a currently logged-in account also counts and is saved back to
            // the flag.
            landingRegistrationComplete = (activeAccount != null) && activeAccount.isLoggedIn();
            // update preferences if the user is already logged in.
            if(landingRegistrationComplete){
                WidgetFleActivity.setNewLandingLoggedIn(context, true);
            }
        }

        // -1 means the landing page launch time was never stored. The elapsed time is then the
        // whole current epoch, so the day-two check passes.
        long day2TS =
            pref.getLong("USER_NEW_LANDING_LAUNCH_TIME", -1);

        // For example, a launch at time T qualifies once the current time reaches T + 2 days
        // (172,800,000 ms).
        boolean day2Passed = (System.currentTimeMillis() - day2TS) >= DAYS_AFTER_REGISTRATION;

        // It was over 2 days ago that the user came to the new landing page and did not register.
        return !landingRegistrationComplete && day2Passed;
    }

    @Override
    public void updateStatus(MessageManager messageManager, Account account,
                             CardStatus cardStatus, Context context) {

    }
}
