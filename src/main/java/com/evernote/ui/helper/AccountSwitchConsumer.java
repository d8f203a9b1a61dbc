/*
 * Takes an account id emitted by an RxJava stream and makes that account current when it differs
 * from the current one. Then it starts the held intent and finishes the activity.
 */
package com.evernote.ui.helper;

import android.content.Intent;

import com.evernote.client.Account;
import com.evernote.util.Global2;

class AccountSwitchConsumer implements io.reactivex.functions.Consumer {
    final URIBrokerActivity activity;

    final Intent intent;

    AccountSwitchConsumer(URIBrokerActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void accept(Object o) throws Exception {
        Integer integer = (Integer) o;
        Account account2 = Global2.accountManager().getAccount();
        Account account = Global2.accountManager().getAccountById(integer);
        // The switch is skipped when no activity is visible or the id matches no account, but the
        // intent is still started and the activity finished.
        if (Global2.visibility().getActivity() != null && account != null && !account2.equals(account)) {
            Global2.accountManager().setCurrentAccount(account);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
