/*
 * Runs one account's sync: it removes the account from the running set under the sync lock, then
 * calls runSync outside the lock with the intent's "messages" flag, defaulting to true, and
 * returns the account.
 */
package com.evernote.client;

import java.util.concurrent.Callable;

class SyncCallable implements Callable<Account> {
    final SyncService.SyncTask syncTask;
    final Account account;

    SyncCallable(SyncService.SyncTask task, Account account) {
        this.syncTask = task;
        this.account = account;
    }

    @Override
    public Account call() throws Exception {
        synchronized (SyncService.syncLock) {
            SyncService.runningAccounts.remove(account);
        }
        
        SyncService.runSync(syncTask.service, account, syncTask.context, syncTask.intent.getBooleanExtra("messages", true));
        
        return account;
    }
}
