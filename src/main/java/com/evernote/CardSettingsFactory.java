package com.evernote;

import dagger.internal.Factory;

/**
 * Hands the HVA card carousel the timestamp of a pending "reintroduce the cards" request; the carousel clears it
 * when it is closed.
 */
public final class CardSettingsFactory implements Factory<PreferenceRegistry.TimestampPref> {

    private static final CardSettingsFactory INSTANCE = new CardSettingsFactory();

    public static CardSettingsFactory create() {
        return INSTANCE;
    }

    @Override
    public PreferenceRegistry.TimestampPref get() {
        return PreferenceRegistry.REINTRODUCE_CARDS_DURATION;
    }
}
