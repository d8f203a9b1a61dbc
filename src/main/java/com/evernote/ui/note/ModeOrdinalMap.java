/*
 * Lookup table with one slot per value from ModeHolder: the slots at ordinal(1) and ordinal(2)
 * hold 1 and 2, and every other slot holds 0.
 */
package com.evernote.ui.note;

import enums.ActivationResult;

public final class ModeOrdinalMap {
    public static final int[] MODE_MAP = new int[ModeHolder.getModes().length];

    static {
        MODE_MAP[ActivationResult.ordinal(1)] = 1;
        MODE_MAP[ActivationResult.ordinal(2)] = 2;
    }
}
