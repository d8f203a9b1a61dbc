package com.evernote.ui;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Objects;

class NoteListDeleteDialogListener implements DialogInterface.OnClickListener {
    final NoteListFragment fragment;

    NoteListDeleteDialogListener(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only dismisses dialog 2103; the rest of the method has no lasting effect.
        this.fragment.betterRemoveDialog(2103);
        Objects.requireNonNull(this.fragment);
        new HashMap<>();
        new HashMap<>();
    }
}
