/*
 * Writes the reminder-email user setting to the server on a background thread. A true argument
 * selects a daily email and false selects no email. After the write it refreshes the user settings
 * through a new session and returns true. A missing argument or a failed write returns false.
 */
package com.evernote.asynctask;

import settings.ReminderEmailOption;
import app.search.NoteStoreClient;
import store.UserSetting;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.client.AccountInfo2;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.util.ReminderUtil;

import logging.Logger2;

public class EmailDigestTask extends AsyncTask<Boolean, Void, Boolean>
{
    protected static final Logger2 LOG = Logger2.forClass(EmailDigestTask.class);

    private Context context;

    private AccountInfo2 account;

    public EmailDigestTask(Context context, AccountInfo2 account)
    {
        // Only the application context is kept, not the caller's context.
        this.context = context.getApplicationContext();
        this.account = account;
    }

    @Override
    protected Boolean doInBackground(Boolean... params)
    {
        // With no argument given there is no value to write, so the task reports false without
        // contacting the server.
        if (params == null || params.length == 0) {
            return false;
        }

        boolean writeEmail = params[0];
        EvernoteSession session = null;
        ClientHolder holder = null;
        try {
            LOG.debug("writing: " + writeEmail + " to server", null);
            session = EvernoteService.getSession(context, account);
            ReminderUtil.prepareSession(account.getAccount(), session);
            holder = session.getSyncConnection();
            ((NoteStoreClient)holder.getClient())
                    .setUserSetting(session.getAuthenticationToken(),
                            UserSetting.RECEIVE_REMINDER_EMAIL,
                            (writeEmail
                                    ? ReminderEmailOption.SEND_DAILY_EMAIL
                                    : ReminderEmailOption.DO_NOT_SEND).toString());
            // A failed refresh is only logged, and the task still returns true because the setting
            // itself was written.
            try {
                // Fetching settings with a new session pulls in the value just written.
                SyncService.updateUserSettings(EvernoteService.getSession(context, account));
            } catch (Exception e) {
                LOG.error("failed to write preferences from user: ", e);
            }
            LOG.debug("writing done", null);
            return true;
        } catch (Exception e) {
            LOG.error("unable to save preference...", e);
        } finally {
            // The sync connection is closed on every path once it was obtained, including after a
            // failure.
            if (holder != null) {
                holder.close();
            }
        }

        return false;
    }
}
