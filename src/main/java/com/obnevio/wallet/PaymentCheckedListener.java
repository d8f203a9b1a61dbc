/*
 * Enables the purchase button and hides the agreement tips when the checkbox is checked, and
 * reverses both when it is unchecked.
 */
package com.obnevio.wallet;

import android.view.View;
import android.widget.CompoundButton;

class PaymentCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final WalletPaymentActivity activity;

    PaymentCheckedListener(WalletPaymentActivity walletPaymentActivity) {
        this.activity = walletPaymentActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is the new state after the change.
        if (isChecked) {
            activity.agreementTips.setVisibility(View.GONE);
            activity.purchaseButton.setEnabled(true);
        } else {
            activity.agreementTips.setVisibility(View.VISIBLE);
            activity.purchaseButton.setEnabled(false);
        }
    }
}
