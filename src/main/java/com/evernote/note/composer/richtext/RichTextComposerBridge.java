/*
 * Forwards each call to the wrapped RichTextComposer, one composer method per bridge method, and
 * holds no state of its own.
 */
package com.evernote.note.composer.richtext;

import com.evernote.note.composer.richtext.Views.RichTextViewGroup;

import richtext.undo.UndoManager;

public class RichTextComposerBridge {
    private RichTextComposer composer;

    public RichTextComposerBridge(RichTextComposer composer) {
        this.composer = composer;
    }

    public void updateViewsWith(RichTextViewGroup view, RichTextViewGroup[] views) {
        composer.getNeighbors(view, views);
    }

    public UndoManager getComposerState() {
        // The model is cast to UndoManager, so a model of any other type throws ClassCastException
        // here.
        return (UndoManager) composer.getRichTextModel();
    }

    public void setFocusedView(RichTextViewGroup view) {
        composer.setFocussedRvg(view);
    }

    public void selectView(RichTextViewGroup view) {
        composer.startTypingAbove2(view);
    }
}
