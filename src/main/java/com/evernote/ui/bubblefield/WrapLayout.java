/*
 * Arranges children left to right in rows, starting a new row when the next child would cross the
 * right padding, much like wrapped text. onMeasure walks the children in rows to size the layout,
 * and onLayout repeats the walk to place each child at its measured size. Spacing comes from each
 * child's WrapLayoutParams, whose defaults are copied from the layout's horizontalSpacing and
 * verticalSpacing fields set in the constructor. When bottomAligned is set, alignRowToBottom moves
 * the shorter children in each finished row down so their bottoms line up.
 */
package com.evernote.ui.bubblefield;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.oldEverTask.R;
import com.evernote.ui.helper.DimensionUtil;

public class WrapLayout extends ViewGroup
{
    /**
     * Read from the bottomAligned attribute and false by default; only alignRowToBottom consults
     * it.
     */
    private boolean bottomAligned;
    /**
     * Pixel gaps used only as defaults for new WrapLayoutParams; measuring and layout read spacing
     * from each child's params.
     */
    private int horizontalSpacing;
    private int verticalSpacing;

    /**
     * Per-child gaps: horizontalSpacing is added after the child in its row, and verticalSpacing
     * is added to the child's height when sizing the row. Width and height start at 0 and are
     * overwritten in generateLayoutParams.
     */
    public static class WrapLayoutParams extends LayoutParams
    {
        public float horizontalSpacing;
        public float verticalSpacing;

