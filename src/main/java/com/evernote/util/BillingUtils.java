/*
 * Helpers for billing-cycle display and the billing-cycle-end transition. Label and day count both
 * read the upload-limit end time from the account info. onBillingCycleEnd resets the pro-quota
 * dialog flag and removes the premium speed-bump card.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;

public class BillingUtils {

  protected static final logging.Logger2 log = logging.Logger2.getLogger(BillingUtils.class);

  /**
   * A null info yields an empty label rather than an exception.
   */
  public static String getBillingCycleLabel(Context context, AccountInfo2 info) {
    if (info == null) {
      return "";
    }

    return TimeUtils.formatShortDate(context, info.getUploadLimitEnd());
  }

  /**
   * Returns 0 for an invalid account. A negative day difference is clamped to 0, so the result is
   * never below zero.
   */
  public static int daysUntilBillingCycleEnd(Account account) {
    int days = 0;

    if (account.isValid()) {
      AccountInfo2 info = account.getAccountInfo();
      long rawDays = TimeUtils.daysBetween(info.getUploadLimitEnd(), System.currentTimeMillis());
      days = (int) (rawDays < 0 ? 0 : rawDays);
    }

    return days;
  }

  /**
   * Non-public builds log the event first. Resetting the flag lets the pro-quota dialog appear
   * again in the next cycle.
   */
  public static void onBillingCycleEnd(Account account) {
    if (!Evernote.isPublicBuild()) {
      log.info("onBillingCycleEnd", null);
    }

    account.getAccountInfo();
    AccountInfo2.setProQuotaReachedDlgShown(false);

    // remove premium card, if any
    MessageManager.getInstance().removeCard(account, MessageCard2.CardId.SPEEDBUMP_PREMIUM);
  }

}
