package com.evernote.eninkcontrol.model;

/**
 * A step kept by a page's ChangeFlusher for undo and redo.
 */
public interface UndoItem {
}
