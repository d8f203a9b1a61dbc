/*
 * Decides whether to open the subscription reminder dialog and keeps the stored tier choice
 * current. updatePromotionStatus fetches the status of the selected promotions and saves the id of
 * the one shown most recently under the preference key that the dialog and notification read. It
 * then returns the wait before the next check. wantToShowInternal points the intent at the dialog
 * and allows it on delayed triggers for a non-paying user whose stored id is one of the selected
 * promotions.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;

import app.promo.Promotion;
import logging.Logger2;
import promotion.PromotionManager;

import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.evernote.messages.promo.PromotionsProducer;
import com.evernote.util.CollectionUtil;
import com.evernote.util.TimeUtils;

import java.util.List;

public class SubscriptionReminderProducer extends PromotionsProducer {

	protected static final Logger2 LOGGER = Logger2.create(SubscriptionReminderProducer.class);

	public SubscriptionReminderProducer() {
		super("SubscriptionReminderProducer");
	}

	/**
	 * Returns -2 when no status comes back, otherwise one hour in milliseconds.
	 */
	public static long updatePromotionStatus(Account account) {
		final List<Promotion> promotionStatusList = PromotionManager.getPromotionStatus2(account, PromotionManager.getSelectedPromotionIds());

		if (CollectionUtil.isEmpty(promotionStatusList)) {
			LOGGER.warn("updatePromotionStatus - promotionStatusList is empty", null);
			return -2L;
		}

		long timeLastShown = 0L;
		Promotion latestPromotion = null;
		// Keeps the shown promotion with the latest show time; promotions never shown are skipped.
		// Example: A shown at 100, B never shown but timed 200, C shown at 150 gives C. A tie
		// keeps the earlier one.
		for (Promotion promotion : promotionStatusList) {
			if(promotion.getShownCount()>0 && promotion.getTimeLastShown()> timeLastShown){
				timeLastShown = promotion.getTimeLastShown();
				latestPromotion = promotion;
			}
		}
		// null if none of the promotions have been shown yet
		if(latestPromotion!= null) {
			AppPreferences.writeDefaultString("latest_selected_promotion_id", latestPromotion.getPromotionId());
		}
		// checking hourly
		return TimeUtils.hoursToMillis(1);
	}

	@Override
	protected long updateStatus(Context context, Account account) {
		return updatePromotionStatus(account);
	}

	@Override
	public boolean wantToShowInternal(Context context, Account account, MessageCardPolicy.MessageTrigger trigger, boolean msgViewed) {
		boolean wantToShow = false;

		// Any trigger outside the delayed set returns false before the intent is touched.
		if (!MessageCardPolicy.delayedTriggers.contains(trigger)) {
			return wantToShow;
		}

		if (account == null) {
			return wantToShow;
		}

		final String selectedTier = AppPreferences.getDefaultString("latest_selected_promotion_id", "");

		// The intent is set before the decision, so it is in place even when the answer is false.
		mIntent = new Intent(context, SubscriptionReminderDialogActivity.class);

		wantToShow = !account.getInfo().isPayingUser()
				&& PromotionManager.getSelectedPromotionIds().contains(selectedTier)
				;

		return wantToShow;
	}

	@Override
	public boolean shouldUpdateFromBackgroundTask() {
		return false;
	}
}
