/*
 * Reports a tap on a search-history row by passing the row position and its entry from the
 * fragment's history list to the adapter's listener, if one is set.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final EverhubSearchHistoryAdapter adapter;
    final int position;

    ItemClickListener(EverhubSearchHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemClickListener != null) {
            // The position is fixed when the listener is built, so the entry is looked up by that
            // index in the fragment's history list at the time of the click.
            adapter.itemClickListener.onItemClick(position, adapter.fragment.historyItems.get(position));
        }
    }
}
