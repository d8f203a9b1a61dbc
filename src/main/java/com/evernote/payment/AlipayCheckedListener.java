/*
 * Whenever the button it listens to changes state, refreshes the fragment's prices and SKU period
 * texts. When the button becomes checked and skuData is loaded, it also refreshes the recurring
 * label and logs the choose_alipay event.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

class AlipayCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final NewPaymentFragment fragment;

    AlipayCheckedListener(NewPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        fragment.refreshPrices();
        NewPaymentFragment.updateSkuPeriodTexts(fragment);
        if (isChecked && fragment.skuData != null) {
            fragment.refreshRecurringLabel();
            com.evernote.client.tracker.Tracker2.trackEvent("payment", "choose_alipay", "android", null);
        }
    }

}
