/*
 * A Dagger factory whose get() builds a new AccountPreferences each time, taking the Account and
 * the WorkspaceFlagSource from the injected providers when get() is called, not when the factory
 * is built.
 */
package com.evernote.util;

import com.evernote.client.Account;
import com.evernote.preferences.WorkspaceFlagSource;

public final class AccountPrefsProvider implements dagger.internal.Factory {
    private final javax.inject.Provider<Account> accountProvider;
    private final javax.inject.Provider<WorkspaceFlagSource> prefsProvider;

    public AccountPrefsProvider(
            javax.inject.Provider<Account> accountProvider,
            javax.inject.Provider<WorkspaceFlagSource> prefsProvider) {
        this.accountProvider = accountProvider;
        this.prefsProvider = prefsProvider;
    }

    public AccountPreferences get() {
        // Nothing is cached, so two calls give two separate instances.
        return new AccountPreferences(this.accountProvider.get(), this.prefsProvider.get());
    }
}
