/*
 * Repairs a corrupted note on a background thread and reports the outcome to the listener.
 * repairNote writes the supplied content back into the note. repairNoteForAccount recovers the
 * note through the given linked account. When isSyncEnable is true, either path then updates the
 * note's state mask and sends an ordered CORRUPTION_CLEARED broadcast carrying the guid.
 * Exceptions are caught and passed to listener.onCompleted, so the listener receives at most one
 * completion per call.
 */
package com.evernote.asynctask;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.client.Account;

import logging.Logger2;
import android.utils.ContextExtensionsKt;

public class EnmlAsyncTask {
    @NonNull
    protected AsyncTaskListener listener;

    protected final Account account;

    static {
        Logger2.forClass(EnmlAsyncTask.class);
    }

    public EnmlAsyncTask(@NonNull Account account, AsyncTaskListener listener){
        int crashCount = Evernote.svgCrashCount;
        this.listener = listener;
        this.account = account;
    }

    public void repairNote(final String guid, final boolean isLinked,final boolean isSyncEnable, final String content){
        try {
            new AsyncTask<Void, Void, Void>() {
                // Set on the background thread and read in onPostExecute on the main thread; it
                // stays null when the repair succeeds.
                Exception ex;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // If this throws, the state mask and broadcast steps are skipped, and the
                        // exception goes to the listener.
                        EnmlValidator.revertNoteContent(account, guid, isLinked, content);
                        if (isSyncEnable) {
                            // Passes 0 and 3 to updateNoteStateMask for the guid.
                            account.getNoteHelper().updateNoteStateMask(guid, isLinked, 0, 3);
                            Intent intent = new Intent("com.obnevio.action.CORRUPTION_CLEARED");
                            intent.putExtra("guid", guid);
                            ContextExtensionsKt.sendOrderedEvernoteBroadcast(Evernote.getAppContext(), intent);
                        }
                    } catch (Exception ex2) {
                        ex = ex2;
                    }
                    return null;
                }

                @Override
                protected void onCancelled() {
                    listener.onStarted();
                }
                @Override
                protected void onPostExecute(Void param) {
                    listener.onCompleted(ex, null);
                }
            }.execute();
        } catch (Exception e) {
            listener.onCompleted(e, null);
        }
    }

    public void repairNoteForAccount(final Account linkedAccount, final String guid, final boolean isLinked,final boolean isSyncEnable) {
        try {
            new AsyncTask<Void, Void, Void>() {
                Exception ex;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Recovery and the state update both run against linkedAccount.
                        EnmlValidator.recoverNote(linkedAccount, guid, isLinked);
                        if (isSyncEnable) {
                            // Only linkedAccount is used here; the account field plays no part in
                            // this path.
                            linkedAccount.getNoteHelper().updateNoteStateMask(guid, isLinked, 0, 3);
                            Intent intent = new Intent("com.obnevio.action.CORRUPTION_CLEARED");
                            intent.putExtra("guid", guid);
                            ContextExtensionsKt.sendOrderedEvernoteBroadcast(Evernote.getAppContext(), intent);
                        }
                    } catch (Exception ex2) {
                        ex = ex2;
                    }
                    return null;
                }

                @Override
                protected void onCancelled() {
                    listener.onStarted();
                }
                @Override
                protected void onPostExecute(Void param) {
                    listener.onCompleted(ex, null);
                }
            }.execute();

        } catch (Exception e) {
            listener.onCompleted(e, null);
        }
    }
}
