/*
 * Handles the notification action broadcast: it reads a numeric notification id from the
 * scheme-specific part of the intent's data URI and resolves the account from the intent, falling
 * back to the current account. A data URI with the content scheme marks a tap, so the
 * notification's producer is told and any CONTENT_TAP pending intent is sent. After that, every
 * such broadcast is reported to MessageManager as a dismissal, known or unknown, and a tap also
 * calls Evernote.onNotificationTapped.
 */
package com.evernote.messages;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountManager;
import com.evernote.messages.MessageCard2.MessageType;
import com.evernote.util.AppServices;
import logging.Logger2;

/**
 * Handles the delete of a notification
 */
public class MessageReceiver extends BroadcastReceiver {
  protected static final Logger2 LOGGER =  Logger2.getLogger(MessageReceiver.class);
  @Override
  public void onReceive(Context ctx, Intent intent) {
    LOGGER.info("intent received", null);
    String action = intent.getAction();
    if(action == null) {
      return;
    }
    if (action.equals("com.obnevio.action.NOTIFICATION_ACTION")) {
      Uri data = intent.getData();
      MessageType notification = null;
      AccountManager accountManager = AppServices.accountManager();
      Account account = accountManager.getAccountFromIntent(intent);
      if (account == null) {
        account = accountManager.getAccount();
      }
      int notificationId = 0;
      try {
        if (data != null) {
          // A part that is not a number throws, is logged below, and leaves notificationId at 0,
          // so the broadcast is handled as an unknown dismissal.
          notificationId = Integer.parseInt(data.getSchemeSpecificPart());
          // Zero and negative ids are never looked up.
          if (notificationId > 0) {
            LOGGER.info("Notification id=" + notificationId + " action" , null);
            notification = MessageType.getNotificationById(notificationId);
          }
        }
      } catch (Exception ex) {
        LOGGER.error("Couldn't parse notification id from dismiss intent data " + data,ex);
      }


      // The content scheme separates a tap from a plain dismissal; other schemes, or no data, skip
      // the producer call and the pending intent.
      if (data != null && ContentResolver.SCHEME_CONTENT.equals(data.getScheme())) {
        // notify the producer that the content was tapped
        if (notification != null) {
          try {
            // Any failure inside the producer is caught, so the dismissal bookkeeping below still
            // runs.
            NotificationProducer p = notification.getNotificationProducer();
            p.contentTapped(ctx, account, notification);
          } catch (Exception ex) {
            LOGGER.error("Couldn't notify producer of action", ex);
          }
        }
        // if there is a content intent, send it
        if (intent.hasExtra("CONTENT_TAP")) {
          PendingIntent pi = intent.getParcelableExtra("CONTENT_TAP");
          try {
            if (pi != null) {
              pi.send();
            }
            LOGGER.info("Sent content intent", null);
          } catch (PendingIntent.CanceledException ex) {
            LOGGER.info("Failed to send content intent due to CanceledException", null);
          }

        }
      }

      MessageManager msg = MessageManager.getInstance();
      if (notificationId > 0) {
        LOGGER.info("Notification id=" + notificationId + " dismissed" , null);
        // The lookup runs again with the same id; if it returns null, the else branch reports the
        // dismissal as unknown.
        notification = MessageType.getNotificationById(notificationId);

      } else {
        LOGGER.info("Unknown notification dismissed", null);
      }

      if (notification != null) {
        msg.notificationDismissed(notification);
      }
      else {
        msg.unknownNotificationDismissed();
      }

      if (data != null && ContentResolver.SCHEME_CONTENT.equals(data.getScheme())) {
        Evernote.onNotificationTapped(account);
      }
    }
  }
}
