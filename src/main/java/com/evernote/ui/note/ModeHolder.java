/*
 * Returns the int array from ActivationResult.values(3); its length sizes ModeOrdinalMap.
 */
package com.evernote.ui.note;

import enums.ActivationResult;

public final class ModeHolder {
    public static int[] getModes() {
        return ActivationResult.values(3);
    }
}
