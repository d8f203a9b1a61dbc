/*
 * For each remote notebook received, syncs it as a linked notebook of the held account by its
 * guid, through the stored service, context and session, always passing true as the final flag.
 */
package com.evernote.client;

import android.content.Context;

import io.reactivex.functions.Consumer;
import remote.RemoteNotebook;

class SyncResultConsumer implements Consumer<RemoteNotebook> {
    final SyncService service;
    final Context context;
    final Account account;
    final EvernoteSession session;

    SyncResultConsumer(SyncService service, Context context, Account account, EvernoteSession session) {
        this.service = service;
        this.context = context;
        this.account = account;
        this.session = session;
    }

    @Override
    public void accept(RemoteNotebook remoteNotebook) throws Exception {
        service.syncLinkedNotebook(context, account, session, remoteNotebook.getGuid(), true);
    }
}
