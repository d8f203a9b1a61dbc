/*
 * Single receiver that routes four message and upload actions by name. The account comes from the
 * intent, falls back to the manager's current account, and is shared by every branch. Message-sync
 * and send-failure actions start a NoteSyncThread. Sync also posts a new-chat notification when
 * message IDs arrive, and a thread-state update reposts it only if that card is already shown. The
 * dismiss action clears two upload-notification preferences.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.evernote.client.AccountManager;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import logging.Logger2;

/**
 * Handles several message and upload broadcasts in one receiver.
 */

public class MultiUseReceiver extends BroadcastReceiver {

  protected static final Logger2 logger = Logger2.getLogger(MultiUseReceiver.class);

  static final Object lock = new Object();

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    logger.debug("onReceive() action=" + action, null);
    AccountManager accountManager = AppServices.accountManager();
    Account account = accountManager.getAccountFromIntent(intent);
    if (account == null) {
      account = accountManager.getAccount();
    }
    if (action != null) {
      switch (action) {
        case "com.obnevio.action.MESSAGE_SYNC_DONE":
          long[] messageIds = intent.getLongArrayExtra("EXTRA_MESSAGE_IDS");
          try {
            // A null or empty ID array skips the notification, but the sync thread below still
            // starts. Notification failures are logged at debug and never stop the sync.
            if (messageIds != null && messageIds.length > 0) {
              MessageManager.getInstance().showNotification(account, MessageCard2.MessageType.NEW_CHAT_MESSAGE);
            }
          } catch (Exception e) {
            logger.debug("Failed to show notification:" + MessageCard2.MessageType.NEW_CHAT_MESSAGE.name() + "-" + e.toString(), null);
          }

          new NoteSyncThread(this, account).start();
          break;
        case "com.obnevio.action.MESSAGE_SENDING_FAILED":
          new NoteSyncThread(this, account).start();
          break;
        case "com.obnevio.action.THREAD_STATE_UPDATED":
          MessageCard2.CardState state = MessageManager.getInstance().getCardState(MessageCard2.MessageType.NEW_CHAT_MESSAGE);
          // Refreshes the notification only when the card is SHOWN, so no new notification appears
          // for any other state.
          if (state == MessageCard2.CardState.SHOWN) {
            try {
              MessageManager.getInstance().showNotification(account, MessageCard2.MessageType.NEW_CHAT_MESSAGE);
            } catch (Exception e) {
              logger.debug("Failed to show notification:" + MessageCard2.MessageType.NEW_CHAT_MESSAGE.name() + "-" + e.toString(), null);
            }
          }
          break;
        case "com.obnevio.action.ACTION_DISMISS_UPLOAD_NOTIFICATIONS":
          //reset upload count
          AppPreferences.getAppPreferences(context).edit().remove("upload_count").remove("notification_inbox_lines").apply();
          break;
      }
    }
  }
}
