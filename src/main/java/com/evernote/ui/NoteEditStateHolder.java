/*
 * Contract for holders of a note's finished, locked and shared state; only the lock can be set.
 */
package com.evernote.ui;

public interface NoteEditStateHolder {
    boolean isFinished();

    boolean isLocked();

    boolean isShared();

    void setLocked(boolean locked);
}
