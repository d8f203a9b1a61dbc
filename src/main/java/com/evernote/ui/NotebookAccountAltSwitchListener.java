/*
 * Preference click that switches the notebooks screen to an account. For a personal account of a
 * business user it picks the business counterpart. Otherwise, or when no counterpart is found, it
 * uses the held account.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.Account;
import com.evernote.client.AccountUtils;

class NotebookAccountAltSwitchListener implements Preference.OnPreferenceClickListener {

    final NotebooksPreferenceFragment fragment;
    final Account account;

    NotebookAccountAltSwitchListener(NotebooksPreferenceFragment fragment, Account account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Account otherAccount = null;
        if (account.getInfo().isBusinessUser() && account.isPersonalAccount()) {
            otherAccount = AccountUtils.findBusinessCounterpart(account);
        }
        Account selected = null == otherAccount ? account : otherAccount;
        NotebooksPreferenceFragment.switchToAccount(fragment, selected);

        // Returning true reports the click as handled.
        return true;
    }
}
