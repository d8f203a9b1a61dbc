/*
 * Counts down the wait before another SMS code can be requested and shows the remaining seconds on
 * the counter text. When time runs out, it re-enables the counter with its retrieve label.
 */
package com.obnevio.wallet;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.obnevio.oldEverTask.R;

class SmsCountdownTimer extends CountDownTimer {
    final WalletSecurityVerificationActivity activity;

    SmsCountdownTimer(WalletSecurityVerificationActivity walletSecurityVerificationActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = walletSecurityVerificationActivity;
    }

    public void onFinish() {
        activity.counterText.setTextColor(Color.parseColor("#333333"));
        activity.counterText.setText(R.string.retrieve);
        activity.counterText.setEnabled(true);
    }

    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59999 ms left shows as 59.
        String seconds = String.valueOf((int) (millisUntilFinished / 1000));
        activity.counterText.setText(seconds + "s 后可重新获取");
    }
}
