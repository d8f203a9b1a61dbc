/*
 * Empties the trash by queueing an EMPTY_TRASH maintenance task with sync stopped, then restarting
 * sync and running it so the task is carried out. Nothing is done for an account that is not
 * logged in.
 */
package com.evernote.asynctask;

import androidx.fragment.app.Fragment;

import app.breadcrumb.Breadcrumbs;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;

import logging.Logger2;

public class EmptyTrashAsyncTask extends ProgressAsyncTask<Void, Void, Void> {

    protected static final Logger2 LOG = Logger2.forClass(EmptyTrashAsyncTask.class);

    private final Account account;

    public EmptyTrashAsyncTask(Account account, Fragment fragment) {
        super(fragment);
        this.account = account;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (this.account.isLoggedIn()) {
            try {
                EvernoteService.disableAndStopSync();
                LOG.info("Sync disabled", null);
                account.getInfo().addMaintenanceTask(AccountInfo2.MaintenanceTask.EMPTY_TRASH);
            } finally {
                EvernoteService.warmUpSync("ExpungeNoteAsyncTask");
                LOG.info("Sync enabled", null);
                SyncService.runSync();
                LOG.info("Sync finished", null);
                Breadcrumbs.recordTrashEmptied();
            }
        } else {
            LOG.error("Account is not logged in", null);
        }

        return null;
    }

}
