/*
 * Background job that refreshes the marketing promotion list into the static
 * PromotionListActivity.promotions and reports to the activity's handler with message codes. The
 * refresh listener sends 2 when the list ends up null or empty, and 3 otherwise. The runnable
 * sends 2 when there is no account, then 1 if the list is non-null after the refresh and the
 * optional top card, else 2. Any exception also sends 2, so one run can deliver more than one
 * message.
 */
package com.evernote.ui;

import android.os.Message;

import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;

import android.text.TextUtils;

import org.json.JSONObject;

import app.account2.PageCard;
import config.ConfigurationManager;
import promotion.PromotionManager;
import app.version.VersionChecker;

class PromotionFetchRunnable implements Runnable {
    final PromotionListActivity activity;

    PromotionFetchRunnable(PromotionListActivity promotionListActivity) {
        this.activity = promotionListActivity;
    }

    @Override
    public void run() {
        try {
            final Account account = this.activity.getAccount();
            // Created up front and shared by the listener and the no-account branch.
            final Message failureMessage = Message.obtain(this.activity.handler, 2);
            if (account != null) {
                // The listener reads the static field, not a parameter, so it checks whatever list
                // the field holds when it runs.
                PromotionListActivity.promotions = PromotionManager.refreshMarketingPromotionList(account, new PromotionManager.RefreshListener() {

                    @Override
                    public void onComplete() {
                        if (PromotionListActivity.promotions == null) {
                            BetterFragmentActivity.LOGGER.error("Promotions is empty or fetching error", null);
                            PromotionFetchRunnable.this.activity.handler.sendMessage(failureMessage);
                        } else if (PromotionListActivity.promotions.size() == 0) {
                            PromotionFetchRunnable.this.activity.handler.sendMessage(failureMessage);
                        } else {
                            Message message = Message.obtain(PromotionFetchRunnable.this.activity.handler, 3);
                            PromotionFetchRunnable.this.activity.handler.sendMessage(message);
                        }
                    }
                });
                // The top card is considered only when the promotion is reached, the account is
                // not premium but is eligible, and the float setting is enabled.
                if (VersionChecker.isPromotionReached() && !this.activity.getAccount().getAccountInfo().isPremium() && this.activity.getAccount().getAccountInfo().isPromotionEligible() && PromotionPreferenceFragment.isFloatEnabled()) {
                    PageCard pageCard = new PageCard();
                    // An empty or missing config string is parsed as an empty object, so no card
                    // is added.
                    String topActivityConfig = ConfigurationManager.getInstance().get("promotion_top_activity", "");
                    JSONObject jSONObject = new JSONObject(TextUtils.isEmpty(topActivityConfig) ? "{}" : topActivityConfig);
                    // The card is added only when the config's enable is true. optString gives an
                    // empty string for missing keys, and index 0 puts the card first.
                    if (jSONObject.optBoolean("enable")) {
                        pageCard.setBackGroundColor(jSONObject.optString("backGroundColor"));
                        pageCard.setDueDate(jSONObject.optString("dueDate"));
                        pageCard.setPageBannerUrl(jSONObject.optString("pageBannerUrl"));
                        pageCard.setPageBannerX2Url(jSONObject.optString("pageBannerX2Url"));
                        pageCard.setUrl(jSONObject.optString("url"));
                        pageCard.setEventLabel(jSONObject.optString("event_label"));
                        PromotionListActivity.promotions.add(0, pageCard);
                    }
                    // These events fire whenever the conditions above hold, whether or not the
                    // card was added.
                    Tracker2.trackEvent("2020_double_11_promotion", "click_home_lottery_4", "", null);
                    Tracker2.trackEvent("2020_double_11_promotion", "show_home_lottery_6", "", null);
                }
            } else {
                this.activity.handler.sendMessage(failureMessage);
            }
            // With no account the static list keeps its earlier value, so this can send 1 after
            // the earlier 2.
            if (PromotionListActivity.promotions == null) {
                BetterFragmentActivity.LOGGER.error("Promotions is empty or fetching error", null);
                this.activity.handler.sendMessage(Message.obtain(this.activity.handler, 2));
                return;
            }
            Message successMessage = Message.obtain(this.activity.handler, 1);
            BetterFragmentActivity.LOGGER.error("PROMOTION Message send", null);
            this.activity.handler.sendMessage(successMessage);
        } catch (Exception e) {
            e.printStackTrace();
            BetterFragmentActivity.LOGGER.error("Promotions fetch error", null);
            Message errorMessage = Message.obtain(this.activity.handler, 2);
            this.activity.handler.sendMessage(errorMessage);
        }
    }
}
