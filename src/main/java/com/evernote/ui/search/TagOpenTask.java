/*
 * Looks up a tag by name and opens a note list filtered by it, or falls back to saved-search
 * handling. run() searches tags through the account's note provider and keeps the guid only when
 * exactly one tag matches, closing the cursor in either case. It then posts to the fragment's
 * handler. There, a found guid launches DrawerNoteListActivity through launchIntentForResult, with
 * a filter mode that depends on the callback extras and the account. If no guid was found or the
 * launch throws, callbackExtras goes to handleSavedSearch.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.ui.phone.DrawerNoteListActivity;
import app.tagtree.TagTreeCursor;

class TagOpenTask implements Runnable {

    final SearchListFragment fragment;
    final String tagName;
    /**
     * Bundle handed back to handleSavedSearch on fallback; its LINKED_NB value also selects the
     * filter mode.
     */
    final Bundle callbackExtras;

    TagOpenTask(final SearchListFragment searchListFragment, final String name, final Bundle bundle) {
        fragment = searchListFragment;
        tagName = name;
        callbackExtras = bundle;
    }

    @Override
    public void run() {
        String guid = null;
        boolean isBusiness = fragment.searchActivity.isBusinessSearch();
        try {
            final TagTreeCursor fullText =
                    fragment.getAccount().getNoteProvider().searchTags(tagName, 1, isBusiness, true);

            try {
                // Zero matches, or several tags with the name, leave guid null and lead to the
                // fallback.
                if (fullText.getCount() == 1 && fullText.moveTo(0)) {
                    guid = fullText.getGuid();
                } else {
                    SearchListFragment.LOG.debug("openTagAsync(): no singe guid found for given tag: " + tagName, null);
                }
            } finally {
                // The inner finally closes the cursor even if reading it throws; if searchTags
                // itself throws, there is nothing to close and the outer catch logs it.
                fullText.close();
            }
        } catch (Exception ex) {
            SearchListFragment.LOG.error("openTagAsync(): Error:", ex);
        }
        // Final copy so the anonymous Runnable can capture the lookup result.
        final String foundGuid = guid;
        fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (foundGuid != null) {
                        Intent intent = new Intent();
                        intent.setClass(fragment.mActivity, DrawerNoteListActivity.class);
                        intent.putExtra("NAME", tagName);
                        intent.putExtra("KEY", foundGuid);
                        // Filter mode 10 applies when the extras carry a non-empty linked notebook
                        // guid or the account's user is a business user; otherwise it is 1.
                        if (!TextUtils.isEmpty(callbackExtras.getString("LINKED_NB")) || fragment.getAccount().info().isBusinessUser()) {
                            intent.putExtra("FILTER_BY", 10);
                        } else {
                            intent.putExtra("FILTER_BY", 1);
                        }

                        intent.putExtra("IS_BUSINESS_TAG", isBusiness);
                        fragment.launchIntentForResult(intent, Activity.RESULT_OK);
                        return;
                    }
                } catch (Exception ex) {
                    SearchListFragment.LOG.error("openTagAsync(): Exception when opening note list!", ex);
                }
                // Reached only when no guid was found or building or launching the intent threw.
                fragment.searchActivity.handleSavedSearch(callbackExtras);
            }
        });
    }
}
