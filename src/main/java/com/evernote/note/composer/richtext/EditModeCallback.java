package com.evernote.note.composer.richtext;

import app.types.ResultCallback;

class EditModeCallback implements ResultCallback<Boolean> {

    final RichTextComposerCe composer;

    EditModeCallback(RichTextComposerCe composer) {
        this.composer = composer;
    }

    @Override
    public void accept(Boolean value) {
        boolean notify = false;

        // Compares with the stored edit-mode value before overwriting it, so onEditStateChanged
        // fires only on a real change. A null value would throw on unboxing.
        if (composer.editMode != value.booleanValue()) {
            notify = true;
        }
        composer.editMode = value;
        if (notify) {
            composer.noteFragment.onEditStateChanged();
        }
    }
}
