/*
 * Builds the reminder notification that follows the dialog and decides when it may appear. The
 * tier choice is read from preferences on each call; plus gets plus wording and a plus carousel,
 * and anything else is treated as premium. Tapping the notification opens the tier carousel, and
 * contentTapped records the acceptance under the matching label. wantToShow permits it only for a
 * logged-in, non-paying user who saw the dialog card exactly once, more than a day ago.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import app.account.ServiceLevel;
import logging.Logger2;
import promotion.PromotionManager;

import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.util.Global2;
import com.evernote.util.TimeUtils;
import com.obnevio.oldEverTask.R;

public class SubscriptionReminderNotificationProducer implements NotificationProducer {

	protected static final Logger2 LOGGER = Logger2.create(SubscriptionReminderNotificationProducer.class);

	@Override
	public Notification buildNotification(Context context, Account account, MessageCard2.MessageType messageType) {

		// An empty or unknown choice falls into the premium branch below.
		final String selectedTier = AppPreferences.getDefaultString("latest_selected_promotion_id", "");

		String contentTitle = context.getResources().getString(R.string.subscription_reminder_notification_title);
		String contentMessage;
		Intent carouselIntent;
		if(PromotionManager.isPlusPromotion(selectedTier)) {
			carouselIntent = TierCarouselActivity.createTaskIntent(account, context, true, ServiceLevel.PLUS, "ctxt_cartabandon_notification_plus");
			// The message is filled in with the upload limit text of the tier being offered.
			contentMessage = context.getResources().getString(R.string.subscription_reminder_notification_msg_plus, AppPreferences.AccountLimitsCache.getUploadLimitText(ServiceLevel.PLUS));
			// The impression is tracked when the notification is built, not when it is displayed.
			Tracker2.trackEvent("upgrade_basic", "saw_upsell", "ctxt_cartabandon_notification_plus");
		} else {
			carouselIntent = TierCarouselActivity.createTaskIntent(account, context, true, ServiceLevel.PREMIUM, "ctxt_cartabandon_notification_premium");
			contentMessage = context.getResources().getString(R.string.subscription_reminder_notification_msg_premium, AppPreferences.AccountLimitsCache.getUploadLimitText(ServiceLevel.PREMIUM));
			Tracker2.trackEvent("upgrade_basic", "saw_upsell", "ctxt_cartabandon_notification_premium");
		}

		ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
		// The carousel intent chosen above is what opens when the notification is tapped.
		builder.setActivityIntent(carouselIntent);
		return builder.setContentTitle(contentTitle).setContentText(contentMessage).build();
	}

	@Override
	public void contentTapped(Context context, Account account, MessageCard2.MessageType messageType) {
		final String selectedTier = AppPreferences.getDefaultString("latest_selected_promotion_id", "");
		// Uses the same plus or premium split as buildNotification so the accepted and seen labels
		// match.
		if(PromotionManager.isPlusPromotion(selectedTier)){
			Tracker2.trackEvent("upgrade_basic", "accepted_upsell", "ctxt_cartabandon_notification_plus");
		} else {
			Tracker2.trackEvent("upgrade_basic", "accepted_upsell", "ctxt_cartabandon_notification_premium");
		}
	}

	@Override
	public boolean wantToShow(Context context, Account account, MessageCard2.MessageType messageType) {

		boolean wantToShow = false;
		// A null or logged-out account leaves the result false.
		if(account!=null && account.isLoggedIn()) {
			MessageManager manager = MessageManager.getInstance();
			MessageCard2.CardId cardId = MessageCard2.CardId.SUBSCRIPTION_REMINDER_DIALOG;
			if (Global2.features().isDebug()) {
				LOGGER.debug("SUBSCRIPTION_REMINDER_DIALOG shown count:" + manager.getShownCount(cardId), null);
				LOGGER.debug("Time in millisec since SUBSCRIPTION_REMINDER_DIALOG was shown:" +
						(System.currentTimeMillis()-manager.getLastShownTime(cardId)), null);
			}

			// Example: not paying, shown count 1, last shown 25 hours ago gives 25h > 24h, so
			// true. A count of 0 or 2, or exactly 24 hours, gives false, since the check is
			// strict.
			wantToShow = !account.getInfo().isPayingUser()
					&& manager.getShownCount(cardId) == 1  // card was viewed
					&& (System.currentTimeMillis()-manager.getLastShownTime(cardId) > TimeUtils.daysToMillis(1)) //At least one day
					;
		}

		return wantToShow;
	}

	@Override
	public void updateStatus(MessageManager manager, Account account, MessageCard2.CardStatus status, Context context) {
		//no-op
	}
}
