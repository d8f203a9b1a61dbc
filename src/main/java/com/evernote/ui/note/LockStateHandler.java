package com.evernote.ui.note;

import logging.Logger2;
import app.syvotro.SyvoTroManager;
import app.syvotro.PresenceEvent;

import java.util.Objects;

/**
 * After a lock check, converts the note to RTE; when the result is missing or its status is not 1,
 * it also reports the missing edit lock once the conversion is through, and logs the event.
 */
public final class LockStateHandler implements SyvoTroManager.SyvoTroCallback {
    public final CeNoteFragment fragment;
    public final boolean readOnly;
    public final CeNoteFragment.SyncCallback onFinished;

    public LockStateHandler(CeNoteFragment fragment, boolean readOnly, CeNoteFragment.SyncCallback onFinished) {
        this.fragment = fragment;
        this.readOnly = readOnly;
        this.onFinished = onFinished;
    }

    @Override
    public final void onResult(PresenceEvent event) {
        CeNoteFragment fragment = this.fragment;
        boolean readOnly = this.readOnly;
        CeNoteFragment.SyncCallback onFinished = this.onFinished;
        Logger2 logger = CeNoteFragment.LOG;
        Objects.requireNonNull(fragment);
        // A null event takes the no-lock path: the note converts without merging, then
        // onConvertSaveDone reloads it as RTE or reports that the lock was missing.
        if (event != null && event.status == 1) {
            fragment.convertToRte(readOnly, false, onFinished == null ? null : onFinished::onSync);
        } else {
            fragment.convertToRte(readOnly, false, () -> CeNoteFragment.onConvertSaveDone(fragment));
            fragment.trackRteEvent("manuturn_to_rte_noeditlock");
        }
    }
}
