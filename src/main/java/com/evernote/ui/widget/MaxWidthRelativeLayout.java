package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that never grows wider than its maximum width, as MaxWidthFrameLayout does for frames.
 */
public class MaxWidthRelativeLayout extends RelativeLayout {

    private int maxWidth = Integer.MAX_VALUE;
    /** Pads the sides to keep the content within the maximum width, instead of narrowing the layout. */
    private boolean usePadToBound;
    private int baseLeftPadding;
    private int baseRightPadding;

    public MaxWidthRelativeLayout(Context context) {
        super(context);
    }

    public MaxWidthRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxWidthRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    /** The side padding set so far stays as the base that padding to the bound adds to. */
    public void setUsePadToBound(boolean usePadToBound) {
        if (this.usePadToBound) {
            setPadding(baseLeftPadding, getPaddingTop(), baseRightPadding, getPaddingBottom());
        }
        this.usePadToBound = usePadToBound;
        baseLeftPadding = getPaddingLeft();
        baseRightPadding = getPaddingRight();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (usePadToBound) {
            int inset = maxWidth > 0 && maxWidth < widthSize ? (widthSize - maxWidth) / 2 : 0;
            setPadding(baseLeftPadding + inset, getPaddingTop(), baseRightPadding + inset, getPaddingBottom());
        } else if (maxWidth > 0 && maxWidth < widthSize) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
