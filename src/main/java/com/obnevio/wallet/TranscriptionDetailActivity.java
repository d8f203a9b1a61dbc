/*
 * Shows one Trade taken from the launching intent's bundle: its status text and color, trade
 * number, creation time and, for a finished transcription, the quota used plus a one-line preview
 * of the transcription. The activity finishes at once when the bundle or the trade is missing. The
 * preview is trimmed in a one-shot pre-draw listener, because the TextView's width is known only
 * after layout. After trimming, the preview becomes a link that opens the note holding the
 * transcription, or shows a toast when that note cannot be opened.
 */
package com.obnevio.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AppServices;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.reply.model.ConvertStatus;
import com.obnevio.wallet.request.reply.model.Trade;

import app.wallet.OrderFormatter;

/**
 * 交易流水详情
 */
public class TranscriptionDetailActivity extends EvernoteFragmentActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.transcription_detail_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    private TextView statusText;
    private TextView numberText;
    private TextView timeText;
    private TextView quotaText;

    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // The keys must match the ones the launching code used when it filled the intent.
        Bundle bundle = intent.getBundleExtra("BUNDLE_KEY");
        if (bundle == null) {
            finish();
            return;
        }
        final Trade trade = bundle.getParcelable("TRADE_DATA");
        if (trade == null) {
            finish();
            return;
        }
        statusText = findViewById(R.id.trans_status_desc);
        numberText = findViewById(R.id.transcriptions_number_desc);
        timeText = findViewById(R.id.start_time_desc);
        quotaText = findViewById(R.id.transcribe_quota_used_desc);
        resultText = findViewById(R.id.transcriptions_result_desc);
        statusText.setText(OrderFormatter.getTranscribingStatusText(trade.convertStatus));
        statusText.setTextColor(OrderFormatter.getTranscribingStatusColor(trade.convertStatus));
        numberText.setText(trade.tradeNumber);
        timeText.setText(OrderFormatter.formatDate(trade.createTime));
        // Failed and in-progress conversions show dash placeholders in dark grey, and no click
        // handler is set.
        if (trade.convertStatus == ConvertStatus.CONVERT_FAILED.converStatus
                || trade.convertStatus == ConvertStatus.CONVERTING.converStatus) {
            quotaText.setText("————");
            resultText.setText("————");
            resultText.setTextColor(Color.parseColor("#333333"));
        } else {
            // The conversion time is truncated to int before formatting.
            quotaText.setText(OrderFormatter.formatDuration((int) trade.convertTime));

            resultText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so the trimming runs only once.
                    resultText.getViewTreeObserver().removeOnPreDrawListener(this);
                    try {
                        final String transcription = transcriptionText(trade.noteGuid);
                        if (!TextUtils.isEmpty(transcription)) {
                            final Paint paint = resultText.getPaint();
                            float width = paint.measureText(transcription);
                            // The ratio of available width to full text width. Above 1, the text
                            // fits and only " >" is appended. Otherwise about that fraction of the
                            // characters is kept, minus 3 for the suffix. For example, 40
                            // characters at half the width keeps 17, followed by "... >".
                            float scale = resultText.getWidth() / width;
                            if (scale > 1) {
                                resultText.setText(transcription.concat(" >"));
                            } else {
                                resultText.setText(transcription.substring(ZERO, (int) (scale * transcription.length()) - 3)
                                        .concat("...").concat(" >"));
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from the snippet lookup or the trimming is printed and
                        // otherwise ignored. The color and click handler below are still applied.
                        e.printStackTrace();
                    }
                    // Applied whenever this branch runs, even when the snippet is empty and the
                    // text is left unchanged.
                    resultText.setTextColor(Color.parseColor("#2D7BFF"));
                    resultText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker2.trackEvent("transcriptions_details",
                                    "result", "click", null);
                            // A null intent means the note cannot be opened here, so a toast is
                            // shown instead of starting an activity.
                            final Intent intent = AppServices.accountManager().getAccount().getNoteHelper().getViewNoteIntent(trade.noteGuid, true);
                            if (intent == null) {
                                ToastUtils.makeResourceToast(R.string.transcription_not_found,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                startActivity(intent);
                            }
                        }
                    });
                    // Returning true lets the current frame draw.
                    return true;
                }
            });
        }
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Start index for the substring taken when trimming the preview.
     */
    public static final int ZERO = 0;

    /**
     * The transcription's text as it stands in the note it was written into (the note's snippet);
     * null when the note is not on this device.
     */
    static String transcriptionText(String noteGuid) {
        return AppServices.accountManager().getAccount().getNoteHelper().getSnippet2(noteGuid);
    }
}
