/*
 * Reacts to the Alipay option being checked by switching the fragment's order to its tier
 * incentive and then matching the auto-renew checkbox to what the order supports. When direct pay
 * isn't supported, a checked recurring box is cleared and remembered in recurringPending; when it
 * is supported, a remembered choice is re-checked and the order state refreshed.
 * WechatPayCheckListener does the same for WeChat Pay and shares the same recurringPending flag on
 * the fragment.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

import com.evernote.client.tracker.Tracker2;
import com.obnevio.oldEverTask.R;

class AlipayCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PaymentFragment fragment;

    AlipayCheckListener(PaymentFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking events and a fragment whose order hasn't loaded yet are ignored, so nothing
        // is tracked for them.
        if (isChecked && fragment.order != null) {
            fragment.order.useTierIncentive();
            if (!fragment.order.isDirectPaySupported()) {
                if (fragment.recurringCheckBox.isChecked()) {
                    fragment.recurringCheckBox.setChecked(false);
                    // Remembering the cleared box lets a later switch to a method that can recur
                    // check it again.
                    fragment.recurringPending = true;
                } else {
                    fragment.recurringPending = false;
                }
                // Even though Alipay can't recur here, the WeChat recurring text is shown when the
                // WeChat incentive is enabled.
                if (fragment.order.isWechatIncentiveEnabled()) {
                    PaymentFragment.setRecurringDescriptionAndRefresh(fragment, R.string.yx_wechat_pay_recurring_description);
                }
            } else {
                if (fragment.recurringPending) {
                    fragment.recurringCheckBox.setChecked(true);
                }
                PaymentFragment.setRecurringDescriptionAndRefresh(fragment, R.string.yx_alipay_recurring_description);
                // Reads the checkbox after the possible re-check above, so the order reflects the
                // restored choice.
                fragment.refreshOrderState(fragment.recurringCheckBox.isChecked());
            }
            fragment.refreshRecurringText();
            Tracker2.trackEvent("payment", "choose_alipay", "android", null);
        }
    }
}
