/*
 * Runnable that sets the composer's readyFlag back to true, so the next nav-button press is let
 * through.
 */
package com.evernote.note.composer.richtext;

public final class FlagResetRunnable implements Runnable {

    public final InkMenuCallback owner;

    public FlagResetRunnable(InkMenuCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.composer.readyFlag.set(true);
    }
}
