/*
 * Caps a FrameLayout's width at maxWidth, optionally only in landscape or only on tablets. Each
 * measure pass either narrows the width spec or, with centerContent, sets equal left and right
 * padding so the children sit in a centred band. It then tells the listener whether the cap
 * applied. setMaxWidth changes the cap at runtime.
 */
package com.evernote.ui.widget;

import com.obnevio.oldEverTask.R;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evernote.util.TabletDetector;

public class MaxWidthFrameLayout extends FrameLayout {

    public interface MaxWidthChangeListener {
        void onWidthLimitApplied(boolean limited);
    }

    private MaxWidthChangeListener listener;
    private int maxWidth = Integer.MAX_VALUE;
    private boolean centerContent = false;
    private boolean landscapeOnly;
    private boolean tabletOnly;

    public MaxWidthFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int orientation = getContext().getResources().getConfiguration().orientation;
        boolean limited = false;
        // Every check must hold: a positive cap below the offered width, landscape orientation
        // when landscapeOnly is set, and a tablet when tabletOnly is set.
        if (maxWidth > 0 && maxWidth < widthSize && (!landscapeOnly || orientation == Configuration.ORIENTATION_LANDSCAPE) && (!tabletOnly || TabletDetector.isTablet())) {
            if (centerContent) {
                // For example, 1200 offered with a cap of 800 gives 200 on each side, and the
                // width spec itself is left unchanged.
                setPadding((widthSize - maxWidth) / 2, getPaddingTop(), (widthSize - maxWidth) / 2, getPaddingBottom());
            } else {
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, widthMode);
            }
            limited = true;
        } else if (centerContent) {
            // When the cap does not apply, left and right padding are set to 0, replacing any
            // horizontal padding set elsewhere.
            setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        }
        if (listener != null) {
            // Called on every measure pass, so the listener may hear the same value many times.
            listener.onWidthLimitApplied(limited);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public MaxWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthFrameLayout);
        maxWidth = a.getDimensionPixelSize(R.styleable.MaxWidthFrameLayout_maxWidth, Integer.MAX_VALUE);
        centerContent = a.getBoolean(R.styleable.MaxWidthFrameLayout_centerContent, false);
        landscapeOnly = a.getBoolean(R.styleable.MaxWidthFrameLayout_landscapeOnly, false);
        tabletOnly = a.getBoolean(R.styleable.MaxWidthFrameLayout_tabletOnly, false);
        a.recycle();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        // Requests a new measure so the new cap takes effect.
        requestLayout();
    }

    public void setListener(MaxWidthChangeListener listener) {
        this.listener = listener;
    }
}
