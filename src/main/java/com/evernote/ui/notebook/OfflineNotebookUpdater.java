/*
 * Applies the offline and sync choices gathered in the fragment to the local notebook tables, then
 * asks for a sync. run() first turns the key Bundles into four guid lists, dropping keys whose
 * state is false or missing. It then issues up to four provider updates: offline on, offline off
 * with cached notebooks cleared, linked sync_mode ALL, and linked sync_mode META with cached
 * linked notebooks cleared. Each update's exception is only logged, so the later updates still
 * run. A toast reports whether anything changed, and the fragment is refreshed on the UI thread.
 */
package com.evernote.ui.notebook;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import app.sharing.model.SharePrivilege;

import java.util.ArrayList;
import java.util.List;

class OfflineNotebookUpdater implements Runnable {
    /**
     * syncStates holds the per-guid booleans consulted for both syncKeys and metaKeys, as
     * offlineStates does for offlineKeys and unofflineKeys.
     */
    final Bundle syncStates;
    final EvernoteFragmentActivity activity;
    final Bundle offlineStates;
    final Bundle unofflineKeys;
    final Bundle syncKeys;
    final Bundle metaKeys;
    final Bundle metaModes;
    final Bundle offlineKeys;
    final NotebookFragment fragment;
    OfflineNotebookUpdater(NotebookFragment fragment, Bundle offlineKeys, Bundle offlineStates, Bundle unofflineKeys, Bundle syncKeys, Bundle syncStates, Bundle metaKeys, Bundle metaModes, EvernoteFragmentActivity activity) {
        this.fragment = fragment;
        this.offlineKeys = offlineKeys;
        this.offlineStates = offlineStates;
        this.unofflineKeys = unofflineKeys;
        this.syncKeys = syncKeys;
        this.syncStates = syncStates;
        this.metaKeys = metaKeys;
        this.metaModes = metaModes;
        this.activity = activity;
    }

    // Builds a "guid IN (...)" selection with every guid escaped as an SQL string literal
    private static String guidInClause(List<String> guids) {
        // Example: guids a and b'c give guid IN ('a','b''c'); an empty list would give guid IN (),
        // so run only calls this after a size check.
        StringBuilder selection = new StringBuilder("guid IN (");
        for (int index = 0; index < guids.size(); index++) {
            if (index > 0) {
                selection.append(',');
            }
            DatabaseUtils.appendEscapedSQLString(selection, guids.get(index));
        }
        return selection.append(')').toString();
    }

    @Override
    public void run() {
        List<String> offline = new ArrayList<String>();
        List<String> unoffline = new ArrayList<String>();
        List<String> sync = new ArrayList<String>();
        List<String> meta = new ArrayList<String>();

        for (String key : offlineKeys.keySet()) {
            // getBoolean returns false for a key missing from offlineStates, so such a guid is
            // skipped.
            boolean state = offlineStates.getBoolean(key);
            if (state) {
                offline.add(key);
            }
        }
        for (String key : unofflineKeys.keySet()) {
            boolean state = offlineStates.getBoolean(key);
            if (state) {
                unoffline.add(key);
            }
        }
        for (String key : syncKeys.keySet()) {
            boolean state = syncStates.getBoolean(key);
            if (state) {
                sync.add(key);
            }
        }
        for (String key : metaKeys.keySet()) {
            boolean state = syncStates.getBoolean(key);
            if (state) {
                // A mode of NONE keeps the guid out of the META list even when its sync state is
                // true.
                SharePrivilege mode = SharePrivilege.Companion.fromValue(metaModes.getInt(key));
                if (mode != SharePrivilege.NONE) {
                    meta.add(key);
                }
            }
        }

        // Set by any update that returns normally; it chooses the toast and whether a sync is
        // requested.
        boolean needsSync = false;
        if (offline.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("offline", Boolean.TRUE);
            try {
                fragment.getAccount().updateHelper().update(ProviderUris.NotebookUris.notebooksUri, values,
                        guidInClause(offline), null);
                // Set only after the update returns, so a failed update alone does not lead to a
                // sync request.
                needsSync = true;
                NotebookFragment.trackNotebookDownloads(fragment, offline);
            } catch (Exception e) {
                NotebookFragment.LOG.error("downloadOfflineNotebooks()", e);
            }
        }
        if (unoffline.size() > 0) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("offline", Boolean.FALSE);
            try {
                fragment.getAccount().updateHelper().update(ProviderUris.NotebookUris.notebooksUri, updateValues,
                        guidInClause(unoffline), null);
                // Cached notebook data is cleared only after the row update has succeeded.
                ProviderCacheUtils.clearCachedNotebooks(activity.getAccount(), unoffline);
                needsSync = true;
            } catch (Exception e) {
                NotebookFragment.LOG.error("downloadOfflineNotebooks()", e);
            }
        }
        if (sync.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("sync_mode", SharePrivilege.ALL.getValue());
            try {
                fragment.getAccount().updateHelper().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values,
                        guidInClause(sync), null);
                needsSync = true;
                NotebookFragment.trackNotebookDownloads(fragment, sync);
            } catch (Exception e) {
                NotebookFragment.LOG.error("downloadOfflineNotebooks()", e);
            }
        }
        if (meta.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("sync_mode", SharePrivilege.META.getValue());
            try {
                fragment.getAccount().updateHelper().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values,
                        guidInClause(meta), null);
                ProviderCacheUtils.clearCachedLinkedNotebooks(activity.getAccount(), meta);
                needsSync = true;
            } catch (Exception e) {
                NotebookFragment.LOG.error("downloadOfflineNotebooks()", e);
            }
        }
        // Called with false on every path, before the toast and any sync request.
        SyncService.setBackgroundSync(false);
        if (needsSync) {
            ToastUtils.showResourceAtGravity(R.string.making_notebooks_offline, 0, 0);
            // The sync request carries a notebook-updated event for the fragment's account.
            SyncService.requestSync(new SyncEvent.NotebookUpdatedEvent(fragment.getAccount()), true);
        } else {
            ToastUtils.showResourceAtGravity(R.string.no_changes_made, 0, 0);
        }
        // The refresh is posted through runOnUiThread so it runs on the UI thread whichever thread
        // executes run().
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.refreshFragments();
            }
        });
    }
}
