/*
 * Base scroll listener that classifies each scroll callback as a move toward later items, a move
 * toward earlier items, or no move, and passes the result to onScrollMove. It compares the first
 * visible position, and when that is unchanged the top of the first child, against a stored
 * baseline. The baseline is stored on the first callback and after each reported move; a no-move
 * result keeps the old baseline.
 */
package com.evernote.ui;

import android.widget.AbsListView;

import com.evernote.Evernote;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public abstract class ScrollDirectionListener implements AbsListView.OnScrollListener {
    /**
     * Pixel threshold that a child's top must pass before a shift within the same first item
     * counts as a move; it is read once from resources when the class loads.
     */
    private static int slideMinOffset;
    /**
     * Top of the first child at the last baseline; it keeps its old value when the list had no
     * child at that time.
     */
    private int lastChildTop = -1;
    /**
     * First visible position at the last baseline; -1 means no baseline has been stored yet.
     */
    private int lastFirstVisible = -1;

    /**
     * Direction is 1 when the list moved toward later items, 0 toward earlier ones,
     * and 2 when it did not move beyond the minimum slide offset.
     */
    public abstract void onScrollMove(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int direction);

    static {
        String simpleName = ScrollDirectionListener.class.getSimpleName();
        new Logger2(simpleName, null);
        slideMinOffset = Evernote.getAppContext().getResources().getDimensionPixelOffset(R.dimen.slide_min_offset);
    }

    private void rememberScrollPosition(AbsListView absListView, int firstVisible) {
        this.lastFirstVisible = firstVisible;
        if (absListView.getChildCount() > 0 && absListView.getChildAt(0) != null) {
            this.lastChildTop = absListView.getChildAt(0).getTop();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastFirstVisible = this.lastFirstVisible;
        if (lastFirstVisible == -1) {
            rememberScrollPosition(absListView, firstVisibleItem);
            onScrollMove(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 2);
            return;
        }
        if (firstVisibleItem > lastFirstVisible) {
            onScrollMove(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 1);
        } else if (firstVisibleItem >= lastFirstVisible) {
            int top;
            if (absListView.getChildCount() > 0 && absListView.getChildAt(0) != null) {
                top = absListView.getChildAt(0).getTop();
            } else {
                top = -1;
            }
            if (top == -1) {
                onScrollMove(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 2);
                return;
            }
            int lastChildTop = this.lastChildTop;
            if (top == lastChildTop) {
                onScrollMove(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 2);
                return;
            }
            // The first child moved down past the threshold, so earlier content came into view.
            // With a threshold of 10, a baseline top of -20 and a new top of -5, the difference of
            // 15 gives direction 0.
            if (top - lastChildTop > slideMinOffset) {
                onScrollMove(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 0);
            } else {
                // Small moves return without updating the baseline, so drift adds up. From a
                // baseline of -20, a top of -25 gives 2, and a later top of -35 differs by 15 and
                // gives 1.
                if (lastChildTop - top <= slideMinOffset) {
                    onScrollMove(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 2);
                    return;
                }
                onScrollMove(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 1);
            }
        } else {
            onScrollMove(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 0);
        }
        rememberScrollPosition(absListView, firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The baseline is reset when a drag begins.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            rememberScrollPosition(absListView, absListView.getFirstVisiblePosition());
        }
    }
}
