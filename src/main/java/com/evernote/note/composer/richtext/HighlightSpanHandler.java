package com.evernote.note.composer.richtext;

import android.graphics.Color;
import android.text.Spannable;

/**
 * Adds and finds EvernoteHighlightSpan; highlightColor is the shared pale yellow constant.
 */
public class HighlightSpanHandler implements SpanHandler {

    public static final int highlightColor = Color.parseColor("#fffaa5");


    /**
     * Creates a highlight span over the given range and returns it.
     */
    @Override
    public Object apply(Spannable editable, int start, int end, int configurationFlags) {
        EvernoteHighlightSpan span;
        span = SpanUtils.createHighlightSpan();
        SpanUtils.setSpanSafely(editable, span, start, end, configurationFlags);
        return span;
    }

    /**
     * Returns the highlight span found for the given range, or null if there is none.
     */
    @Override
    public Object findSpan(Spannable editable, int start, int end) {
        EvernoteHighlightSpan[] spans = editable.getSpans(start, end, EvernoteHighlightSpan.class);
        // Returns the first span found only when the range counts as covered.
        if (SpanUtils.hasMatchingSpan(editable, start, end, spans, false)) {
            return spans[0];
        }
        return null;
    }
}
