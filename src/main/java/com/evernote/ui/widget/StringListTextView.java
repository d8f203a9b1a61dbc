/*
 * Shows a list of strings as one comma-separated line that fits the view's width, taking the
 * narrowest strings first and ending with ", ...+N" for those left out. setStrings and any change
 * to a new positive width call updateText. updateText measures the suffix, has fillText pick
 * strings greedily, then trims the trailing delimiter and appends the suffix. When nothing fits,
 * it shows the single string or the number of strings instead.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import logging.Logger2;

public class StringListTextView extends AppCompatTextView {

  static {
    new Logger2("StringListTextView", null);
  }

  private String[] strings;
  /**
   * Last positive width that triggered a rebuild, so a change in height alone does not rebuild the
   * text.
   */
  private int lastWidth;


  public StringListTextView(Context context) {
    super(context);
  }

  public StringListTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StringListTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void updateText() {
    if (this.strings == null) {
      return;
    }

    int w = getWidth();

    // A width of 0 with WRAP_CONTENT or with no layout params still continues, measuring against a
    // width of 0.
    if (w == 0 && getLayoutParams() != null && getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) {
      // Not ready yet, no point in continuing
      return;
    }

    Paint paint = getPaint();
    Rect tempRect = new Rect();

    // Sized with the full count, which has at least as many digits as any remaining count. For
    // example, 12 strings give ", ...+12".
    String placeholder = ", ...+" + String.valueOf(strings.length);
    paint.getTextBounds(placeholder, 0, placeholder.length(), tempRect);
    int placeholderWidth = tempRect.width();

    if (placeholderWidth > w) {
      // The view is so narrow that even the +number placeholder doesn't fit,
      // show just the single item or the item count
      showFallbackText();
      postInvalidate();
      return;
    }

    StringBuilder sb = new StringBuilder();
    FitResult fitResult = fillText(sb, placeholderWidth);
    if (fitResult.count < strings.length) {
      // The +number placeholder will be shown; run the matching again on a cleared builder.
      sb.setLength(0);
      fitResult = fillText(sb, placeholderWidth);
    }

    String prefix;
    // fillText leaves ", " after items, so "a, b, " becomes "a, b" here.
    if (sb.lastIndexOf(", ") == sb.length() - 2 && sb.length() - 2 >= 0) {
      sb.setLength(sb.length() - 2);
    }
    if (fitResult.count == 0) {
      showFallbackText();
      postInvalidate();
      return;
    } else if (fitResult.count == strings.length) {
      prefix = "";
    } else {
      // For example, 5 strings with 3 fitting give ", ...+2".
      prefix = ", ...+" + String.valueOf(strings.length - fitResult.count);
    }
    sb.append(prefix);
    setText(sb.toString());
    post(new Runnable() {
      @Override
      public void run() {
        invalidate();
        requestLayout();
      }
    });
  }

  /**
   * One string is shown whole even if it overflows; otherwise the count is shown, e.g. "4".
   */
  private void showFallbackText() {
    if (strings.length == 1) {
      setText(strings[0]);
    } else {
      setText(Integer.toString(strings.length));
    }
  }

  /**
   * Starts the running width at placeholderWidth, so room for the suffix is reserved even when
   * every string fits. It returns at the first string that does not fit, so the text lists strings
   * in ascending width order, with equal widths kept in input order.
   */
  private FitResult fillText(StringBuilder sb, int placeholderWidth) {
    Rect tempRect = new Rect();
    Paint paint = getPaint();

    int w = getWidth();

    int delimiterWidth = (int) Math.ceil(paint.measureText(", "));

    FitResult fitResult = new FitResult();
    fitResult.width = placeholderWidth;

    Map<String, Integer> widthMap = new HashMap<>();
    java.util.TreeMap<Integer, List<String>> stringsSortedByWidth = new TreeMap<>();

    // First group the strings by their measured width, in width order
    for (String match : strings) {
      paint.getTextBounds(match, 0, match.length(), tempRect);
      widthMap.put(match, tempRect.width());

      List<String> list = stringsSortedByWidth.get(tempRect.width());
      if (list == null) {
        list = new ArrayList<>();
      }
      list.add(match);
      // Duplicate strings are kept; each copy is added to its width's list.
      stringsSortedByWidth.put(tempRect.width(), list);
    }

    fitResult.count = 0;

    for (Map.Entry<Integer, List<String>> entry : stringsSortedByWidth.entrySet()) {
      int width = entry.getKey();
      List<String> matches = entry.getValue();
      for (int i = 0; i != matches.size(); i++) {
        String match = matches.get(i);

        int addedWidth;

        // Every string after the first is preceded by ", " in the text; the placeholder carries
        // its own leading ", ".
        if (fitResult.count == 0) {
          addedWidth = width;
        } else {
          addedWidth = width + delimiterWidth;
        }

        boolean match_filled;
        // Example: w 100, placeholder 30, delimiter 6, widths 20, 25, 40. 30+20=50 fits, 50+31=81
        // fits, 81+46=127 does not, so the count is 2.
        if (fitResult.width + addedWidth < w) {
          fitResult.width += addedWidth;
          match_filled = true;
        } else {
          match_filled = false;
        }

        if (!match_filled) {
          return fitResult;
        } else {

          // i indexes the current same-width group, so this branch is taken only when every string
          // has one width and this is the last one; it then gets no ", ".
          if (i != 0 && i == strings.length - 1) {
            sb.append(match);
          } else {
            sb.append(match);
            if (strings.length != 1) {
              sb.append(", ");
            }
          }
          fitResult.count++;
        }
      }
    }

    return fitResult;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (w > 0 && w != lastWidth) {
      lastWidth = w;
      updateText();
    }
  }

  public void setStrings(String[] strings) {
    this.strings = strings;
    updateText();
  }

  private static class FitResult {
    int width;
    int count;
  }
}
