/*
 * Reacts to the WeChat Pay option being checked by selecting the order's WeChat incentive and then
 * using whether that incentive is enabled to decide if auto-renew stays available. When it isn't
 * enabled, a checked recurring box is cleared and recorded in recurringPending. When it is, a
 * recorded choice is restored, the WeChat description is shown and the order is refreshed. The
 * choice is tracked in either case.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

import com.evernote.client.tracker.Tracker2;
import com.obnevio.oldEverTask.R;

class WechatPayCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PaymentFragment fragment;
    WechatPayCheckListener(PaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking events and a fragment with no order yet are ignored.
        if (isChecked && fragment.order != null) {
            fragment.order.useWechatIncentive();
            if (!fragment.order.isWechatIncentiveEnabled()) {
                if (fragment.recurringCheckBox.isChecked()) {
                    fragment.recurringCheckBox.setChecked(false);
                    fragment.recurringPending = true;
                } else {
                    fragment.recurringPending = false;
                }
                // When WeChat can't recur but Alipay direct pay is supported, Alipay's recurring
                // text is shown instead.
                if (fragment.order.isDirectPaySupported()) {
                    PaymentFragment.setRecurringDescriptionAndRefresh(fragment, R.string.yx_alipay_recurring_description);
                }
            } else {
                if (fragment.recurringPending) {
                    fragment.recurringCheckBox.setChecked(true);
                }
                PaymentFragment.setRecurringDescriptionAndRefresh(fragment, R.string.yx_wechat_pay_recurring_description);
                // Uses the checkbox state after the possible restore above, so the order matches
                // what the user sees.
                fragment.refreshOrderState(fragment.recurringCheckBox.isChecked());
            }
            fragment.refreshRecurringText();
            Tracker2.trackEvent("payment", "choose_wechatpay", "android", null);
        }
    }
}
