/*
 * Caps a LinearLayout's width and height, with separate width caps for portrait and landscape plus
 * optional tablet-only and landscape-only rules. The width cap is applied either as equal side
 * padding, when centerHorizontally is set, or by narrowing the width spec. paddingApplied records
 * when centring padding is in place so it can later be set back to 0. The height cap is checked
 * separately and only narrows the height spec.
 */
package com.evernote.ui.widget;

import com.obnevio.oldEverTask.R;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evernote.util.TabletDetector;

public class MaxWidthLinearLayout extends LinearLayout {

    /**
     * Read from XML only as the default for the portrait and landscape caps; onMeasure uses a
     * local variable of the same name.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private int maxWidthPortrait = Integer.MAX_VALUE;
    private int maxWidthLandscape = Integer.MAX_VALUE;
    private boolean centerHorizontally = false;
    private boolean landscapeOnly;
    private boolean heightLimitTabletOnly = false;
    private boolean widthLimitTabletOnly = false;

    /**
     * True while the centring padding set in onMeasure is in place.
     */
    private boolean paddingApplied;

    public MaxWidthLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int orientation = getContext().getResources().getConfiguration().orientation;

        // Any orientation other than portrait, including undefined, uses the landscape cap.
        int maxWidth = orientation == Configuration.ORIENTATION_PORTRAIT ? maxWidthPortrait : maxWidthLandscape;

        if ((!widthLimitTabletOnly || TabletDetector.isTablet()) && maxWidth > 0 && maxWidth < widthSize && (!landscapeOnly || orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            if (centerHorizontally) {
                // For example, 1080 offered with a cap of 720 gives 180 on each side.
                int wid = (widthSize - maxWidth) / 2;
                setPadding(wid, getPaddingTop(), wid, getPaddingBottom());
                paddingApplied = true;
            } else {
                // When switching from centring to spec clamping, the side padding is dropped first
                // so the two are not combined.
                if (paddingApplied) {
                    paddingApplied = false;
                    setPadding(0, getPaddingTop(), 0, getPaddingBottom());
                }
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, widthMode);
            }
        } else {
            // Sets the centring padding back to 0 once the width cap stops applying.
            if (paddingApplied) {
                paddingApplied = false;
                setPadding(0, getPaddingTop(), 0, getPaddingBottom());
            }
        }

        // The height cap ignores landscapeOnly and keeps the spec's mode.
        if ((!heightLimitTabletOnly || TabletDetector.isTablet()) && maxHeight > 0 && maxHeight < heightSize) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        maxWidth = a.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxWidth, Integer.MAX_VALUE);
        maxHeight = a.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxHeight, Integer.MAX_VALUE);
        // Both orientation caps fall back to maxWidth, which is unlimited unless set.
        maxWidthPortrait = a.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxWidthPortrait, maxWidth);
        maxWidthLandscape = a.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxWidthLandscape, maxWidth);
        centerHorizontally = a.getBoolean(R.styleable.MaxWidthLinearLayout_centerHorizontally, false);
        landscapeOnly = a.getBoolean(R.styleable.MaxWidthLinearLayout_landscapeOnly, false);
        heightLimitTabletOnly = a.getBoolean(R.styleable.MaxWidthLinearLayout_heightLimitTabletOnly, false);
        widthLimitTabletOnly = a.getBoolean(R.styleable.MaxWidthLinearLayout_widthLimitTabletOnly, false);
        a.recycle();
    }

}
