/*
 * Writes the plugin's three state fields into a Bundle and reads them back, keyed by field name.
 * The Account passes through an AccountBundler looked up by key in the static map, while the two
 * ints are stored as plain ints, so save and restore must keep the same keys.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;
import com.evernote.client.Account;
import com.evernote.client.AccountBundler;

import java.util.HashMap;

/**
 * Saves and restores the {@code @State} fields of {@link AppAccountProviderPlugin}.
 */

public class AppAccountProviderPlugin$$StateSaver<T extends AppAccountProviderPlugin> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.AppAccountProviderPlugin$$StateSaver", BUNDLERS);

    static {
        // Only mAccount needs a bundler; getWithBundler and putWithBundler find it here by the
        // same key.
        BUNDLERS.put("mAccount", new AccountBundler());
    }

    @Override
    public void restore(T target, Bundle source) {
        target.mAccount = (Account) HELPER.getWithBundler(source, "mAccount");
        target.mActiveAccountId = HELPER.getInt(source, "mActiveAccountId");
        target.mAccountId = HELPER.getInt(source, "mAccountId");
    }

    @Override
    public void save(T source, Bundle target) {
        HELPER.putWithBundler(target, "mAccount", source.mAccount);
        HELPER.putInt(target, "mActiveAccountId", source.mActiveAccountId);
        HELPER.putInt(target, "mAccountId", source.mAccountId);
    }
}
