/*
 * Handles taps on search suggestion rows whose adapter item is a Cursor positioned at the tapped
 * row. Column 0 gives a type code, column 1 a display name and column 2 a type-dependent value.
 * Type 6 opens a note directly through routeFragmentAction. All other types build a query
 * fragment, optionally prefixed by the fragment's active notebook or tag scope, append it to the
 * activity's base query and hand it with a Bundle of extras to SearchListFragment.dispatchSearch.
 * Both paths end by reporting the click to Tracker2.
 */
package com.evernote.ui.search;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.evernote.client.tracker.Tracker2;
import com.evernote.util.OfflineSearchUtil;
import app.prilator.TaskNavigation.NoteRouter;

class SearchItemClickListener implements AdapterView.OnItemClickListener {

    final SearchListFragment fragment;
    /**
     * When non-null, this guid is used for LINKED_NB in linked or business searches instead of the
     * row's own column 2.
     */
    final String linkedNotebookGuid;

    SearchItemClickListener(final SearchListFragment searchListFragment, final String linkedNotebookGuid) {
        fragment = searchListFragment;
        this.linkedNotebookGuid = linkedNotebookGuid;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        SearchListFragment.LOG.debug("Count: " + fragment.listView.getAdapter().getCount(), null);
        SearchListFragment.LOG.debug("onItemClick" + position, null);
        // With SearchResultsAdapter this is the adapter's single shared cursor, already moved to
        // this position, so the columns below describe the tapped row.
        Object object = fragment.listView.getAdapter().getItem(position);
        if (null == object) {
            SearchListFragment.LOG.debug("onItemClick - object was null", null);
            return;
        }
        SearchListFragment.LOG.debug(object.getClass().getName(), null);

        // Items that are not cursors are ignored and nothing is tracked.
        if (object instanceof android.database.Cursor) {
            Cursor c = (Cursor) object;
            String result = c.getString(1);
            int type = c.getInt(0);

            boolean isScopedSearch = false;
            if (type == 6) {
                // if item clicked corresponds to a note, we open this note
                String noteId = c.getString(2);
                Intent intent = new Intent();
                intent.putExtra("GUID", noteId);
                intent.putExtra("NAME", result);
                intent.putExtra("EXTRA_KEY", fragment.searchActivity.getSearchText());
                intent.setClass(fragment.mActivity.getApplicationContext(), NoteRouter.INSTANCE.noteActivityClass());

                // get the notebookGuid and put it as an Extra
                boolean isLinked = fragment.getAccount().isLinked();
                // Tries the account's own linked flag first; if no notebook guid comes back, it
                // retries with the opposite flag and keeps the flipped value. For example, a
                // non-linked account whose note is only found as linked ends up with the
                // LINKED_NOTEBOOK_GUID key.
                String notebookGuid = fragment.getAccount().notes().getNotebookGuidForNote2(noteId, isLinked);
                if (notebookGuid == null) {
                    isLinked = !isLinked;
                    notebookGuid = fragment.getAccount().notes().getNotebookGuidForNote2(noteId, isLinked);
                }
                // If neither lookup finds a notebook, the intent carries no notebook extra at all.
                if (notebookGuid != null) {
                    intent.putExtra(isLinked ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID", notebookGuid);
                }

                fragment.routeFragmentAction(fragment, intent, 2101, null);
            } else {
                String query = null;
                boolean isBusiness = fragment.searchActivity.isBusinessSearch();

                switch (type) {
                    case 0:
                        query = c.getString(2);
                        break;

                    case 4:
                        query = OfflineSearchUtil.joinWords(c.getString(2));
                        break;

                    case 3:
                    case 5:
                        // Types 3 and 5 filter on the row's display name, quoted and with a
                        // trailing space, e.g. a row named Work gives notebook:"Work" followed by
                        // a space.
                        query = "notebook:\"" + result + "\" ";
                        // add notebook filter

                        Tracker2.trackEvent("search", "search_scope", "notebook", 0);
                        break;

                    case 2:
                        query = "tag:\"" + result + "\" ";
                        // add tag filter
                        Tracker2.trackEvent("search", "search_scope", "tag", 0);
                        break;

                    default:
                        query = c.getString(2);
                        break;
                }

                // prepend the fragment's active notebook or tag filter to the query
                if (fragment.searchType == 5) {
                    if (fragment.searchScope == 1) {
                        query = " notebook:\"" + fragment.filterPath + "\" " + (query == null ? "" : query);
                        isScopedSearch = true;
                    } else if (fragment.searchScope == 2) {
                        query = " tag:\"" + fragment.filterPath + "\" " + (query == null ? "" : query);
                    }
                }

                // isText is false whenever the query text contains "notebook" anywhere, including
                // a scope prefix added above. A plain tag row with no scope, tag:"x", gives true.
                boolean isText = query == null || !query.contains("notebook");
                String fullQuery = fragment.searchActivity.buildSearchQuery(isText, false);
                if (query != null) {
                    // A non-null query always adds at least a space, so fullQuery can only be
                    // empty when query is null.
                    fullQuery += " " + query;
                }

                Bundle extras = new Bundle();
                extras.putBoolean("IS_BUSINESS_NB", isBusiness);
                // LINKED_NB is set only for linked or business searches; the listener's guid wins,
                // and otherwise only type 5 rows supply one from column 2.
                if (fragment.linked || isBusiness) {
                    if (linkedNotebookGuid != null) {
                        extras.putString("LINKED_NB", linkedNotebookGuid);
                    } else if (type == 5) {
                        extras.putString("LINKED_NB", c.getString(2));
                    }
                }
                extras.putString("KEY", fullQuery);
                // Four cases: non-empty business gives 9, non-empty personal gives 3, empty
                // business gives 7, and empty personal gives 0.
                extras.putInt("FILTER_BY", !TextUtils.isEmpty(fullQuery)
                        ? (isBusiness ? 9 : 3)
                        : (isBusiness ? 7 : 0));

                SearchListFragment.dispatchSearch(fragment, fullQuery, extras);
            }

            // Reports the row type, whether a notebook scope was applied, and whether searchType
            // is 3 or 2.
            Tracker2.trackSearchItemClick(type, isScopedSearch, false, fragment.searchType == 3, fragment.searchType == 2);
        }
    }
}
