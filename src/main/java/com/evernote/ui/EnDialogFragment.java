/*
 * Dialog fragment base that keeps its host activity as the typed field activity and reads the
 * account from the host once attached. Any host must implement the account-aware interface, or the
 * cast in onAttach throws.
 */
package com.evernote.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evernote.client.Account;
import com.evernote.util.Global;

public class EnDialogFragment<T extends BetterFragmentActivity> extends DialogFragment {

    private AppAccountProviderPlugin.AccountAwareActivity accountProvider;
    public T activity;

    /**
     * Falls back to the global account manager's account until onAttach has stored a host.
     */
    @NonNull
    public final Account getAccount() {
        if (accountProvider != null) {
            return accountProvider.getAccount();
        } else {
            return Global.accountManager().getAccount();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //noinspection unchecked
        activity = (T) context;
        // Throws ClassCastException if the host activity does not implement AccountAwareActivity.
        accountProvider = (AppAccountProviderPlugin.AccountAwareActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //noinspection unchecked
        activity = (T) requireActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection unchecked
        activity = (T) requireActivity();
    }
}
