/*
 * Caps the width of a LinearLayout at a pixel limit read from the maxWidth layout attribute. It
 * does this by shrinking the width measure spec before the normal LinearLayout measurement runs.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxWidthLinearLayout extends LinearLayout {
  /**
   * The default of Integer.MAX_VALUE means no cap. The one-argument constructor keeps this
   * default.
   */
  private int maxWidth = Integer.MAX_VALUE;

  public MaxWidthLinearLayout(Context paramContext) {
    super(paramContext);
  }

  public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray ta = getContext().obtainStyledAttributes(attrs, com.obnevio.oldEverTask.R.styleable.MaxWidthLinearLayout);
    maxWidth = ta.getDimensionPixelSize(com.obnevio.oldEverTask.R.styleable.MaxWidthLinearLayout_maxWidth, Integer.MAX_VALUE);
    ta.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int specWidth = MeasureSpec.getSize(widthMeasureSpec);
    // The spec is narrowed only when the limit is positive and smaller than the offered size, and
    // its mode is kept. For example, a limit of 600 turns AT_MOST 1080 into AT_MOST 600, while an
    // offered 400 stays as it is.
    if ((this.maxWidth > 0) && (this.maxWidth < specWidth)) {
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxWidth, MeasureSpec.getMode(widthMeasureSpec));
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
