package com.evernote.ui.helper;

import android.content.Intent;

import com.evernote.client.Account;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.util.Global2;

/**
 * Keeps the account's sync status at the outcome that a SYNC_DONE or SYNC_ERROR broadcast tells, as SyncEvent
 * words it. Those are the sticky events, the only ones whose status a thread other than the sync thread may
 * write; any other broadcast leaves the status to the sync thread.
 */
public final class SyncStatusHelper {

    private SyncStatusHelper() {
    }

    public static void updateSyncStatus(Intent intent) {
        Account account = Global2.accountManager().getAccountFromIntent(intent);
        if (account == null || !account.isLoggedIn()) {
            return;
        }
        long timeFinished = intent.getLongExtra("time_finished", System.currentTimeMillis());
        boolean searchableChanges = intent.getBooleanExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", false);
        boolean lowMemory = intent.getBooleanExtra("EXTRA_LOW_MEMORY", false);
        int emptyTrashCount = intent.getIntExtra("EXTRA_EMPTY_TRASH_COUNT", -1);
        SyncStatus status;
        if ("com.obnevio.action.SYNC_DONE".equals(intent.getAction())) {
            int syncType = intent.getIntExtra("sync_type", -1);
            status = new SyncEvent.SyncDoneEvent(account, intent.getIntExtra("usn", 0),
                    intent.getBooleanExtra("success", false),
                    syncType < 0 ? null : SyncService.SyncType.values()[syncType], timeFinished, searchableChanges,
                    lowMemory, emptyTrashCount).getProgress();
        } else if ("com.obnevio.action.SYNC_ERROR".equals(intent.getAction())) {
            status = new SyncEvent.SyncErrorEvent(account, intent.getStringExtra("message"),
                    intent.getStringExtra("type"), timeFinished, searchableChanges, lowMemory,
                    intent.getStringExtra("source"), emptyTrashCount,
                    intent.getStringExtra("linked_notebook_guid")).getProgress();
        } else {
            return;
        }
        account.info().setSyncStatus(status);
    }
}
