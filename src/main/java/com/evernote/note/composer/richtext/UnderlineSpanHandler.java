/*
 * SpanHandler for underline. apply creates an UnderlineSpan and returns it even when an inverted
 * range kept it from being placed. findSpan returns the first UnderlineSpan in the range when
 * hasMatchingSpan, leaving out composing spans, finds the range covered.
 */
package com.evernote.note.composer.richtext;

import android.text.Spannable;
import android.text.style.UnderlineSpan;

public class UnderlineSpanHandler implements SpanHandler {

  @Override
  public Object apply(Spannable spannable, int start, int end, int flags) {
    UnderlineSpan span = new UnderlineSpan();
    SpanUtils.setSpanSafely(spannable, span, start, end, flags);
    return span;
  }

  @Override
  public Object findSpan(Spannable spannable, int start, int end) {
    UnderlineSpan[] spans = spannable.getSpans(start, end, UnderlineSpan.class);
    if (SpanUtils.hasMatchingSpan(spannable, start, end, spans, true)) {
      return spans[0];
    }
    return null;
  }
}
