package com.evernote.ui.note;

import function.ContentValuesBlock;

/**
 * Same as BooleanResultHandler but returns null; value must be a non-null Boolean.
 */
public final class SetLoadedFlagHandler implements ContentValuesBlock {
    public final CeNoteFragment fragment;

    @Override
    public final Object invoke(Object value) {
        this.fragment.isLoaded = (Boolean) value;
        this.fragment.updateUi();
        return null;
    }

    public SetLoadedFlagHandler(CeNoteFragment fragment) {
        this.fragment = fragment;
    }
}
