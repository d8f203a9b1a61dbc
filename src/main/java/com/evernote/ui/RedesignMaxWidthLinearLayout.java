/*
 * Caps the width a LinearLayout measures itself at by shrinking the width MeasureSpec before
 * normal LinearLayout measuring runs. When inflated from XML, the cap comes from the maxWidth
 * styled attribute; when built in code, it stays at Integer.MAX_VALUE.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RedesignMaxWidthLinearLayout extends LinearLayout {

    private int maxWidth = Integer.MAX_VALUE;
    
    public RedesignMaxWidthLinearLayout(Context context) {
        super(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Limit the maximum size of the layout
        if (maxWidth > 0 && maxWidth < widthSize) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, widthMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public RedesignMaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing max width attribute leaves the cap off.
        final TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, com.obnevio.oldEverTask.R.styleable.MaxWidthLinearLayout);
        maxWidth = styledAttrs.getDimensionPixelSize(com.obnevio.oldEverTask.R.styleable.MaxWidthLinearLayout_maxWidth, Integer.MAX_VALUE);
        // The TypedArray is released once the single value is read, since the attribute is not
        // needed afterwards.
        styledAttrs.recycle();
    }
}
