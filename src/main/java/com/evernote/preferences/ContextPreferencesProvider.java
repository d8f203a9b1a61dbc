package com.evernote.preferences;

import android.content.Context;

import account3.AccountRegistry;
import settingsstore.SettingsStore;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates the SettingsStore from the provided Context and AccountRegistry.
 */
public final class ContextPreferencesProvider implements Factory {

    private final Provider<Context> contextProvider;
    private final Provider<AccountRegistry> prefsProvider;

    public ContextPreferencesProvider(final Provider<Context> contextProvider, final Provider<AccountRegistry> prefsProvider) {
        this.contextProvider = contextProvider;
        this.prefsProvider = prefsProvider;
    }

    /**
     * Each call builds a new SettingsStore, taking the current values from both providers at that
     * moment.
     */
    @Override public Object get() {
        return new SettingsStore(contextProvider.get(), prefsProvider.get());
    }
}
