package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obnevio.oldEverTask.R;

import logging.Logger2;

/**
 * A linear layout that, when its children don't fit, either lets a designated
 * child share the available space or hides that child.
 **/
public class LinearLayoutWithOptionalChild extends LinearLayout {

    static {
        new Logger2("LinearLayoutWithOptionalChild", null);
    }

    private int optionalChildMode;
    private int optionalChildId;

    public LinearLayoutWithOptionalChild(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // mode 0 leaves the optional child alone
        if (MeasureSpec.getMode(getOrientation() == HORIZONTAL ? widthMeasureSpec : heightMeasureSpec) == MeasureSpec.UNSPECIFIED || optionalChildMode == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final boolean isHorizontal = getOrientation() == HORIZONTAL;
        final int availableSize = MeasureSpec.getSize(isHorizontal ? widthMeasureSpec : heightMeasureSpec);
        int neededSize = (isHorizontal ? (getPaddingLeft() + getPaddingRight()) : (getPaddingTop() + getPaddingBottom()));

        View child;

        //
        // 1. measure
        //

        for (int idx = 0; idx < getChildCount(); ++idx) {
            child = getChildAt(idx);

            // Restores the visibility saved in the tag before measuring, so a child hidden by mode
            // 2 on an earlier pass is measured again. Mode 2 writes this tag before hiding the
            // child.
            final Object storedVisibilityObj = child.getTag(R.id.linearlayout_optional_child_visibility);
            if (storedVisibilityObj instanceof Integer) {
                child.setVisibility((Integer) storedVisibilityObj);
            }

            if (child.getVisibility() == GONE) {
                continue;
            }

            // A 0 spec is UNSPECIFIED with size 0, so children are measured at their natural size
            // along the orientation.
            measureChild(child, isHorizontal ? 0 : widthMeasureSpec, isHorizontal ? heightMeasureSpec : 0);
            neededSize += (isHorizontal ? child.getMeasuredWidth() : child.getMeasuredHeight());
        }

        //
        // 2. apply staging; the modified layout params will get consumed later
        //    on.
        //

        if ((child = findViewById(optionalChildId)) != null) {
            LayoutParams childAsChildParams = (LayoutParams) child.getLayoutParams();

            // Margins are not counted in neededSize, only padding and measured sizes.
            boolean overflow = neededSize > availableSize;

            if (optionalChildMode == 1) {
                // share the available space with the designated child
                childAsChildParams.weight = overflow ? 1 : 0;
                child.setLayoutParams(childAsChildParams);
            } else if (optionalChildMode == 2) {
                // hide the designated child if there isn't enough space, show it if there is
                final Object originalValueObj = (child).getTag(R.id.linearlayout_optional_child_visibility);
                int originalValue = (originalValueObj instanceof Integer) ? (Integer) originalValueObj : child.getVisibility();
                child.setTag(R.id.linearlayout_optional_child_visibility, originalValue);
                child.setVisibility(overflow ? View.GONE : originalValue);
            }
        }

        //
        // 3. Finally, let our superclass do the final measurement
        //

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public LinearLayoutWithOptionalChild(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutWithOptionalChild);

        optionalChildId = ta.getResourceId(R.styleable.LinearLayoutWithOptionalChild_optionalChildId, 0);
        optionalChildMode = ta.getInt(R.styleable.LinearLayoutWithOptionalChild_optionalChildMode, 0);

        ta.recycle();
    }
}
