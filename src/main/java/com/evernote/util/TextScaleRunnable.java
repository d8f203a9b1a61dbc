/*
 * Runs after the text has been set and checks whether it still wraps. If it does, it calls
 * TextHighlightUtil.setTextAndScaleToSingleLine again with the same arguments and attempt raised
 * by one; otherwise it makes the view visible. maxAttempts is passed along unchanged and is not
 * compared here.
 */
package com.evernote.util;

import android.view.View;
import android.widget.TextView;

import com.evernote.ui.widget.TextStyleSpan;

class TextScaleRunnable implements Runnable {
    final TextView textView;
    final String text;
    final String secondText;
    final TextStyleSpan firstScaler;
    final TextStyleSpan secondScaler;
    final float scale;
    final int attempt;
    final int maxAttempts;

    TextScaleRunnable(final TextView textView,
                              final String text,
                              final String secondText,
                              final TextStyleSpan firstScaler,
                              final TextStyleSpan secondScaler,
                              final float scale,
                              final int attempt,
                              final int maxAttempts) {
        this.textView = textView;
        this.text = text;
        this.secondText = secondText;
        this.firstScaler = firstScaler;
        this.secondScaler = secondScaler;
        this.scale = scale;
        this.attempt = attempt;
        this.maxAttempts = maxAttempts;
    }

    @Override
    public void run() {
        if (textView == null) {
            TextHighlightUtil.LOG.warn("setTextAndScaleToSingleLineImpl - textView is null after post to Handler; aborting", null);
            return;
        }

        // getLineCount reflects the last layout and is 0 when there is none, so both zero lines
        // and one line count as success and make the view visible.
        boolean failed = textView.getLineCount() > 1;
        if (failed) {
            // still wraps; retry with the next attempt
            TextHighlightUtil.setTextAndScaleToSingleLine(textView, text, secondText, firstScaler, secondScaler, scale, attempt + 1, maxAttempts);
        } else {
            // succeed; make it visible
            textView.setVisibility(View.VISIBLE);
        }
    }
}
