package com.evernote.ui;

import com.evernote.util.Global2;

/**
 * The constructor argument is not kept; run() only starts the process task.
 */
class EvernoteProcessRunnable implements Runnable {

    EvernoteProcessRunnable(TestPreferenceActivity testPreferenceActivity) {
    }

    @Override
    public void run() {
        Global2.evernoteProcess().execute();
    }
}
