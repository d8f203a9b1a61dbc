/*
 * Checks whether the account has any search history rows and, if not, any saved search
 * definitions. When neither query finds a row, it posts to the fragment's handler to disable the
 * clear-history preference. Each query asks only for _id and closes its cursor in finally. A query
 * error is logged and counts as no rows.
 */
package com.evernote.ui;

import android.database.Cursor;

import com.evernote.publicinterface.ProviderUris;

class HistoryPrefLoader implements Runnable {
    final SearchAndStoragePreferenceFragment fragment;

    HistoryPrefLoader(SearchAndStoragePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        boolean hasHistory = false;
        Cursor cursor = null;
        try {
            cursor = this.fragment.getAccount().queries().query(ProviderUris.SearchHistoryUris.searchHistoryUri, new String[]{"_id"}, null, null, null);
            // A null cursor or a row count of zero leaves hasHistory false.
            if (!(cursor == null || cursor.getCount() <= 0)) {
                hasHistory = true;
            }
        } catch (Exception e) {
            EvernotePreferenceFragment.LOG.error("initHistoryPref::error" + e.toString(), null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Fall back to the saved search definitions when there is no search history
        if (!hasHistory) {
            try {
                cursor = this.fragment.getAccount().queries().query(ProviderUris.SearchDefinitionUris.searchDefinitionUri, new String[]{"_id"}, null, null, null);
                if (!(cursor == null || cursor.getCount() <= 0)) {
                    hasHistory = true;
                }
            } catch (Exception e) {
                EvernotePreferenceFragment.LOG.error("initHistoryPref::error", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (!hasHistory) {
            // The preference change is posted to the fragment's handler. It is skipped if the
            // fragment has been destroyed by the time it runs.
            this.fragment.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!HistoryPrefLoader.this.fragment.destroyed) {
                        EvernotePreferenceActivity.disablePreference(HistoryPrefLoader.this.fragment.clearHistoryPref);
                    }
                }
            });
        }
    }
}
