/*
 * Logs a sync failure under the sync service's logger and replaces the error with the account it
 * was built for.
 */
package com.evernote.client;

import io.reactivex.functions.Function;

class SyncErrorHandler implements Function<Throwable, Account> {
    final Account account;
    SyncErrorHandler(SyncService.SyncTask task, Account account) {
        this.account = account;
    }

    @Override
    public Account apply(Throwable throwable) throws Exception {
        SyncService.LOG.error("Sync error", throwable);
        return account;
    }
}
