/*
 * Keeps a registry of span handlers keyed by integer span type, plus a map of the types currently
 * applied. Handlers are registered first. resetSpans then rebuilds the applied map by asking each
 * handler to find its span in a range, and startSpan applies one type and records it.
 * updateToolbarState reads that map to mark buttons activated.
 */
package com.evernote.note.composer.richtext;

import android.text.Spannable;

import logging.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the spans applied to an editable text.
 */
public class SpanManager {
  protected static final Logger2 LOG = new Logger2(SpanManager.class.getSimpleName(), null);

  private Map<Integer, SpanHandler> spanHandlers = new HashMap<Integer, SpanHandler>(4);
  private Map<Integer, Object> appliedSpans = new HashMap<Integer, Object>(4);

  public SpanManager() {}

  public void clear() {
    appliedSpans.clear();
  }

  /**
   * Type ids 1, 2, 3 and 6 drive the bold, italics, underline and highlight buttons. A type
   * missing from appliedSpans deactivates its button.
   */
  public void updateToolbarState(ToolbarManager toolbar) {
    toolbar.boldButton.setActivated(isSpanActive(1));
    toolbar.italicsButton.setActivated(isSpanActive(2));
    toolbar.underlineButton.setActivated(isSpanActive(3));
    toolbar.highlightButton.setActivated(isSpanActive(6));
  }

  protected boolean isSpanActive(int id) {
    return appliedSpans.containsKey(id);
  }

  public void resetSpans(Spannable spannable, int start, int end) {
    try {
      if (start > end) {
        int temp = start;
        start = end;
        end = temp;
      }
      // Cleared first so that a type found in an earlier range but absent from this one no longer
      // reads as active.
      appliedSpans.clear();
      Object spanObject;
      for (Map.Entry<Integer, SpanHandler> entry : spanHandlers.entrySet()) {
        spanObject = entry.getValue().findSpan(spannable, start, end);
        if (spanObject != null) {
          appliedSpans.put(entry.getKey(), spanObject);
        }
      }
    } catch (Exception e) {
      LOG.error("resetSpans::error=" + e, e);
    }
  }

  public void registerSpan(SpanHandler spanHandler, int spanType) {
    spanHandlers.put(spanType, spanHandler);
  }

  public void startSpan(int spanType, Spannable spannable, int start, int end) {
    try {
      // An unregistered spanType makes get return null. The resulting exception is caught and
      // logged, and nothing is recorded.
      Object spanObject = spanHandlers.get(spanType).apply(spannable, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      if (spanObject != null) {
        appliedSpans.put(spanType, spanObject);
      }
    } catch (Exception e) {
      LOG.error("startSpan::error=" + e, e);
    }
  }
}
