/*
 * Opens the tier carousel, offering the PRO level, for saving a custom template, then records that
 * the upsell was accepted.
 */
package com.evernote.ui.note;

import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.util.Global2;

import app.account.ServiceLevel;
import app.paywall.PayWallDiscountHelper;

class OpenTemplateUpsellRunnable implements Runnable {

    final CeNoteFragment fragment;

    OpenTemplateUpsellRunnable(final CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The account comes from the global account manager, not from the fragment.
        final Account account = Global2.accountManager().getAccount();

        final ServiceLevel serviceLevel = ServiceLevel.PRO;
        // With no activity attached, no screen opens, but the acceptance event is still tracked.
        if (fragment.mActivity != null) {
            final String intentReference;
            // A non-empty template discount code replaces the default "save_as_custom_template"
            // reference passed to the carousel; a null or empty code keeps the default.
            final String templateDiscountPromo = PayWallDiscountHelper.INSTANCE.getDiscountPromotionCode("paywall_discount_templates");
            if (TextUtils.isEmpty(templateDiscountPromo)) {
                intentReference = "save_as_custom_template";
            } else {
                intentReference = templateDiscountPromo;
            }
            final Intent intent = TierCarouselActivity.createTaskIntent(account, fragment.mActivity, true, serviceLevel, intentReference);
            fragment.mActivity.startActivity(intent);
        }
        Tracker2.trackEventWithExtra("templates", "click_accept_upsell", "create_custom_template", null);
    }
}
