/*
 * Scheduled job that picks the account named in the job extras and asks the message sync service
 * to run its send-message action for it.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.util.Global2;
import logging.Logger2;

public class MessageSyncJob extends Job {

    private static final Logger2 LOGGER = new Logger2("MessageSyncJob", null);
    
    @NonNull
    @Override
    protected Job.Result onRunJob(Job.Params params) {
        Account account = Global2.accountManager().getAccountFromJobExtras(params.getExtras());
        
        // Falls back to the active account when the extras name no account.
        Account accountParam = account != null ? account : Global2.accountManager().getAccount();
        MessageSyncService.startServiceAction(accountParam, "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);
        
        // SUCCESS is returned unconditionally once the action call returns.
        return Job.Result.SUCCESS;
    }
}
