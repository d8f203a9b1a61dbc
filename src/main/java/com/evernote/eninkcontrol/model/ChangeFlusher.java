package com.evernote.eninkcontrol.model;

import com.evernote.eninkcontrol.pageview.PageController;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Undo and redo history of one page. Each edit enqueues its inverse step; undo() hands the newest
 * step to the controller, which applies it and enqueues the opposite step, and that step is kept
 * for redo (and the reverse for redo()).
 */
public class ChangeFlusher {
    private final PageController controller;
    private final Deque<UndoItem> undoItems = new ArrayDeque<>();
    private final Deque<UndoItem> redoItems = new ArrayDeque<>();
    /** The thread replaying a step, and whether that step is an undo. */
    private Thread replayThread;
    private boolean replayingUndo;

    public ChangeFlusher(PageController controller) {
        this.controller = controller;
    }

    public synchronized void enqueue(UndoItem item) {
        if (Thread.currentThread() == replayThread) {
            (replayingUndo ? redoItems : undoItems).push(item);
        } else {
            // a new edit makes the steps undone before it unreachable
            undoItems.push(item);
            redoItems.clear();
        }
    }

    /** Drops the redo steps, as a new edit does. */
    public synchronized void flush() {
        redoItems.clear();
    }

    public synchronized boolean canUndo() {
        return !undoItems.isEmpty();
    }

    public synchronized boolean canRedo() {
        return !redoItems.isEmpty();
    }

    public void undo() {
        replay(true);
    }

    public void redo() {
        replay(false);
    }

    private void replay(boolean undo) {
        UndoItem item;
        synchronized (this) {
            item = (undo ? undoItems : redoItems).poll();
            if (item == null) {
                return;
            }
            replayThread = Thread.currentThread();
            replayingUndo = undo;
        }
        try {
            controller.processWritingUndoRedoItem(item);
        } finally {
            synchronized (this) {
                replayThread = null;
            }
        }
    }
}
