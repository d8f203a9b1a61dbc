/*
 * Runnable that reports a true result, when run, to the target held by the given result
 * dispatcher.
 */
package com.evernote.ui;

class SetFlagTrueRunnable implements Runnable {

    final NewNoteFragment.ResultDispatcher owner;

    SetFlagTrueRunnable(NewNoteFragment.ResultDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.target.onResult(true);
    }
}
