/*
 * Stores a Boolean result as the fragment's loaded flag, refreshes its UI and returns an empty
 * string; any non-Boolean value throws ClassCastException.
 */
package com.evernote.ui.note;

import kotlin.jvm.functions.Function1;

public final class BooleanResultHandler implements Function1 {
    public final CeNoteFragment fragment;

    @Override
    public final Object invoke(Object value) {
        this.fragment.loaded = (Boolean) value;
        this.fragment.refreshUi();
        return "";
    }

    public BooleanResultHandler(CeNoteFragment fragment) {
        this.fragment = fragment;
    }
}
