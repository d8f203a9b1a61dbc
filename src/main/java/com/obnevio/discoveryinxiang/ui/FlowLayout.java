/*
 * Lays out children left to right and wraps to a new line when the next child, margins included,
 * would pass the width minus horizontal padding. onMeasure and onLayout run the same wrap rule
 * over the visible children, so the height from measuring matches the positions from layout. Lines
 * are separated by verticalSpacing, taken from the lineSpacing attribute, and each line is as tall
 * as its tallest child plus that child's vertical margins. onLayout also records how many children
 * each line holds in lineCounts.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    /**
     * Rebuilt on every layout pass, with one entry per line, the last line included.
     */
    private List<Integer> lineCounts = new ArrayList<Integer>();
    private int verticalSpacing = 0;

    public FlowLayout(Context context) {
       this(context,null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * The three generateLayoutParams overrides give children MarginLayoutParams, so the margin
     * branches in measuring and layout apply to views added through this layout.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(),attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        // lineSpacing gives the vertical gap between lines, default 0.
        verticalSpacing = attributes.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0);
        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        int lineHeight = 0;
        int lineWidthSum = getPaddingLeft() + getPaddingRight();
        int heightSum = topPadding;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }

            int childWidth;
            int childHeight;
            int childHorizonMargin = 0;
            int childVerticalMargin = 0;
            LayoutParams childLayoutParams = childView.getLayoutParams();
            if (childLayoutParams instanceof MarginLayoutParams) {
                // heightSum is passed as height already used, so children measured lower down are
                // offered less height under an AT_MOST or EXACTLY spec; width used is 0, so each
                // child may take the full width.
                measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, heightSum);
                MarginLayoutParams marginParams = (MarginLayoutParams) childLayoutParams;
                childHorizonMargin = marginParams.leftMargin + marginParams.rightMargin;
                childVerticalMargin = marginParams.topMargin + marginParams.bottomMargin;
            } else {
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            }
            childWidth = childView.getMeasuredWidth();
            childHeight = childView.getMeasuredHeight();
            int beginRight = lineWidthSum + childHorizonMargin + childWidth;
            // Example: width 300, padding 10 on each side, children 100 wide with no margins;
            // after two children lineWidthSum is 220, and the third gives 320 > 300, so it wraps.
            // A child that alone is wider than the room still wraps, even as the first child,
            // adding verticalSpacing above it.
            if ((beginRight) > selfWidth) {
                lineWidthSum = leftPadding + rightPadding;
                heightSum = heightSum + lineHeight + verticalSpacing;
                lineHeight = 0;     //换行后行高重新置为0
            }
            if ((childHeight + childVerticalMargin) > lineHeight) {
                lineHeight = childHeight + childVerticalMargin;
            }

            lineWidthSum += childWidth + childHorizonMargin;
        }
        // Width is always the spec size, whatever its mode; height is computed from the lines
        // unless the spec is EXACTLY.
        int resultWidth = selfWidth;
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            selfHeight = heightSum + lineHeight + bottomPadding;
        }
        setMeasuredDimension(resultWidth, selfHeight);
    }

    @Override
    protected void onLayout(boolean b, int left, int top, int right, int bottom) {
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();
        int topPadding = getPaddingTop();
        int selfWidth = right - left;
        int lineHeight = 0;
        int lineWidthSum = leftPadding + rightPadding;
        // left edge of the next child in the current line
        int lineLeft = leftPadding;
        int childViewLeft;
        int childViewTop;
        int childViewRight;
        int childViewBottom;

        lineCounts.clear();
        int lineChildCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            LayoutParams childLayoutParams = childView.getLayoutParams();
            int childHorizonMargin = 0;
            int childVerticalMargin = 0;
            if (childLayoutParams instanceof MarginLayoutParams) {
                MarginLayoutParams marginParams = (MarginLayoutParams) childLayoutParams;
                childViewLeft = lineLeft + marginParams.leftMargin;
                // Children are top-aligned within a line, offset only by their own top margin.
                childViewTop = topPadding + marginParams.topMargin;
                childHorizonMargin = marginParams.leftMargin + marginParams.rightMargin;
                childVerticalMargin = marginParams.topMargin + marginParams.bottomMargin;
                childViewRight = childViewLeft + childWidth;
                childViewBottom = childViewTop + childHeight;

            } else {
                childViewLeft = lineLeft;
                childViewRight = childViewLeft + childWidth;
                childViewTop = topPadding;
                childViewBottom = childViewTop + childHeight;
            }
            int beginLeft = lineWidthSum + childHorizonMargin + childWidth;
            // On a wrap, the finished line's count is stored and this child's box is recomputed at
            // the start of the new line.
            if ((beginLeft) > (selfWidth)) {
                lineWidthSum = leftPadding + rightPadding;
                lineLeft = leftPadding;
                topPadding = topPadding + lineHeight + verticalSpacing;
                lineHeight = 0;     //换行后行高重新置为0

                lineCounts.add(lineChildCount);
                lineChildCount = 0;

                if (childLayoutParams instanceof MarginLayoutParams) {
                    MarginLayoutParams marginParams = (MarginLayoutParams) childLayoutParams;
                    childViewLeft = leftPadding + marginParams.leftMargin;
                    childViewRight = childViewLeft + childWidth;
                    childViewTop = topPadding + marginParams.topMargin;
                    childViewBottom = childViewTop + childHeight;

                } else {
                    childViewLeft = leftPadding;

                    childViewTop = topPadding;
                    childViewRight = childViewLeft + childWidth;
                    childViewBottom = childViewTop + childHeight;
                }

            }
            if ((childHeight + childVerticalMargin) > lineHeight) {        //行高
                lineHeight = childHeight + childVerticalMargin;
            }
            childView.layout(childViewLeft, childViewTop, childViewRight, childViewBottom);
            lineChildCount++;
            // Moves the next child's left edge past this child and its horizontal margins.
            lineLeft += childWidth + childHorizonMargin;
            lineWidthSum += childWidth + childHorizonMargin;
        }
        // Stores the final line, so with no visible children lineCounts holds a single 0.
        lineCounts.add(lineChildCount);

    }
}
