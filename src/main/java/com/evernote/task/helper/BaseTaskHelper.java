/*
 * Base for the task helpers. It holds the account whose database, query helper and content writer
 * subclasses use, and a shared action that starts a task sync.
 */
package com.evernote.task.helper;

import com.evernote.client.Account;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.util.Global2;

public abstract class BaseTaskHelper<M> {

    protected Account account;

    /**
     * Shared by every subclass and attached with doOnComplete, so a sync starts only after a write
     * stream completes.
     */
    protected static final io.reactivex.functions.Action syncAction = new io.reactivex.functions.Action() {
        @Override
        public void run() throws Exception {
            TaskSyncService.startSync(false, false);
        }
    };

    public BaseTaskHelper(Account account) {
        this.account = account;
    }

    /**
     * Uses the account the global account manager returns when the helper is built.
     */
    public BaseTaskHelper() {
        this.account = Global2.accountManager().getAccount();
    }
}
