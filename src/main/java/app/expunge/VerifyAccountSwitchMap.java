/*
 * At class load, builds a static int table sized by ActivationResult.values(3).length. It holds 1,
 * 2 and 3 at the indices returned by ActivationResult.ordinal(1), ordinal(2) and ordinal(3). Each
 * store catches its own NoSuchFieldError, so a failing store leaves its slot at 0 and the others
 * still run.
 */
package app.expunge;

import enums.ActivationResult;

// Maps account type ordinals to the cases checked by VerifyAccountPresenter.
class VerifyAccountSwitchMap {
    static final int[] accountTypes = new int[ActivationResult.values(3).length];

    static {
        try {
            accountTypes[ActivationResult.ordinal(1)] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            accountTypes[ActivationResult.ordinal(2)] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            accountTypes[ActivationResult.ordinal(3)] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
