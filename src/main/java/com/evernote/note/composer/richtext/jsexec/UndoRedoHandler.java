/*
 * Reports undo and redo availability for the rich-text composer from four flags that callers set,
 * and passes the undo and redo actions on to the composer. Each action counts as available only
 * when both its ready flag and its state flag are true. All flags start false, so nothing is
 * available until both setters for an action have been called with true.
 */
package com.evernote.note.composer.richtext.jsexec;

import com.evernote.note.composer.richtext.RichTextComposerCe;

import logging.Logger2;
import richtext.undo.ActionCapabilities;

public class UndoRedoHandler implements ActionCapabilities {
    protected static final Logger2 LOG = Logger2.forClass(UndoRedoHandler.class);
    private RichTextComposerCe composer;

    private boolean redoReady;

    private boolean redoState;

    private boolean undoReady;

    private boolean undoState;

    public UndoRedoHandler(RichTextComposerCe richTextComposerCe) {
        this.composer = richTextComposerCe;
    }

    @Override
    public boolean canRedo() {
        return this.redoReady && this.redoState;
    }

    @Override
    public boolean canUndo() {
        return this.undoReady && this.undoState;
    }

    @Override
    public boolean redo() {
        LOG.debug("redo()", null);
        return this.composer.redo();
    }

    @Override
    public boolean undo() {
        LOG.debug("undo()", null);
        return this.composer.undo();
    }

    /** Returns whether the state changed. */
    public boolean setUndoState(boolean undoState) {
        // Starting from false, setUndoState(true) returns true and a second identical call returns
        // false. The ready setters report nothing back.
        boolean changed = this.undoState != undoState;
        this.undoState = undoState;
        return changed;
    }

    public void setUndoReady(boolean undoReady) {
        this.undoReady = undoReady;
    }

    /** Returns whether the state changed. */
    public boolean setRedoState(boolean redoState) {
        boolean changed = this.redoState != redoState;
        this.redoState = redoState;
        return changed;
    }

    public void setRedoReady(boolean redoReady) {
        this.redoReady = redoReady;
    }
}
