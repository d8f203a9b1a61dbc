/*
 * Operations a search results view exposes: its list, item state by key, query changes and row
 * binding.
 */
package com.evernote.ui.search;

import android.view.View;

import androidx.annotation.Nullable;

public interface SearchResultsView {
    View getListView();
    boolean isItemSelected(String key);
    Boolean lookupItem(String key);
    void onQueryChanged(String query);
    void bindItemView(int i, @Nullable View view);
}
