/*
 * Names the single-bit values 1 through 64 of an int bitmask. Its methods route every test, set
 * and clear of those bits through AppUtils.
 */
package app.util.flags;

import app.notebook.AppUtils;
import logging.Logger2;

/**
 * Constants for each bit in a flags bitmask, and helpers to probe them.
 */
public final class FlagBits {

    public static final int BIT_1 = 1;
    public static final int BIT_2 = 2;
    public static final int BIT_4 = 4;
    public static final int BIT_8 = 8;
    public static final int BIT_16 = 16;
    public static final int BIT_32 = 32;
    public static final int BIT_64 = 64;

    static {
        Logger2.forClass(FlagBits.class);
    }

    //region Probing
    /**
     * Sets {@code flagsToSet} on {@code value}, then clears {@code flagsToClear}.
     */
    public static int combineFlags(final int value,
                                   final int flagsToSet,
                                   final int flagsToClear) {
        // Clearing runs after setting, so a bit named in both masks ends up cleared.
        final int result = AppUtils.clearFlags( AppUtils.orFlags(value, flagsToSet), flagsToClear );
        return result;
    }


    public static boolean hasAnyFlagSet(final int flags) {
        // Tests bits 1, 8, 4, 16 and 32, then the literal 64, which equals BIT_64, stopping at the
        // first hit. BIT_2 is not among them, so only isBit2Set probes it.
        return isBit1Set(flags) ||
               isBit8Set(flags) ||
               isBit4Set(flags) ||
               isBit16Set(flags) ||
               isBit32Set(flags) ||
               AppUtils.hasAnyFlag(flags, 64);
    }

    public static boolean isBit1Set(final int flags) {
        return AppUtils.hasAnyFlag(flags, BIT_1);
    }

    public static boolean isBit16Set(final int flags) {
        return AppUtils.hasAnyFlag(flags, BIT_16);
    }

    public static boolean isBit32Set(final int flags) {
        return AppUtils.hasAnyFlag(flags, BIT_32);
    }

    public static boolean isBit8Set(final int flags) {
        return AppUtils.hasAnyFlag(flags, BIT_8);
    }

    public static boolean isBit4Set(final int flags) {
        return AppUtils.hasAnyFlag(flags, BIT_4);
    }

    public static boolean isBit2Set(final int flags) {
        return AppUtils.hasAnyFlag(flags, BIT_2);
    }
    //endregion

}
