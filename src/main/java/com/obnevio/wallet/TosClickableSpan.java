/*
 * Makes a span of text act as a link that opens the terms of service page in the in-app web
 * activity.
 */
package com.obnevio.wallet;

import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.ui.WebActivity;

class TosClickableSpan extends ClickableSpan {
    final WalletPaymentActivity activity;

    TosClickableSpan(WalletPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View view) {
        WalletPaymentActivity paymentActivity = this.activity;
        paymentActivity.startActivity(WebActivity.createUrlIntent(this.activity, Uri.parse("https://www.company.example/new/legal/tos/")));
    }

    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        // Draws the span in the paint's link color with an underline, so it looks like a standard
        // link.
        textPaint.setColor(textPaint.linkColor);
        textPaint.setUnderlineText(true);
    }
}
