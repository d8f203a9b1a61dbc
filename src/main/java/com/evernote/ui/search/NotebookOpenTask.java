/*
 * Looks up a notebook by its exact name and opens a note list for it, or falls back to
 * saved-search handling when that fails. run() first queries the fragment's account, using
 * loadPage for business searches and loadSortedPage otherwise, and keeps the guid and linked guid
 * only when exactly one row matches. The cursor is closed before the second step is posted to the
 * fragment's handler. That step launches DrawerNoteListActivity through launchIntentForResult when
 * a guid was found. If no guid was found or the launch throws, it passes callbackExtras to
 * handleSavedSearch.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.notebook.NotebookQuery;
import com.evernote.ui.phone.DrawerNoteListActivity;

class NotebookOpenTask implements Runnable {

    final SearchListFragment fragment;
    final String notebookName;
    /**
     * Bundle handed back to handleSavedSearch when no notebook is opened; its IS_BUSINESS_NB flag
     * is also copied into the launch intent.
     */
    final Bundle callbackExtras;

    NotebookOpenTask(final SearchListFragment searchListFragment, final String name, final Bundle bundle) {
        fragment = searchListFragment;
        notebookName = name;
        callbackExtras = bundle;
    }

    @Override
    public void run() {
        String guid = null;
        String linkedNotebookGuid = null;
        boolean isBusiness = fragment.searchActivity.isBusinessSearch();
        NotebookQuery.NotebookCursorResult queryResult = null;
        try {
            if (isBusiness) {
                queryResult = new NotebookQuery(fragment.getAccount()).loadPage(notebookName, 1, true);
            } else {
                // In this branch isBusiness is necessarily false, so the sorted query always runs
                // in non-business mode.
                queryResult = new NotebookQuery(fragment.getAccount()).loadSortedPage(
                        notebookName,
                        1,
                        isBusiness,
                        true);
            }
            // Only a single exact match counts: zero rows, or several notebooks sharing the name,
            // leave guid null and lead to the saved-search fallback.
            if (queryResult != null && queryResult.cursor.getCount() == 1 && queryResult.cursor.moveToPosition(0)) {
                // column 2 holds the notebook guid, column 8 the linked notebook guid
                guid = queryResult.cursor.getString(2);
                linkedNotebookGuid = queryResult.cursor.getString(8);
            } else {
                SearchListFragment.LOG.debug("openNotebookAsync(): no single guid found for given notebook name: " + notebookName, null);
            }
        } catch (Exception ex) {
            SearchListFragment.LOG.error("openNotebookAsync(): Error:", ex);
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            if (queryResult != null && queryResult.cursor != null) {
                queryResult.cursor.close();
            }
        }
        // Final copies so the anonymous Runnable below can capture the lookup results.
        final String foundGuid = guid;
        final String foundLinkedNotebookGuid = linkedNotebookGuid;
        // The intent work is posted to the fragment's handler and runs later on that handler's
        // thread, after this lookup has finished.
        fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (foundGuid != null) {
                        Intent intent = new Intent();
                        intent.setClass(fragment.mActivity, DrawerNoteListActivity.class);
                        intent.putExtra("NAME", notebookName);
                        intent.putExtra("KEY", foundGuid);
                        intent.putExtra("LINKED_NB", foundLinkedNotebookGuid);
                        intent.putExtra("FILTER_BY", 2);
                        intent.putExtra("IS_BUSINESS_NB",
                                callbackExtras.getBoolean("IS_BUSINESS_NB", false));
                        fragment.launchIntentForResult(intent, Activity.RESULT_OK);
                        // Returning here skips the fallback, so handleSavedSearch runs only when
                        // no guid was found or building or launching the intent threw.
                        return;
                    }
                } catch (Exception ex) {
                    SearchListFragment.LOG.error("openTagAsync(): Exception when opening note list!", ex);
                }
                fragment.searchActivity.handleSavedSearch(callbackExtras);
            }
        });
    }
}
