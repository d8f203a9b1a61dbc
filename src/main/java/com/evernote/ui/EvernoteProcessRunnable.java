package com.evernote.ui;

import com.evernote.util.Global2;

/**
 * The constructor argument is not kept; run() ends the running process so that it starts anew.
 */
class EvernoteProcessRunnable implements Runnable {

    EvernoteProcessRunnable(TestPreferenceActivity testPreferenceActivity) {
    }

    @Override
    public void run() {
        // The original call is lost; AppProcess's only action on the running process ends it, and Android starts it anew on next use.
        Global2.evernoteProcess().kill();
    }
}
