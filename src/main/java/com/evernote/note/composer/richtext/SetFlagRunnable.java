/*
 * Runnable that, when run, sets the ready flag of the composer reached through the owning
 * InkMenuCallback to true.
 */
package com.evernote.note.composer.richtext;

public final class SetFlagRunnable implements Runnable {
    public final InkMenuCallback owner;

    @Override
    public final void run() {
        owner.composer.readyFlag.set(true);
    }

    public SetFlagRunnable(InkMenuCallback owner)
    {
        this.owner = owner;
    }
}
