package com.evernote.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.widget.TextStyleSpan;

import logging.Logger2;

/**
 * Text helpers: null-safe emptiness and equality checks, a text styled as a whole with one part of
 * it highlighted in another style, and a price line shrunk step by step until it fits one line.
 */
public class TextHighlightUtil {

    static final Logger2 LOG = Logger2.getLogger(TextHighlightUtil.class);

    protected TextHighlightUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** Whether both are null, or both hold the same characters. */
    public static boolean contentEquals(CharSequence first, CharSequence second) {
        return TextUtils.equals(first, second);
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * The text with textStyle over all of it and highlightStyle over the first occurrence of
     * highlight in it; where highlight does not occur, the text has textStyle only.
     */
    public static CharSequence highlightText(String text, String highlight, Object textStyle, Object highlightStyle) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(textStyle, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = TextUtils.isEmpty(highlight) ? -1 : text.indexOf(highlight);
        if (start >= 0) {
            spannable.setSpan(highlightStyle, start, start + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Shows text with secondText highlighted in it, and while the text wraps after layout, shrinks
     * both styles by scalePercent and tries again, up to maxAttempts more times. The view stays
     * invisible until the text fits or the attempts are used up.
     */
    public static void setTextAndScaleToSingleLine(TextView textView, String text, String secondText,
            TextStyleSpan textStyle, TextStyleSpan highlightStyle, float scalePercent, int attempt, int maxAttempts) {
        if (attempt > 0) {
            textStyle.reduceSize(scalePercent);
            highlightStyle.reduceSize(scalePercent);
        }
        textView.setText(highlightText(text, secondText, textStyle, highlightStyle));
        if (attempt >= maxAttempts) {
            LOG.warn("setTextAndScaleToSingleLine - text still wraps after " + attempt + " attempts", null);
            textView.setVisibility(View.VISIBLE);
            return;
        }
        textView.setVisibility(View.INVISIBLE);
        textView.post(new TextScaleRunnable(textView, text, secondText, textStyle, highlightStyle, scalePercent,
                attempt, maxAttempts));
    }
}
