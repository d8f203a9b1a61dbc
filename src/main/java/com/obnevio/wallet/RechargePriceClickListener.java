/*
 * Handles a tap on one recharge amount. It moves the highlight from the previously selected amount
 * to this one, records the new index and logs a tracking event.
 */
package com.obnevio.wallet;

import android.view.View;

import com.evernote.client.tracker.Tracker2;

class RechargePriceClickListener implements View.OnClickListener {
    final WalletRechargeActivity activity;
    final int position;

    RechargePriceClickListener(WalletRechargeActivity walletRechargeActivity, int position) {
        this.activity = walletRechargeActivity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (activity.selectedIndex == this.position) {
            return;
        }
        activity.setItemSelected(true, this.position);
        WalletRechargeActivity rechargeActivity = activity;
        // This must run before selectedIndex is overwritten on the next line, or the old item
        // stays highlighted.
        rechargeActivity.setItemSelected(false, rechargeActivity.selectedIndex);
        activity.selectedIndex = this.position;
        // The event label is one-based, so position 0 is logged as "1".
        Tracker2.trackEvent("recharge", "price", String.valueOf(this.position + 1), null);
    }
}
