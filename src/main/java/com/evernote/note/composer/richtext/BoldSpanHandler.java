package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds and creates StyleSpans whose style is exactly BOLD. Bold-italic spans are not matched.
 */
public class BoldSpanHandler implements SpanHandler {

    /**
     * Creates a bold span over the given range and returns it.
     */
    @Override
    public Object apply(Spannable editable, int start, int end, int configurationFlags) {
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        SpanUtils.setSpanSafely(editable, bold, start, end, configurationFlags);
        return bold;
    }

    /**
     * Returns the bold span found for the given range, or null if there is none.
     */
    @Override
    public Object findSpan(Spannable editable, int start, int end) {

        int noFlags = SpanUtils.NO_FLAGS;
        StyleSpan[] spans = editable.getSpans(start, end, StyleSpan.class);
        List<StyleSpan> matchingSpans = new ArrayList<>();

        // Keeps only pure bold spans, so italic spans in the range do not count.
        for (StyleSpan span : spans ){
          if  ( (  span.getStyle() == Typeface.BOLD) ){
            matchingSpans.add(span);
          }
        }

        spans = matchingSpans.toArray(new StyleSpan[matchingSpans.size()]);

        // With the filtered array empty, no span is returned.
        if (SpanUtils.hasMatchingSpan(editable, start, end, spans, false)) {
            return spans[0];
        }
        return null;
    }
}
