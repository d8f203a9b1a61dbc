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
        // Both the ready flag and the state flag must be set before redo counts as available.
        return this.redoReady && this.redoState;
    }

    @Override
    public boolean canUndo() {
        // Both the ready flag and the state flag must be set before undo counts as available.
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
    public boolean setUndoState(boolean z) {
        // True only when the value actually flips, which lets callers skip redundant updates.
        boolean z2 = this.undoState != z;
        this.undoState = z;
        return z2;
    }

    public void setUndoReady(boolean z) {
        this.undoReady = z;
    }

    /** Returns whether the state changed. */
    public boolean setRedoState(boolean z) {
        boolean z2 = this.redoState != z;
        this.redoState = z;
        return z2;
    }

    public void setRedoReady(boolean z) {
        this.redoReady = z;
    }
}
