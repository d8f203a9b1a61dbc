package com.evernote.ui.search;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * A list of searchable items keyed by string, plus a row-binding call.
 */
public interface SearchResultsView {
    View getListView();
    boolean isItemSelected(String str);
    Boolean lookupItem(String str);
    void onQueryChanged(String str);
    /**
     * The view may be null.
     */
    void bindItemView(int i, @Nullable View view);
}
