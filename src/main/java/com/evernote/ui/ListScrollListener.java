package com.evernote.ui;

import android.widget.AbsListView;

/**
 * Hands each scroll of a list on together with the list's current scroll state, so a subclass
 * sees in one callback both where the list is and whether it is at rest.
 */
public abstract class ListScrollListener implements AbsListView.OnScrollListener {

    private int scrollState = SCROLL_STATE_IDLE;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        onScrollChanged(view, scrollState, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onScrollChanged(view, scrollState, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public abstract void onScrollChanged(AbsListView view, int scrollState, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount);
}
