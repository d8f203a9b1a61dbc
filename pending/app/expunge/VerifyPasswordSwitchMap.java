package app.expunge;

import enums.EnumOrdinals;

// Maps account type ordinals to the cases checked by VerifyPasswordPresenter.
class VerifyPasswordSwitchMap {
    /**
     * Same ordinals as VerifyAccountSwitchMap but different case numbers: here ordinal 1 maps to
     * case 3, the only one VerifyPasswordPresenter accepts.
     */
    static final int[] accountTypes = new int[androidx.appcompat.view.b_2.c().length];

    static {
        try {
            accountTypes[EnumOrdinals.ordinal(2)] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            accountTypes[EnumOrdinals.ordinal(3)] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            accountTypes[EnumOrdinals.ordinal(1)] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
