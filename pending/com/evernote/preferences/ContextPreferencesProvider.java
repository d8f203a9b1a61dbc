package com.evernote.preferences;

import android.content.Context;

import account3.AccountRegistry;
import display.DisplayUtils;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates a DisplayUtils from the provided Context and AccountRegistry.
 */
public final class ContextPreferencesProvider implements Factory {

    private final Provider<Context> contextProvider;
    private final Provider<AccountRegistry> prefsProvider;

    public ContextPreferencesProvider(final Provider<Context> contextProvider, final Provider<AccountRegistry> prefsProvider) {
        this.contextProvider = contextProvider;
        this.prefsProvider = prefsProvider;
    }

    /**
     * Each call builds a new DisplayUtils, taking the current values from both providers at that
     * moment.
     */
    @Override public Object get() {
        return new DisplayUtils(contextProvider.get(), prefsProvider.get());
    }
}