        public WrapLayoutParams(float horizontalSpacing, float verticalSpacing)
        {
            super(0, 0);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    public WrapLayout(Context context)
    {
        this(context, null);
    }

    /**
     * Shifts each visible child from startIndex (inclusive) to stopIndex (exclusive) down by the
     * room left under it in a row of height newRowY. Example: a row height of 60 and a child 40
     * high with spacing 8 give yDiff 12, so the child moves down 12 pixels. It works from each
     * child's current layout position, so it must run after the row's children have been laid out.
     */
    private int alignRowToBottom(int newRowY, int startIndex, int stopIndex)
    {
        if (bottomAligned) {
            int i = startIndex;
            while(i < stopIndex) {
                View v = getChildAt(i);
                if (v.getVisibility() != View.GONE) {
                    WrapLayoutParams params = (WrapLayoutParams) v.getLayoutParams();
                    int yDiff = newRowY - (v.getHeight() + (int) ((float) params.verticalSpacing));
                    // The tallest child in the row has yDiff 0 and stays where it is.
                    if (yDiff > 0) {
                        v.layout(v.getLeft(), v.getTop() + yDiff, v.getRight(),
                                v.getBottom() + yDiff);
                    }
                }
                i++;
            }
        }
        return startIndex;
    }

    /**
     * Any other params class would fail the casts in onMeasure, onLayout and alignRowToBottom.
     */
    protected boolean checkLayoutParams(LayoutParams params)
    {
        return params instanceof WrapLayoutParams;
    }

    protected LayoutParams generateDefaultLayoutParams()
    {
        return new WrapLayoutParams(this.horizontalSpacing, this.verticalSpacing);
    }

    /**
     * Keeps only the width, height and animation parameters of the given params; spacing always
     * comes from the layout's defaults.
     */
    protected LayoutParams generateLayoutParams(LayoutParams params)
    {
        LayoutParams defaultParams = new WrapLayoutParams(this.horizontalSpacing, this.verticalSpacing);
        defaultParams.width = params.width;
        defaultParams.layoutAnimationParameters = params.layoutAnimationParameters;
        defaultParams.height = params.height;
        return defaultParams;
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int childCount = getChildCount();
        int boundsWidth = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        // Index of the first child in the current row, handed to alignRowToBottom when the row
        // ends.
        int lastViewIndexInRow = 0;

        for (int i = 0; i < childCount; i++)
        {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE)
            {
                int childWidth = view.getMeasuredWidth();
                int childHeight = view.getMeasuredHeight();
                WrapLayoutParams layoutParams = (WrapLayoutParams) view.getLayoutParams();
                // Wraps when the child's right edge plus the right padding would pass the layout
                // width. A child wider than the whole row still gets a row of its own and
                // overflows the right edge.
                if (childWidth + x + getPaddingRight() > boundsWidth)
                {
                    // Closes the previous row before the new one starts; rowHeight still holds
                    // that row's height at this point.
                    alignRowToBottom(rowHeight, lastViewIndexInRow, i);
                    x = getPaddingLeft();
                    y += rowHeight;
                    // Seeds the new row with this child's height plus its vertical spacing.
                    rowHeight = childHeight + (int) layoutParams.verticalSpacing;
                    lastViewIndexInRow = i;
                }
                view.layout(x, y, childWidth + x, childHeight + y);
                // The row height is the tallest child plus its vertical spacing; for example,
                // children 40 and 60 high with spacing 8 give 68.
                rowHeight = (int) Math.max(rowHeight, layoutParams.verticalSpacing + childHeight);
                x = (int) (x + (layoutParams.horizontalSpacing + childWidth));
            }
        }
        // The last row is never closed by a wrap, so it is aligned here.
        alignRowToBottom(rowHeight, lastViewIndexInRow, childCount);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // With no width limit there is nothing to wrap against, so the layout reports zero size.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
        {
            setMeasuredDimension(0, 0);
            return;
        }
        boolean isRowFull = false;
        int availableWidth = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()) - getPaddingRight();
        int availableHeight = (MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()) - getPaddingBottom();
        int childCount = getChildCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int index = 0; index < childCount; index++)
        {
            View view = getChildAt(index);
            if (view.getVisibility() == View.GONE)
                continue;
            WrapLayoutParams layoutParams = (WrapLayoutParams) view.getLayoutParams();
            // Mode 0 is UNSPECIFIED, so a child may take any height unless the parent gives an
            // AT_MOST limit.
            int view_h = MeasureSpec.makeMeasureSpec(0, 0);

            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
            {
                view_h = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
            }
            // Each child may be at most as wide as the inner width.
            view.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), view_h);

            int view_w = view.getMeasuredWidth();
            int view_h2 = view.getMeasuredHeight();
            // As in onLayout, the row height is updated after the wrap check, so a wrapped child
            // counts only in its new row.
            // This checks against the width with padding already removed, while onLayout checks
            // against the full bounds width. The two can wrap at different children.
            if (view_w + x + getPaddingRight() > availableWidth)
            {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = view_h2 + (int) layoutParams.verticalSpacing;
            }
            rowHeight = (int) Math.max((float)rowHeight, (float)view_h2 + layoutParams.verticalSpacing);
            x = (int) ((float) x + ((float) view_w + layoutParams.horizontalSpacing));
        }
        // UNSPECIFIED height takes the height of all rows counted from the top padding. AT_MOST
        // takes that height when it is below the limit and the limit otherwise. EXACTLY keeps the
        // given height less the vertical padding.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            availableHeight = y + rowHeight;
        else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
        {
            int layoutHeight = y + rowHeight;
            if (layoutHeight >= availableHeight)
                isRowFull = false;
            else
                isRowFull = true;
            if (isRowFull)
                availableHeight = layoutHeight;
        }
        // The reported width is the spec width less the horizontal padding.
        setMeasuredDimension(availableWidth, availableHeight);
    }

    public WrapLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Both spacings default to 1dp converted to pixels when no attribute supplies them.
     */
    public WrapLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        int spacing = (int)DimensionUtil.dpToPx(1);
        if (attrs == null)
        {
            horizontalSpacing = spacing;
            verticalSpacing = spacing;
            bottomAligned = false;
        }
        else
        {
            // The TypedArray is recycled once read.
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.WrapLayout, defStyle, 0);
            horizontalSpacing = styledAttributes.getDimensionPixelSize(R.styleable.WrapLayout_horizontalSpacing, spacing);
            verticalSpacing = styledAttributes.getDimensionPixelSize(R.styleable.WrapLayout_verticalSpacing, spacing);
            bottomAligned = styledAttributes.getBoolean(R.styleable.WrapLayout_bottomAligned, false);
            styledAttributes.recycle();
        }
    }
}
