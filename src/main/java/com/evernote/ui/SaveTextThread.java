/*
 * Thread whose only work is to post a task to the fragment's handler. That task puts the save-text
 * string into the composer, logs a tracking event, and then posts a second task that opens the
 * activity's options menu. If setting the text fails, the error is logged and the event and the
 * menu still follow.
 */
package com.evernote.ui;

import com.evernote.client.tracker.Tracker2;
import com.obnevio.oldEverTask.R;

class SaveTextThread extends Thread {

    final NewNoteFragment fragment;

    SaveTextThread(final NewNoteFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void run() {
        this.fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                String string = SaveTextThread.this.fragment.appContext.getString(R.string.fd_save_txt);
                try {
                    SaveTextThread.this.fragment.composer.setSimpleText(string);
                } catch (Exception exception) {
                    NewNoteFragment.LOG.error("Unable to set note content", exception);
                }
                Tracker2.trackEventWithValue("internal_android_show", SaveTextThread.this.fragment.getGAName2(), "/FDSaveNContinue", 0L);
                // The menu opens in a later handler message, after the current one returns.
                SaveTextThread.this.fragment.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((EvernoteFragmentActivity) SaveTextThread.this.fragment.mActivity).openOptionsMenu();
                    }
                });
            }
        });
    }
}
