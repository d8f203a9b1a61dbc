/*
 * Caps a LinearLayout's size with optional maxWidth and maxHeight attributes by rewriting the
 * measure specs before LinearLayout measures its children. The caps are applied to the size
 * measured in the previous pass, then narrowed by an AT_MOST limit or replaced by an EXACTLY size
 * from the parent. Only an axis whose result differs from that previous size gets a new EXACTLY
 * spec.
 */
package com.evernote.ui.widget;

import com.obnevio.oldEverTask.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout with the ability to stretch and has size limitations.
 */
public class StretchLinearLayout extends LinearLayout {

    /**
     * Pixels; -1 (and any value up to 0) means no cap on this axis, since only positive values are
     * checked.
     */
    int maxWidth = -1;

    int maxHeight = -1;

    public StretchLinearLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // Read before super.onMeasure, so these hold the previous pass's result (0 on the first
        // pass).
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int forcedWidth = measuredWidth;
        int forcedHeight = measuredHeight;

        if (maxWidth > 0 && forcedWidth > maxWidth) {
            forcedWidth = maxWidth;
        }
        // Example: previous width 300, maxWidth 200, AT_MOST 250 gives min(200, 250) = 200, so the
        // spec becomes EXACTLY 200. An EXACTLY spec overrides maxWidth.
        if (widthSpecMode == MeasureSpec.AT_MOST) {
            forcedWidth = Math.min(forcedWidth, widthSpecSize);
        } else if (widthSpecMode == MeasureSpec.EXACTLY) {
            forcedWidth = widthSpecSize;
        }

        if (maxHeight > 0 && forcedHeight > maxHeight) {
            forcedHeight = maxHeight;
        }

        if (heightSpecMode == MeasureSpec.AT_MOST) {
            forcedHeight = Math.min(forcedHeight, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.EXACTLY) {
            forcedHeight = heightSpecSize;
        }

        // When the forced size equals the previous size, the parent's original spec, including its
        // mode, is passed on unchanged.
        if (forcedWidth != measuredWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(forcedWidth, MeasureSpec.EXACTLY);
        }
        if (forcedHeight != measuredHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(forcedHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public StretchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StretchLinearLayout);
            // getDimension returns float pixels; the cast truncates them.
            maxWidth = (int) ta.getDimension(R.styleable.StretchLinearLayout_maxWidth, -1);
            maxHeight = (int) ta.getDimension(R.styleable.StretchLinearLayout_maxHeight, -1);
            ta.recycle();
        }
    }

    public StretchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }
}
