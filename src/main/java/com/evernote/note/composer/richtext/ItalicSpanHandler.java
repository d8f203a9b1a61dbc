/*
 * Applies and finds italic StyleSpans on a Spannable. apply sets a new italic span over start..end
 * through SpanUtils.setSpanSafely and returns it. findSpan keeps only the italic StyleSpans that
 * overlap the range, and returns the first one when SpanUtils.hasMatchingSpan accepts them, else
 * null.
 */
package com.evernote.note.composer.richtext;

import android.text.Spannable;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

public class ItalicSpanHandler implements SpanHandler {
    @Override
    public Object apply(Spannable source, int start, int end, int flags) {
        StyleSpan styleToApply = new StyleSpan(android.graphics.Typeface.ITALIC);
        SpanUtils.setSpanSafely(source, styleToApply, start, end, flags);
        return styleToApply;
    }

    @Override
    public Object findSpan(Spannable source, int start, int end) {
        int flags = SpanUtils.NO_FLAGS;

        StyleSpan[] spans = source.getSpans(start, end, StyleSpan.class);

        List<StyleSpan> matchingStyleSpanList = new ArrayList<>();
        if (spans != null) {
            for (StyleSpan span : spans) {
                // The comparison is exact, so a BOLD_ITALIC span (style 3) does not equal ITALIC
                // (2) and is not counted.
                boolean isItalicMatch = span.getStyle() == android.graphics.Typeface.ITALIC;
                if (isItalicMatch) {
                    matchingStyleSpanList.add(span);
                }
            }
        }

        StyleSpan[] matchingStyleSpans = matchingStyleSpanList.toArray(new StyleSpan[matchingStyleSpanList.size()]);

        if (SpanUtils.hasMatchingSpan(source, start, end, matchingStyleSpans, false)) {
            return matchingStyleSpans[0];
        }
        return null;
    }
}
