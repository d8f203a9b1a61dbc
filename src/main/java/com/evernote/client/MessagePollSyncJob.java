package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.util.Global2;
import logging.Logger2;

public class MessagePollSyncJob extends Job {

    private static final Logger2 LOGGER = new Logger2("MessagePollSyncJob", null);
    
    @NonNull
    @Override
    protected Job.Result onRunJob(Job.Params params) {
        Account account = Global2.accountManager().getAccountFromJobExtras(params.getExtras());
        
        // An account missing from the extras falls back to the active account, so polling still
        // runs for some account.
        Account accountParam = account != null ? account : Global2.accountManager().getAccount();
        // The action string selects polling mode; the job always reports success, whatever the
        // sync outcome.
        MessageSyncService.startServiceAction(accountParam, "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION", null);
        
        return Job.Result.SUCCESS;
    }
}
