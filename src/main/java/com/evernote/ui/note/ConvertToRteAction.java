/*
 * Sync callback whose onSync posts to the fragment activity's UI thread a reload of the note, with
 * the reason text "Convert note to rte." and both flags true.
 */
package com.evernote.ui.note;

import logging.Logger2;

public final class ConvertToRteAction implements CeNoteFragment.SyncCallback {
    public final CeNoteFragment fragment;

    public ConvertToRteAction(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSync() {
        CeNoteFragment fragment = this.fragment;
        Logger2 logger = CeNoteFragment.LOG;
        // runOnUiThread runs the reload at once when already on the UI thread and otherwise queues
        // it, so the reload's view work stays on that thread.
        fragment.mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        CeNoteFragment.reloadCeNote(fragment, "Convert note to rte.", true, true);
                    }
                });
    }
}
