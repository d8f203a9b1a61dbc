/*
 * Static helpers that test and edit spans on a Spannable. hasMatchingSpan decides whether spans
 * cover a range or, for an empty range, the cursor position. The remove methods strip one kind of
 * span from a range and re-create the parts that lay outside it. They place those parts through
 * setSpanSafely, so inverted ranges are skipped.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import logging.Logger2;

/**
 * Helpers for working with spans in a Spannable.
 */
public class SpanUtils {

  protected static final Logger2 LOG = new Logger2(SpanUtils.class.getSimpleName(), null);

  public static final int NO_FLAGS = 0;

  private SpanUtils() {
    // Intentionally empty
  }

  /**
   * Returns false for an empty array. With a zero-width range it checks the cursor against each
   * span's edges and flags. Otherwise it returns true only when the spans, leaving out composing
   * ones if asked, together cover every character of the range.
   */
  public static <T> boolean hasMatchingSpan(
      Spannable spannable,
      int start,
      int end,
      T[] spans,
      boolean excludeComposing) {
    if (spans.length == 0) {
      return false;
    }

    // Normalize start and end
    if (start > end) {
      int temp = start;
      start = end;
      end = temp;
    }

    // Cursor case: a span ending at the cursor counts only if its end is inclusive, and one
    // starting there only if its start is inclusive. Example: with the cursor at 5, a
    // SPAN_EXCLUSIVE_EXCLUSIVE span over 2..5 is skipped, while a SPAN_INCLUSIVE_INCLUSIVE one
    // returns true.
    if (start == end) {
      for (T span : spans) {
        int flags = spannable.getSpanFlags(span);
        boolean isComposing = (flags & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING;
        if (excludeComposing && isComposing) {
          continue;
        }
        int s = spannable.getSpanStart(span);
        int e = spannable.getSpanEnd(span);
        if (e == end) {
          if ((flags & Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE ||
              (flags & Spanned.SPAN_INCLUSIVE_EXCLUSIVE) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
            continue;
          }
          return true;
        } else if (s == end) {
          if ((flags & Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE ||
              (flags & Spanned.SPAN_EXCLUSIVE_INCLUSIVE) == Spanned.SPAN_EXCLUSIVE_INCLUSIVE) {
            continue;
          }
          return true;
        }
        // Reached only when the cursor lies strictly inside the span, because both edges were
        // handled above. A span wholly before or after the cursor fails this test.
        if (e >= start && s <= end) {
          return true;
        }
      }
      return false;
    }
    // seen marks each offset of [start, end) once it is covered, and charactersSeen counts
    // distinct marks, so overlapping spans are not counted twice. Example: for range 0..4, span
    // 0..2 marks offsets 0 and 1, then span 1..4 adds 2 and 3, reaching 4 and returning true.
    int length = end - start;
    boolean[] seen = new boolean[length];
    int charactersSeen = 0;
    for (T span : spans) {
      boolean isComposing = (spannable.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING;
      if (excludeComposing && isComposing) {
        continue;
      }
      int s = spannable.getSpanStart(span);
      int e = spannable.getSpanEnd(span);
      // A span that only touches the range passes this test but clamps to an empty loop. Example:
      // span 5..8 against range 0..5 gives 5..5 and adds nothing.
      if (e >= start && s <= end) {
        int spanStart = Math.max(start, s);
        int spanEnd = Math.min(end, e);
        for (int i = spanStart - start; i < spanEnd - start; ++i) {
          if (!seen[i]) {
            if (++charactersSeen == length) {
              return true;
            }
            seen[i] = true;
          }
        }
      }
    }
    return false;
  }

  public static EvernoteHighlightSpan createHighlightSpan() {
    return new EvernoteHighlightSpan(HighlightSpanHandler.highlightColor);
  }

  /**
   * Truncates the text at position. StyleSpans and UnderlineSpans that begin at or after position
   * are removed first, then everything from position to the end is deleted. The Spannable must be
   * an Editable: otherwise the cast fails, the error is logged, and the input is returned without
   * the deletion.
   */
  public static Spannable deleteTextFromSpan(Spannable spannable, int position) {
    try {
      int len = spannable.length();

      // remove style and underline spans that start at or after the position
      StyleSpan[] inserted = spannable.getSpans(position, len, StyleSpan.class);
      if (inserted != null && inserted.length > 0) {
        for (StyleSpan s : inserted) {
          if (spannable.getSpanStart(s) >= position) {
            spannable.removeSpan(s);
          }
        }
      }
      UnderlineSpan[] inserted2 = spannable.getSpans(position, len, UnderlineSpan.class);
      if (inserted2 != null && inserted2.length > 0) {
        for (UnderlineSpan s : inserted2) {
          if (spannable.getSpanStart(s) >= position) {
            spannable.removeSpan(s);
          }
        }
      }
      spannable = ((Editable) spannable).delete(position, spannable.length());
      return spannable;
    } catch (Exception e) {
      LOG.debug("deleteTextFromSpan()" + e.toString(), e);
    }

    return spannable;
  }

  public static boolean isReadOnlyRange(Spannable spannable, int start, int end) {
    EvernoteReadOnlySpan[] spans = spannable.getSpans(start, end, EvernoteReadOnlySpan.class);
    return (spans != null && spans.length > 0);
  }

  /**
   * Removes each bold StyleSpan found in the range and re-adds bold outside it, as
   * spanStart..start on the left and end+1..spanEnd on the right. Example: bold over 0..10 cleared
   * over 3..6 leaves bold on 0..3 and 7..10.
   */
  public static void removeBoldSpans(Spannable spannable, int start, int end) {
    StyleSpan[] boldSpans = spannable.getSpans(start, end, StyleSpan.class);
    if (boldSpans != null && boldSpans.length > 0) {
      for (StyleSpan span : boldSpans) {
        // Only remove bold spans
        if (span.getStyle() != Typeface.BOLD) {
          continue;
        }
        int spanEnd = spannable.getSpanEnd(span);
        int spanStart = spannable.getSpanStart(span);
        // The edges are read before removeSpan, because a span no longer attached reports -1 for
        // both.
        spannable.removeSpan(span);
        if (spanStart < start) {
          setSpanSafely(spannable, new StyleSpan(Typeface.BOLD), spanStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (spanEnd > end) {
          setSpanSafely(spannable, new StyleSpan(Typeface.BOLD), end + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
      }
    }
  }

  /**
   * Same split as removeBoldSpans, applied to every BackgroundColorSpan whatever its color. The
   * pieces kept outside the range are new spans from createHighlightSpan, not copies of the
   * removed span.
   */
  public static void removeBackgroundSpans(Spannable spannable, int start, int end) {
    BackgroundColorSpan[] bcSpans = spannable.getSpans(start, end, BackgroundColorSpan.class);
    if (bcSpans != null && bcSpans.length > 0) {
      for (BackgroundColorSpan span : bcSpans) {
        int spanEnd = spannable.getSpanEnd(span);
        int spanStart = spannable.getSpanStart(span);
        spannable.removeSpan(span);
        if (spanStart < start) {
          setSpanSafely(spannable, createHighlightSpan(), spanStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (spanEnd > end) {
          setSpanSafely(spannable, createHighlightSpan(), end + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
      }
    }
  }

  /**
   * Italic counterpart of removeBoldSpans. A StyleSpan whose style is BOLD_ITALIC matches neither
   * method and is left in place.
   */
  public static void removeItalicSpans(Spannable spannable, int start, int end) {
    StyleSpan[] italicSpans = spannable.getSpans(start, end, StyleSpan.class);
    if (italicSpans != null && italicSpans.length > 0) {
      for (StyleSpan span : italicSpans) {
        // Only remove italic spans
        if (span.getStyle() != Typeface.ITALIC) {
          continue;
        }
        int spanEnd = spannable.getSpanEnd(span);
        int spanStart = spannable.getSpanStart(span);
        spannable.removeSpan(span);
        if (spanStart < start) {
          setSpanSafely(spannable, new StyleSpan(Typeface.ITALIC), spanStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (spanEnd > end) {
          setSpanSafely(spannable, new StyleSpan(Typeface.ITALIC), end + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
      }
    }
  }

  /**
   * Removes every UnderlineSpan in the range and re-creates the outside pieces with the same edges
   * as the other remove methods.
   */
  public static void removeUnderlineSpans(Spannable spannable, int start, int end) {
    UnderlineSpan[] spans = spannable.getSpans(start, end, UnderlineSpan.class);
    if (spans != null && spans.length > 0) {
      for (UnderlineSpan span : spans) {
        int spanEnd = spannable.getSpanEnd(span);
        int spanStart = spannable.getSpanStart(span);
        spannable.removeSpan(span);
        if (spanStart < start) {
          setSpanSafely(spannable, new UnderlineSpan(), spanStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (spanEnd > end) {
          setSpanSafely(spannable, new UnderlineSpan(), end + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
      }
    }
  }

  /**
   * Skips the call when start > end, which setSpan rejects with an exception. A range where start
   * equals end is still set, as an empty span.
   */
  protected static void setSpanSafely(Spannable spannable, Object what, int start, int end, int flags) {
    if (start <= end) {
      spannable.setSpan(what, start, end, flags);
    }
  }
}
