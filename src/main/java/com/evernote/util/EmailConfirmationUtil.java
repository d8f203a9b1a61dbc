package com.evernote.util;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import app.account.User;
import app.account.UserAttributes;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.EmailConfirmActivity;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.messages.NotificationProducer;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

/**
 * Stuff that isn't in UI, but that's still needed to perform the email verification.
 */
public class EmailConfirmationUtil implements NotificationProducer {

  protected static final Logger2 LOGGER = Logger2.getLogger(EmailConfirmationUtil.class);

  /**
   * Data URIs that tell EmailConfirmActivity which notification action was tapped: confirm, verify
   * or update.
   */
  public static final Uri URI_CONFIRM = Uri.parse("confirm");
  public static final Uri URI_VERIFY = Uri.parse("verify");
  public static final Uri URI_UPDATE = Uri.parse("update");
  /**
   * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
   */
  public static final long DAY = 24 * 3600 * 1000L;
  public static final long DAYS_BETWEEN_NOTIFICATIONS = 14 * DAY;

  public static final long ACCEPTABLE_TIME_SINCE_SERVER_CHECK = 4 * DAY;
  public static final long DELAY_FROM_REGISTRATION = 2 * DAY;
  public static final long DELAY_FROM_LOGIN = 2 * DAY;
  public static final long DELAY_IF_ERROR = 7 * DAY;
  // time since the last confirmation after which the user is asked again
  public static final long DAYS_SINCE_CONFIRMATION = 183 * DAY; //6 months

  /**
   * Launches EmailConfirmActivity if the account's email address is not confirmed. Otherwise does nothing.
   * @return true if started something
   */
  public static boolean launchEmailVerificationIfNecessary(@NonNull Activity fromActivity, Account account) {
    return launchEmailVerificationIfNecessary(fromActivity, account, 1);
  }

  /**
   * A null account never launches anything and returns false; mode is forwarded to the activity as
   * an extra.
   */
  public static boolean launchEmailVerificationIfNecessary(@NonNull Activity fromActivity, Account account, int mode) {
    if (account != null) {
      AccountInfo2 accInfo = account.getAccountInfo();
      if (!accInfo.isEmailVerified()) {
        fromActivity.startActivity(new Intent(Evernote.getAppContext(), EmailConfirmActivity.class)
          .putExtra("EXTRA_MODE_SHARE_VIA_EMAIL", mode));
        return true;
      }
    }
    return false;
  }

  public static boolean shouldSendEmail(@NonNull Account account, boolean forceRefresh) {
    return shouldSendEmail(account, forceRefresh, true);
  }

  /**
   * Determines whether the user should be asked to confirm the email address again,
   * based on how long ago the address was last confirmed.
   *
   * @param acct         account we are checking
   * @param forceRefresh if true, reload the confirmation date from the cached user or the server
   *                     even if a date is already known
   * @param earlyPrompt  if true, do not wait for the delays after registration and login
   * @return true if we should allow showing a notification to the user and launching EmailConfirm if touched
   */
  public static boolean shouldSendEmail(@NonNull Account acct, boolean forceRefresh, boolean earlyPrompt) {
    // Invalid accounts never prompt, and no refresh is attempted for them.
    if (!acct.isValid()) {
      return false;
    }
    AccountInfo2 accInfo = acct.getAccountInfo();

    // A negative last-confirmed time means no date is known yet, so it is loaded even when
    // forceRefresh is false.
    if (forceRefresh || accInfo.getLastEmailConfirm() < 0) {
      try {
        //Use the cached user if there is one.
        //If we don't have a cached user, we need to get the data from the server.
        if (!updateAccountInfoWithEmailConfirm(accInfo, EvernoteSession.getCachedUser(acct.getUserId()))) {
          User acctUser = EvernoteService.getSession2(Evernote.getAppContext(),
              accInfo).refreshUser();
          updateAccountInfoWithEmailConfirm(accInfo, acctUser);
        }
      } catch (Exception e) {
        LOGGER.warn("failed to retrieve last email confirm date", e);
        delayBecauseOfError(accInfo);
      }
    }

    // Ask again once the last confirmation is older than DAYS_SINCE_CONFIRMATION.
    if (accInfo.getLastEmailConfirm() >= 0 && System.currentTimeMillis() - accInfo.getLastEmailConfirm() > DAYS_SINCE_CONFIRMATION) {
      if (earlyPrompt) {
        return true;
      }
      long loginTime = accInfo.getLoginDate();
      long regTime = accInfo.getRegistrationTime();
      //if current time is more than the threshold from both signup and first login
      if (System.currentTimeMillis() - DELAY_FROM_LOGIN > loginTime && System.currentTimeMillis() - DELAY_FROM_REGISTRATION > regTime) {
        return true;
      }
    }
    return false;
  }

