/*
 * Lock-check callback that ignores the presence result and always runs the wrapped sync callback.
 */
package com.evernote.ui.note;

import logging.Logger2;
import app.syvotro.SyvoTroManager;
import app.syvotro.PresenceEvent;

public final class NoLockCallbackAdapter implements SyvoTroManager.SyvoTroCallback {
    public final CeNoteFragment.SyncCallback callback;

    public NoLockCallbackAdapter(CeNoteFragment.SyncCallback callback) {
        this.callback = callback;
    }

    /**
     * The event is never read, so any event, including null, works. The callback must be non-null,
     * or this call throws.
     */
    @Override
    public final void onResult(PresenceEvent event) {
        CeNoteFragment.SyncCallback syncCallback = this.callback;
        Logger2 logger = CeNoteFragment.LOG;
        syncCallback.onSync();
    }
}
