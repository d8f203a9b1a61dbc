package com.evernote.note.composer.richtext;

import android.text.Spannable;

/**
 * Applies and finds one kind of style span (bold, italic, underline, highlight) for SpanManager.
 */
public interface SpanHandler {

    /** Sets a new span of this kind over start..end and returns it. */
    Object apply(Spannable spannable, int start, int end, int flags);

    /** Returns the span of this kind that covers start..end, or null. */
    Object findSpan(Spannable spannable, int start, int end);
}
