package com.evernote.client;

import com.evernote.client.SyncService.SyncTask;
import io.reactivex.functions.Consumer;

/**
 * The task argument is ignored; only the account matters.
 */
class AccountRemovalConsumer implements Consumer<Account> {

    AccountRemovalConsumer(SyncTask task) {}

    @Override
    public void accept(Account account) throws Exception {
        // remove the pending account and tell the sync listeners that it has finished
        synchronized (SyncService.syncLock) {
            SyncService.pendingAccounts.remove(account);
            SyncService.postEvent(new SyncEvent.AccountSyncCompletedEvent(account), false);
        }
    }
}
