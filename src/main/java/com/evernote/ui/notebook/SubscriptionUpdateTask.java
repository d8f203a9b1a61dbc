/*
 * Applies new notification settings to linked notebooks. There are three guid lists: no
 * notifications, notifications, and email plus notifications. Each one marks its rows dirty with
 * the matching level and adds itself to a SUBSCRIPTIONS_UPDATED broadcast. Guids that now have any
 * subscription then get META sync mode if their mode was NONE or NEVER. Afterwards the fragment's
 * screens are refreshed on its handler, and a sync and a reminder refresh are requested whatever
 * happened.
 */
package com.evernote.ui.notebook;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import android.utils.ContextExtensionsKt;
import app.sharing.model.NotificationLevel;
import app.sharing.model.SharePrivilege;

import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ReminderUtil;

import java.util.ArrayList;

class SubscriptionUpdateTask implements Runnable {

    final NotebookFragment fragment;
    /**
     * This is the caller's list. run empties it and refills it with the subscribed guids, so it
     * does not keep its original contents.
     */
    final ArrayList noSubscriptionGuids;
    final ArrayList subscriptionGuids;
    final ArrayList emailSubscriptionGuids;
    final Context context;

    SubscriptionUpdateTask(
            NotebookFragment fragment,
            ArrayList noSubscriptionGuids,
            ArrayList subscriptionGuids,
            ArrayList emailSubscriptionGuids,
            Context context) {
        this.fragment = fragment;
        this.noSubscriptionGuids = noSubscriptionGuids;
        this.subscriptionGuids = subscriptionGuids;
        this.emailSubscriptionGuids = emailSubscriptionGuids;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Intent changeEvent = new Intent("com.obnevio.action.SUBSCRIPTIONS_UPDATED");
            Account account = fragment.getAccount();

            // An empty list skips both its database write and its intent extra. With no account
            // the rows are not touched, but the guids still go into the broadcast.
            if (noSubscriptionGuids.size() > 0) {
                ContentValues values = new ContentValues();
                values.put("are_subscription_settings_dirty", 1);
                values.put("subscription_settings", NotificationLevel.NONE.getValue());
                if (account != null) {
                    // The guids are quoted and joined into the IN clause, so [a, b] becomes guid
                    // IN ("a","b").
                    account.getProvider().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values, "guid IN (\"" + TextUtils.join("\",\"", noSubscriptionGuids) + "\")", null);
                }
                changeEvent.putStringArrayListExtra("no_subscription_guids", noSubscriptionGuids);
            }

            if (subscriptionGuids.size() > 0) {
                ContentValues values = new ContentValues();
                values.put("are_subscription_settings_dirty", 1);
                values.put("subscription_settings", NotificationLevel.NOTIFICATION.getValue());
                if (account != null) {
                    account.getProvider().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values, "guid IN (\"" + TextUtils.join("\",\"", subscriptionGuids) + "\")", null);
                }
                changeEvent.putStringArrayListExtra("subscription_guids", subscriptionGuids);
            }

            if (emailSubscriptionGuids.size() > 0) {
                ContentValues values = new ContentValues();
                values.put("are_subscription_settings_dirty", 1);
                values.put("subscription_settings", NotificationLevel.EMAIL_AND_NOTIFICATION.getValue());
                if (account != null) {
                    account.getProvider().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values, "guid IN (\"" + TextUtils.join("\",\"", emailSubscriptionGuids) + "\")", null);
                }
                changeEvent.putStringArrayListExtra("email_subscription_guids", emailSubscriptionGuids);
            }

            // Sent once, after all three updates, even when every list was empty.
            ContextExtensionsKt.sendEvernoteBroadcast(context, changeEvent);

            // noSubscriptionGuids is reused to hold the notification and email guids. Example:
            // none=[a], sub=[b], email=[c] leaves it as [b, c].
            noSubscriptionGuids.clear();
            noSubscriptionGuids.addAll(subscriptionGuids);
            noSubscriptionGuids.addAll(emailSubscriptionGuids);

            // subscribed notebooks still in sync mode NONE or NEVER are moved to META
            if (noSubscriptionGuids.size() > 0) {
                ContentValues values = new ContentValues();
                values.put("sync_mode", SharePrivilege.META.getValue());
                if (account != null) {
                    String selection = "(sync_mode=? OR sync_mode=?) AND guid IN (\"" +
                            TextUtils.join("\",\"", noSubscriptionGuids) + "\")";
                    // Only the two mode values are bound as arguments; the guids are written into
                    // the selection text.
                    String[] selectionArgs = new String[]{"" + SharePrivilege.NONE.getValue(), "" + SharePrivilege.NEVER.getValue()};
                    account.getProvider().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri,
                            values, selection, selectionArgs);
                }
            }

            // A null handler skips the refresh. The posted refresh checks attachment again because
            // the fragment may detach before it runs.
            Handler handler = fragment.handler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.isAttachedToActivity()) {
                            fragment.refreshFragments();
                            fragment.refreshToolbarMenu();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure in the updates or the broadcast is logged and swallowed, so the sync
            // request and reminder refresh below still run.
            NotebookFragment.LOG.error("error writing new subscription values", e);
        }

        SyncService.requestSync(false);
        ReminderUtil.refresh();
    }
}
