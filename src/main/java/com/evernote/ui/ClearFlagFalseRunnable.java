/*
 * Runnable that reports a false result, when run, to the target held by the given result
 * dispatcher.
 */
package com.evernote.ui;

class ClearFlagFalseRunnable implements Runnable {

    final NewNoteFragment.ResultDispatcher owner;

    ClearFlagFalseRunnable(NewNoteFragment.ResultDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.target.onResult(false);
    }
}
