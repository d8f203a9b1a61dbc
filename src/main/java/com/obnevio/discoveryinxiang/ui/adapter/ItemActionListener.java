/*
 * Reports a tap on a search-history row's delete control by passing the row position and its entry
 * from the fragment's history list to the adapter's listener, if one is set.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.View;

class ItemActionListener implements View.OnClickListener {

    final EverhubSearchHistoryAdapter adapter;
    final int position;

    ItemActionListener(EverhubSearchHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemClickListener != null) {
            // The position is fixed when the listener is built, so the entry is looked up by that
            // index in the fragment's history list at the time of the click.
            adapter.itemClickListener.onItemDelete(position, adapter.fragment.historyItems.get(position));
        }
    }
}
