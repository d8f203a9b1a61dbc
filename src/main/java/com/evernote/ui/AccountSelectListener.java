/*
 * Click handler for one account row: a click passes that row's account to the adapter's picker
 * activity through finishWithResult.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.Account;

class AccountSelectListener implements View.OnClickListener {
    final AccountPickerActivity.AccountAdapter adapter;
    final Account account;

    AccountSelectListener(AccountPickerActivity.AccountAdapter adapter, Account account) {
        this.adapter = adapter;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        adapter.picker.finishWithResult(account);
    }
}
