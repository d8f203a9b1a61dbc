/*
 * At class load, builds the same kind of static table sized by ActivationResult.values(3).length.
 * It stores 1 at ordinal(2), 2 at ordinal(3) and 3 at ordinal(1). Each store catches its own
 * NoSuchFieldError, leaving a failed slot at 0.
 */
package app.expunge;

import enums.ActivationResult;

// Maps account type ordinals to the cases checked by VerifyPasswordPresenter.
class VerifyPasswordSwitchMap {
    static final int[] accountTypes = new int[ActivationResult.values(3).length];

    static {
        try {
            accountTypes[ActivationResult.ordinal(2)] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            accountTypes[ActivationResult.ordinal(3)] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            accountTypes[ActivationResult.ordinal(1)] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
