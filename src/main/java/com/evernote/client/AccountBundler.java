/*
 * Saves an Account into a Bundle as its integer sort key and restores it by looking that key up
 * again, using the current account when no account matches.
 */
package com.evernote.client;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.state.Bundler;
import com.evernote.util.Global2;

public class AccountBundler implements Bundler {
    @NonNull
    @Override
    public Object get(@NonNull String field, @NonNull Bundle bundle) {
        // An absent field reads as Integer.MIN_VALUE; if the lookup returns null for it, the
        // fallback below still yields an account.
        int accountSortKey = bundle.getInt(field, Integer.MIN_VALUE);

        Account result = Global2.accountManager().getAccountById(accountSortKey);
        if (result == null) {
            result = Global2.accountManager().getAccount();
        }

        return result;
    }

    @Override
    public void put(@NonNull String field, @NonNull Object object, @NonNull Bundle bundle) {
        Account account = (Account) object;

        bundle.putInt(field, AccountUtils.getAccountSortKey(account));
    }
}
