/*
 * Sets the fragment's loaded flag from a Boolean argument, refreshes its UI and returns null;
 * other argument types throw ClassCastException.
 */
package com.evernote.ui.note;

import kotlin.jvm.functions.Function1;

public final class SetLoadedFlagHandler implements Function1 {
    public final CeNoteFragment fragment;

    @Override
    public final Object invoke(Object value) {
        this.fragment.loaded = (Boolean) value;
        this.fragment.refreshUi();
        return null;
    }

    public SetLoadedFlagHandler(CeNoteFragment fragment) {
        this.fragment = fragment;
    }
}
