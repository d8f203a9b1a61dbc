/*
 * Fragment that shows the account's message cards in a vertical staggered grid of one or two
 * columns. onCreateView builds the list, spacing and adapter. onActivityCreated and
 * onConfigurationChanged choose the column count from the screen width. onStart reloads the cards
 * from MessageManager each time the fragment starts. Activity results are logged and passed to
 * DriveHelper first.
 */
package com.evernote.messages;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.oldEverTask.R;

import java.util.List;

import logging.Logger2;

public class ExploreEvernoteFragment extends EvernoteFragment {

    protected static final Logger2 LOGGER = Logger2.getLogger(ExploreEvernoteFragment.class);

    private StaggeredGridLayoutManager layoutManager;
    private MessageCardAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Smallest card width in pixels, read in onCreateView; updateSpanCount relies on it being set
     * already.
     */
    private int minCardWidth;

    public ExploreEvernoteFragment() {
        super();
    }

    /**
     * Uses two columns only when the screen is wider than two minimum card widths. For example,
     * with minCardWidth 300, a 720-pixel screen gets 2 and a 600-pixel one gets 1. Setting the
     * layout manager here is also what first attaches it to the list.
     */
    private void updateSpanCount() {
        if (recyclerView != null) {
            int measuredWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
            int activeColumns = measuredWidth <= (minCardWidth * 2) ? 1 : 2;
            layoutManager.setSpanCount(activeColumns);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView and layoutManager exist when the column count
        // is chosen.
        updateSpanCount();
    }

    @Override
    protected String getFragmentName() {
        return "ExploreEvernoteFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);
        com.evernote.note.composer.DriveHelper.onActivityResult2(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSpanCount();
        // After a configuration change, the grid is rebuilt with the new column count and jumps
        // back to the first card.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.explore_evernote_activity, container, false);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        setToolbar(toolbar);

        setToolbarTitle(mActivity.getString(R.string.explore_evernote));
        final Resources res = mActivity.getResources();
        minCardWidth = res.getDimensionPixelSize(R.dimen.message_card_min_width);
        final int topMarginPx = res.getDimensionPixelSize(R.dimen.message_card_margin_top);
        recyclerView = v.findViewById(R.id.scroll_view);
        recyclerView.setBackgroundResource(R.drawable.card_grey_divider);
        final int sideMargin = res.getDimensionPixelSize(R.dimen.message_card_margin_sides);
        // Left and top padding, plus the right and bottom offsets from ItemSpacingDecoration, give
        // a sideMargin gap at the left edge, between columns and at the right edge. They also give
        // a topMarginPx gap above and between cards.
        recyclerView.setPadding(sideMargin, topMarginPx, 0, 0);
        // With no item animator, card changes appear without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(sideMargin, topMarginPx));
        // Starts with one column; updateSpanCount sets the real count and attaches the manager to
        // the list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps the grid from moving items around to fill gaps between columns.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        adapter = new MessageCardAdapter(mActivity);

        recyclerView.setAdapter(adapter);
        Tracker2.trackScreen("/exploreEvernote");

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Cards are fetched again on every start, so changes made while the fragment was stopped
        // show up. notifyDataSetChanged then redraws the whole list.
        List<MessageCard4> cards = MessageManager.getInstance().getCards(mActivity, getAccount());
        adapter.setCards(getAccount().getInfo(), cards);
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getDefaultTitle() {
        return "ExploreEvernote";
    }

    /**
     * Gives every card the same right and bottom offset, whatever its position.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int rightSpacing;
        private int bottomSpacing;

        public ItemSpacingDecoration(int rightSpacing, int bottomSpacing) {
            this.rightSpacing = rightSpacing;
            this.bottomSpacing = bottomSpacing;
        }

        @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = rightSpacing;
            outRect.bottom = bottomSpacing;
        }

    }

    @Override public int getDialogId() {
        return 3675;
    }
}
