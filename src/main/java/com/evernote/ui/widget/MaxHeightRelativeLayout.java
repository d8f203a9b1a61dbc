/*
 * Caps a RelativeLayout's height at maxHeight, which is read from XML and unlimited by default.
 * When the offered height is larger than the cap, it either clamps the height spec or, with
 * centerContent, pads the top and bottom equally so the children get the capped height centred.
 * The earlier padding is restored once the cap no longer applies.
 */
package com.evernote.ui.widget;

import com.obnevio.oldEverTask.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MaxHeightRelativeLayout extends RelativeLayout {

    /**
     * A value of zero or less turns the cap off.
     */
    private int maxHeight = Integer.MAX_VALUE;
    private boolean centerContent = false;
    private boolean centerPaddingApplied = false;
    private int savedPaddingTop;
    private int savedPaddingBottom;

    public MaxHeightRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Looks only at the spec's size, whatever its mode, so an UNSPECIFIED spec of size 0 never
        // triggers the cap.
        if (maxHeight > 0 && maxHeight < heightSize) {
            if (centerContent) {
                // Centering pads top and bottom equally so the content gets maxHeight; e.g. 1000
                // offered and 600 max gives 200 each. The earlier padding is restored when the limit
                // stops applying.
                if (!centerPaddingApplied) {
                    savedPaddingTop = getPaddingTop();
                    savedPaddingBottom = getPaddingBottom();
                    centerPaddingApplied = true;
                }
                setPadding(getPaddingLeft(), (heightSize - maxHeight) / 2, getPaddingRight(), (heightSize - maxHeight) / 2);
            } else {
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                // Keeps the original mode; for example, AT_MOST 1000 with a cap of 600 becomes
                // AT_MOST 600.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
            }
        } else if (centerPaddingApplied) {
            setPadding(getPaddingLeft(), savedPaddingTop, getPaddingRight(), savedPaddingBottom);
            centerPaddingApplied = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public MaxHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxHeightRelativeLayout);
        maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightRelativeLayout_maxHeight, Integer.MAX_VALUE);
        centerContent = a.getBoolean(R.styleable.MaxHeightRelativeLayout_centerContent, false);
        a.recycle();
    }

}
