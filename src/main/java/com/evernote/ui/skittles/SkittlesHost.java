/*
 * Implementers supply the Skittle to use for a given parent fragment.
 */
package com.evernote.ui.skittles;

import com.evernote.ui.EvernoteFragment;

public interface SkittlesHost {
    Skittle getSkittle(final EvernoteFragment parent);
}
