/*
 * On any check change, whether checked or unchecked, recomputes the new payment fragment's prices
 * and then refreshes the period texts for its SKUs.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

class NewPaymentCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final NewPaymentFragment fragment;

    NewPaymentCheckedListener(NewPaymentFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.refreshPrices();
        NewPaymentFragment.updateSkuPeriodTexts(fragment);
    }
}
