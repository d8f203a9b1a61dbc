/*
 * Specializes the shared upsell banner for a reached upload quota. Premium users see the premium
 * upload limit in the title. Their body shows either the billing cycle label when zero days remain
 * or a plural days-until-reset message. Others get fixed quota text. The tracking key is a
 * discount promotion code when one exists, else the key given at construction, else a fixed
 * default.
 */
package com.evernote.ui.widget;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.account.ServiceLevel;
import app.paywall.PayWallDiscountHelper;

import com.evernote.AppPreferences;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.BillingUtils;
import com.obnevio.oldEverTask.R;

import component.ComponentLocator;

public class QuotaBanner<T extends BetterFragmentActivity> extends UpsellBanner<T> {

    private final PluralFormatter plurals;
    private String defaultKey;

    QuotaBanner(T activity, EvernoteFragment fragment, ViewGroup container, boolean forcePremium,
            EvernoteBanner.DismissListener dismissListener, String key) {
        super(activity, fragment, container, forcePremium);

        // dismissListener is a protected base-class field that createBanner hands to the banner,
        // so it has to be set before that call.
        this.dismissListener = dismissListener;
        this.defaultKey = key;
        plurals = ComponentLocator.INSTANCE.find(activity, PluralFormatterProvider.class).getFormatter();
    }

    @Nullable
    @Override
    public EvernoteBanner createBanner() {
        final EvernoteBanner banner = super.createBanner();
        if (banner == null) {
            return null;
        }
        final Resources resources = activity.getResources();
        banner.setImage(R.drawable.vd_quota_upload_limit);

        if (premium) {
            // set the upper text to show the actual premium upload limit
            banner.setTitle(resources.getString(
                    R.string.premium_quota_reached_alert_title,
                    AppPreferences.AccountLimitsCache.getUploadLimitText(ServiceLevel.PRO)));
            String timeUntilQuotaResets;
            int days = BillingUtils.daysUntilBillingCycleEnd(activity.getAccount());
            // With zero days left the billing cycle label is shown instead of a count; with 3 days
            // the plural message is formatted with N = 3.
            if (days == 0) {
                timeUntilQuotaResets = String.format(resources.getString(R.string.premium_quota_alert_with_reset_time),
                        BillingUtils.getBillingCycleLabel(activity, activity.getAccount().info()));
            } else {
                // The day count is passed as text for the N placeholder so the plural form matches
                // the number.
                timeUntilQuotaResets = plurals.format(R.string.plural_premium_quota_reached_alert_msg,
                                                      "N", Integer.toString(days));
            }

            banner.setDescription(timeUntilQuotaResets);
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);
        } else {
            banner.setTitle(resources.getString(R.string.quota_reached_title));
            banner.setDescription(resources.getString(R.string.quota_reached_detailed));
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);
        }

        return banner;
    }

    @Override
    protected String getTrackingKey() {
        String key = defaultKey;

        // A null constructor key falls back to the fixed overquota key, but that key is used only
        // when no promotion code exists.
        if (key == null) {
            key = "ctxt_overquota_banner_exceeded";
        }

        String trackingKey = PayWallDiscountHelper.INSTANCE.getDiscountPromotionCode("paywall_discount_quota");

        if (!TextUtils.isEmpty(trackingKey)) {
            return trackingKey;
        }

        return key;
    }


}
