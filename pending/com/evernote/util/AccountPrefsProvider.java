package com.evernote.util;

import com.evernote.client.Account;
import com.evernote.preferences.WorkspaceFlagSource;

/**
 * Each call to get() builds a new AccountPreferences from the values the two providers give at
 * that moment. Nothing is cached.
 */
public final class AccountPrefsProvider implements ki.b_2 {
    private final gj.a_2<Account> accountProvider;
    private final gj.a_2<WorkspaceFlagSource> prefsProvider;

    public AccountPrefsProvider(
            gj.a_2<Account> provider,
            gj.a_2<WorkspaceFlagSource> provider2) {
        this.accountProvider = provider;
        this.prefsProvider = provider2;
    }

    public AccountPreferences get() {
        return new AccountPreferences(this.accountProvider.get(), this.prefsProvider.get());
    }
}
