/*
 * Shows an offline-notebooks upsell notification once the reminder is armed and the network
 * connectivity changes. setWantToShowNotifications stores the armed flag and registers or
 * unregisters one shared instance as a connectivity receiver. onReceive asks the producer of the
 * reminder's message type whether to show the notification and, if so, has MessageManager show it.
 * buildNotification disarms the reminder, so each arming yields at most one notification.
 * wantToShow refuses on brick-and-mortar devices, when the reminder is not armed, or when the
 * account already has the offline notebook feature.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.account.ServiceLevel;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCard2.CardStatus;
import com.evernote.messages.MessageCard2.MessageType;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.AppServices;
import com.evernote.util.FeatureAvailabilityChecker;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

public class OfflineNotebooksUpsellNotificationProducer extends BroadcastReceiver implements NotificationProducer {

  protected static final Logger2 LOGGER = Logger2.getLogger(OfflineNotebooksUpsellNotificationProducer.class);
  /**
   * Tracks whether the shared instance is registered, so it is registered only once and
   * unregistered only when it was registered; unregistering a receiver that is not registered
   * would throw.
   */
  private static boolean sRegistered = false;

  private static OfflineNotebooksUpsellNotificationProducer sReceiverInstance = null;

  /**
   * Lazily creates the single instance used for both register and unregister, because
   * unregistering works only with the same object that was registered.
   */
  private static synchronized OfflineNotebooksUpsellNotificationProducer getReceiverInstance() {
    if (sReceiverInstance == null) {
      sReceiverInstance = new OfflineNotebooksUpsellNotificationProducer();
    }
    return sReceiverInstance;
  }

  public static void setWantToShowNotifications(boolean b) {
    // The flag is stored before the receiver changes, and wantToShow reads the same flag, so a
    // broadcast that arrives after disarming is ignored.
    PreferenceRegistry.offlineNotebooksUpsellReminderSet.set(b);

    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

    if (b) {
      if (!sRegistered) {
        Evernote.getAppContext().registerReceiver(getReceiverInstance(), filter);
      }
      sRegistered = true;
    } else {
      if (sRegistered) {
        Evernote.getAppContext().unregisterReceiver(getReceiverInstance());
      }
      sRegistered = false;
    }
  }

  @Override
  public Notification buildNotification(Context context, Account account, MessageType messageType) {
    ServiceLevel requiredServiceLevel = ServiceLevel.PLUS;
    // Opens the tier carousel for the PLUS level with the offline feature highlighted, under the
    // same context label used for tracking below.
    Intent intent = TierCarouselActivity.createTaskIntent(account, context, true,
        requiredServiceLevel, "ctxt_offline_notification_reminder");
    TierCarouselActivity.addHighlightedFeatureToIntent(intent, "OFFLINE");

    // notification was built, we don't want to receive any more notifications on network changes
    OfflineNotebooksUpsellNotificationProducer.setWantToShowNotifications(false);

    // The China edition gets a fixed title string; every other edition uses "Evernote".
    String title = Evernote.isChinaEdition() ? "\u5370\u8c61\u6e05\u5355" : "Evernote";

    String text = context.getResources().getString(R.string.offline_notebook_notification_body);

    Tracker2.trackEvent(Tracker2.getCategory(), "saw_upsell",
        "ctxt_offline_notification_reminder");

    ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
    builder.setActivityIntent(intent);
    return builder.setContentTitle(title).setContentText(text).build();
  }

  @Override
  public void contentTapped(Context context, Account account, MessageType messageType) {
    Tracker2.trackEvent(Tracker2.getCategory(), "accepted_upsell",
        "ctxt_offline_notification_reminder");
  }

  @Override
  public boolean wantToShow(Context context, Account account, MessageType messageType) {
    if (NetworkUtils.isBrickAndMortar(context)) {
      return false;
    }

    // An unarmed reminder, either never set or cleared by buildNotification, stops the
    // notification on later connectivity changes.
    if (!PreferenceRegistry.offlineNotebooksUpsellReminderSet.get()) {
      return false;
    }

    if (AppServices.features().hasFeature(FeatureAvailabilityChecker.FeatureType.OFFLINE_NOTEBOOK, account)) {
      return false;
    }

    return true;
  }

  @Override
  public void updateStatus(MessageManager messageManager, Account account,
                           CardStatus cardStatus, Context context) {

  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    LOGGER.debug("onReceive() action=" + action, null);
    // Only connectivity changes are handled; any other action, or a null one, is ignored.
    if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      try {
        Account account = AppServices.accountManager().getAccount();
        MessageType mt = MessageType.OFFLINE_NOTEBOOK_UPSELL_REMINDER;

        // The decision goes through the producer registered for the message type rather than this
        // receiver instance.
        if (mt.getNotificationProducer().wantToShow(context, account, mt)) {
          MessageManager.getInstance().showNotification(account, mt);
        }
      } catch (Exception ex) {
        LOGGER.debug("Failed to show notification:" + MessageType.OFFLINE_NOTEBOOK_UPSELL_REMINDER.name() + "-" + ex.toString(), null);
      }
    }
  }

}
