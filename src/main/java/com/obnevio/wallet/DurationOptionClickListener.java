/*
 * Handles a tap on one transcription duration option. It moves the selection highlight to that
 * option, records it as the activity's selected index and packet, and relabels the purchase button
 * with its tier text.
 */
package com.obnevio.wallet;

import android.view.View;

import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.reply.model.DurationPacket;

class DurationOptionClickListener implements View.OnClickListener {
    final TranscriptionsPaymentActivity activity;
    final int position;
    final String tierText;
    final DurationPacket packet;

    DurationOptionClickListener(TranscriptionsPaymentActivity transcriptionsPaymentActivity, int position, String tierText, DurationPacket durationPacket) {
        this.activity = transcriptionsPaymentActivity;
        this.position = position;
        this.tierText = tierText;
        this.packet = durationPacket;
    }

    @Override
    public void onClick(View view) {
        // Tapping the option that is already selected changes nothing.
        if (this.activity.selectedIndex == this.position) {
            return;
        }
        TranscriptionsPaymentActivity.setItemSelected(this.activity, true, this.position);
        TranscriptionsPaymentActivity paymentActivity = this.activity;
        // Deselection has to read selectedIndex before the next line overwrites it. Otherwise the
        // old option would stay highlighted.
        TranscriptionsPaymentActivity.setItemSelected(paymentActivity, false, paymentActivity.selectedIndex);
        this.activity.selectedIndex = this.position;
        this.activity.purchaseButton.setText(this.activity.getString(R.string.confirm_purchase_transcriptions, this.tierText));
        this.activity.selectedPacket = this.packet;
    }
}
