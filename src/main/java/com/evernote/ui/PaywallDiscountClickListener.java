/*
 * Starts the tier carousel for the clicked option. For the OFFLINE option, a configured discount
 * promotion code is swapped in first.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.View;

import app.account.ServiceLevel;
import app.paywall.PayWallDiscountHelper;

class PaywallDiscountClickListener implements View.OnClickListener{

    final TierOption.TierOptionItem option;

    PaywallDiscountClickListener(TierOption.TierOptionItem o) {
        option = o;
    }

    @Override
    public void onClick(View view) {
        // The option must be an EvernotePreference.ActivityTierOption, or this cast throws; a null
        // activity makes the click do nothing.
        EvernotePreferenceActivity activity = ((EvernotePreference.ActivityTierOption) option).activity;
        if (activity != null) {
            if("OFFLINE".equals(option.label)){
                String sku = PayWallDiscountHelper.INSTANCE.getDiscountPromotionCode("paywall_discount_offline_notebook");
                if(!TextUtils.isEmpty(sku)) {
                    // Writes into the option itself, so later clicks keep premium and this sku
                    // even if a later lookup comes back empty.
                    option.tier = ServiceLevel.PREMIUM;
                    option.sku = sku;
                }
            }
            activity.startTierCarousel(option.tier, option.sku, option.label);
        }
    }
}
