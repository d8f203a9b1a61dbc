/*
 * Runnable posted by SyncScheduler: while the app is visible it starts a foreground sync for its
 * account, or for the account manager's current account when it holds none.
 */
package com.evernote.client;

import com.evernote.util.Global2;
import com.evernote.util.ValueTasks;

class SyncTask extends ValueTasks.ValueRunnable<Account> {

    final SyncScheduler owner;

    SyncTask(SyncScheduler owner, int mode, Account value) {
        super(mode, value);
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!Global2.visibility().isActive()) {
            return;
        }
        owner.startForegroundSync(hasValue() ? getValue() : Global2.accountManager().getAccount());
    }
}