  private static void delayBecauseOfError(AccountInfo2 accInfo) {
  }

  /**
   * Returns true only when attributes were present and applied; a missing confirmation timestamp
   * marks the email unconfirmed but leaves the last-confirmed time as it was.
   */
  public static boolean updateAccountInfoWithEmailConfirm(AccountInfo2 accInfo, User acctUser) {
    if (acctUser != null) {
      UserAttributes ua = acctUser.getAttributes();
      if (ua != null) {
        if (ua.isSetEmailAddressLastConfirmed()) {
          //if we have set a timestamp for the confirmation, set the flag to confirmed
          accInfo.setEmailVerified(true, false);
          accInfo.setLastEmailConfirm(ua.getEmailAddressLastConfirmed());
        } else {
          accInfo.setEmailVerified(false, true);
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean wantToShow(Context context, Account account, MessageCard2.MessageType type) {
    if (!MessageEligibility.EMAIL_CONFIRMATION.eligibleToProceed(context, account)) {
      return false;
    }

    // Network is checked first so that shouldSendEmail, which may contact the server, is skipped
    // when offline.
    return !NetworkUtils.isNetworkUnavailable(context) && shouldSendEmail(account, false);
  }

  @Override
  public void contentTapped(Context context, Account account, MessageCard2.MessageType type) {
  }

  @Override
  public Notification buildNotification(Context context, Account account, MessageCard2.MessageType type) {
    Intent intent = new Intent(context, EmailConfirmActivity.class);
    AppServices.accountManager().putAccountExtra(intent, account);

    String email = account.getAccountInfo().getEmail();
    String title;
    ENNotificationsBuilder b = new ENNotificationsBuilder(context);

    b.setActivityIntent(intent);
    // Previously confirmed addresses get a reconfirm action; never-confirmed ones get a verify
    // action.
    if (account.getAccountInfo().isEmailVerified()) { //email was confirmed in the past, ask to confirm it again
      Tracker2.trackEvent("email_check", "confirmation_notification", "show_email_notification", 0);
      title = context.getString(R.string.email_conf_notification_title);
      Intent confirm_intent = new Intent(context, EmailConfirmActivity.class);
      AppServices.accountManager().putAccountExtra(confirm_intent, account);
      confirm_intent.setData(URI_CONFIRM);
      b.addAction(new NotificationCompat.Action(R.drawable.check_icon,
          context.getString(R.string.email_conf_notification_confirm),
          PendingIntent.getActivity(context, 0, confirm_intent, 0)));
    } else {  //the email has never been confirmed, ask them to verify
      Tracker2.trackEvent("email_check", "verification_notification", "show_email_notification", 0);
      title = context.getString(R.string.email_verify_notification_title);
      Intent verify_intent = new Intent(context, EmailConfirmActivity.class);
      AppServices.accountManager().putAccountExtra(verify_intent, account);
      verify_intent.setData(URI_VERIFY);
      b.addAction(new NotificationCompat.Action(R.drawable.ic_email,
          context.getString(R.string.email_conf_notification_verify),
          PendingIntent.getActivity(context, 0, verify_intent, 0)));
    }

    // Action that opens EmailConfirmActivity to update the email address.
    Intent resend_intent = new Intent(context, EmailConfirmActivity.class);
    AppServices.accountManager().putAccountExtra(resend_intent, account);
    resend_intent.setData(URI_UPDATE);
    b.addAction(new NotificationCompat.Action(R.drawable.ic_resend_email,
        context.getString(R.string.email_conf_notification_update),
        PendingIntent.getActivity(context, 0, resend_intent, 0)));

    return b.setContentTitle(title)
        .setContentText(email)
        .build();
  }

  @Override
  public void updateStatus(MessageManager mgr, Account account, MessageCard2.CardStatus status, Context context) {
  }
}
