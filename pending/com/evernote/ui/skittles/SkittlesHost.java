package com.evernote.ui.skittles;

import com.evernote.ui.EvernoteFragment;

/**
 * Builds the skittle for the given parent fragment.
 */
public interface SkittlesHost {
    Skittle create(final EvernoteFragment parent);
}
