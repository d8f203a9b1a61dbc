/*
 * Grid recycler view that derives its span count from the measured width divided by a column width
 * read from XML attributes, capped by a maximum. setLayoutManager accepts only a grid manager and
 * keeps a reference, which onMeasure updates after each measure pass.
 */
package com.evernote.ui.widget;

import com.obnevio.oldEverTask.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A recycler view that automatically sets the number of columns according to the column width
 */
public class AutoFitRecyclerView extends RecyclerView {
    private GridLayoutManager gridLayoutManager;
    /**
     * -1, or any other non-positive width, turns auto-fitting off.
     */
    private int columnWidth = -1;
    private int maxColumns = Integer.MAX_VALUE;

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Reads no attributes, so columnWidth stays -1 and the span count is never changed here.
     */
    public AutoFitRecyclerView(Context context) {
        super(context);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoFitRecyclerView);
            columnWidth = a.getDimensionPixelSize(R.styleable.AutoFitRecyclerView_columnWidth, -1);
            maxColumns = a.getInt(R.styleable.AutoFitRecyclerView_maxColumns, Integer.MAX_VALUE);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // Example: at 1000 px wide with 300 px columns this gives 3 spans, and at 200 px the
            // quotient 0 is raised to 1. A maxColumns of 2 then caps the 3 to 2.
            int newColumns = Math.max(1, getMeasuredWidth() / columnWidth);
            if (newColumns > maxColumns) {
                newColumns = maxColumns;
            }
            // Relies on setLayoutManager having already stored the grid manager.
            gridLayoutManager.setSpanCount(newColumns);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager manager) throws AssertionError {
        // Any other manager type, and null, is rejected before the base class sees it.
        if (!(manager instanceof GridLayoutManager)) {
            throw new AssertionError("GridLayoutManager object expected");
        }

        super.setLayoutManager(manager);
        gridLayoutManager = (GridLayoutManager) manager;
    }

}
