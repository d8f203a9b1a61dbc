/*
 * Draws a row of small dots for a horizontally scrolling banner and keeps one dot selected.
 * updateIndicator adds or removes 4dp dots so the count matches the page count, chaining them in a
 * packed horizontal ConstraintLayout chain so the group stays centred. setAdapter hooks a scroll
 * listener that derives the current page from the scroll position and moves the selection.
 * selectedIndex is shared by both paths and names the dot that is currently selected.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger2;

import display.DisplayUtils;
import com.obnevio.oldEverTask.R;

public class FeedsBannerIndicator extends ConstraintLayout {

    private int selectedIndex;

    public FeedsBannerIndicator(Context context) {
        this(context, null, 0);
    }

    public FeedsBannerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedsBannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateIndicator(int size, int index) {
        // Returns without change when index is not below size, e.g. size 3 with index 3.
        if (size <= index) {
            return;
        }
        int childCount = getChildCount();
        // When the dot count already matches, the method returns before touching the selection, so
        // the index takes effect only when the count changes.
        if (childCount == size) {
            return;
        }
        View view;
        // Each new dot is linked to the one before it, and that dot's right side is moved from the
        // parent to the new dot, so only the last dot is anchored to the parent's right and the
        // chain stays closed.
        if (childCount < size) {
            for (int i = childCount; i < size; i++) {
                boolean sel = index == i;
                View lastView = null;
                view = new View(getContext());
                view.setId(View.generateViewId());
                view.setBackgroundResource(R.drawable.feeds_banner_dot_selector);
                view.setSelected(sel);
                ConstraintLayout.LayoutParams layoutParams =
                        new ConstraintLayout.LayoutParams(DisplayUtils.dpToPx(getContext(), 4F), DisplayUtils.dpToPx(getContext(), 4F));
                if (i != 0) {
                    lastView = getChildAt(i - 1);
                }
                if (i == 0) {
                    layoutParams.leftToLeft = LayoutParams.PARENT_ID;
                    layoutParams.horizontalChainStyle = LayoutParams.CHAIN_PACKED;
                } else if (lastView != null) {
                    layoutParams.leftToRight = lastView.getId();
                }
                layoutParams.leftMargin = layoutParams.rightMargin = DisplayUtils.dpToPx(getContext(), 2.5F);
                layoutParams.rightToRight = LayoutParams.PARENT_ID;
                if (i != 0 && lastView != null) {
                    ConstraintLayout.LayoutParams lastLP =
                            (ConstraintLayout.LayoutParams) lastView.getLayoutParams();
                    if (lastLP.rightToRight == LayoutParams.PARENT_ID) {
                        lastLP.rightToRight = LayoutParams.UNSET;
                    }
                    lastLP.rightToLeft = view.getId();
                    lastView.setLayoutParams(lastLP);
                }
                addView(view, layoutParams);
            }
        } else {
            // Removes from the end, e.g. 5 dots shrunk to 3 removes indexes 4 and 3, then anchors
            // the new last dot's right side to the parent.
            int start = childCount - 1, len = childCount - size;
            for (; len > 0; len--, start--) {
                removeViewAt(start);
            }
            View lastView = getChildAt(size - 1);
            ConstraintLayout.LayoutParams lastLP =
                    (ConstraintLayout.LayoutParams) lastView.getLayoutParams();
            lastLP.rightToLeft = LayoutParams.UNSET;
            lastLP.rightToRight = LayoutParams.PARENT_ID;
            lastView.setLayoutParams(lastLP);
        }
        // The old selection is cleared only if that dot still exists, e.g. selectedIndex 4 after
        // shrinking to 3 dots is skipped.
        if (selectedIndex < getChildCount()) {
            getChildAt(selectedIndex).setSelected(false);
        }
        getChildAt(index).setSelected(true);
        selectedIndex = index;
    }

    public void setAdapter(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemOffset = recyclerView.computeHorizontalScrollOffset();
                int itemExtent = recyclerView.computeHorizontalScrollExtent();
                int itemRange = recyclerView.computeHorizontalScrollRange();
                // Picks the page under the viewport's centre: offset 1000, extent 500, range 3000
                // with 3 dots gives (1000+250)/3000*3 = 1.25, truncated to 1.
                int index = (int) ((itemOffset + itemExtent / 2) * 1.0F / itemRange * getChildCount());
                Logger2.debug("FeedsBannerIndicator_onScrollStateChanged index: " + index);
                // Selection moves only for a changed, valid index.
                if (index != selectedIndex && index >= 0 && index < getChildCount()) {
                    getChildAt(index).setSelected(true);
                    getChildAt(selectedIndex).setSelected(false);
                    selectedIndex = index;
                }
            }
        });
    }

    public void setIndicatorSize(int size) {}
}
