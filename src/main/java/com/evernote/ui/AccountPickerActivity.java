/*
 * Lets the user choose one of the signed-in accounts for a caller that started this screen for a
 * result. Builder makes the start intent with the current account attached by the account manager.
 * onCreate fills a ListView with an AccountAdapter. Each row's AccountSelectListener leads to
 * finishWithResult, which packs the chosen account into a fresh intent the same way.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.util.Global2;

import java.util.List;

/**
 * Lists the signed-in accounts; a tap on one ends the screen with that account in the result intent (read back
 * with AccountManager.getAccountFromIntent). Backing out returns no result.
 */
public class AccountPickerActivity extends EvernoteFragmentActivity {

    /**
     * Builds the intent that starts the picker for the given (current) account.
     */
    public static class Builder {
        /**
         * Stays null until setAccount is called.
         */
        private Account account;

        public Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(Evernote.getEvernoteApplicationContext(), AccountPickerActivity.class);
            // The account is attached by the account manager, so the caller reads it back with the
            // same manager. Calling build() before setAccount hands a null account to
            // putAccountInIntent.
            return Global2.accountManager().putAccountInIntent(intent, account);
        }
    }

    /**
     * One row per signed-in account, showing its name.
     */
    static class AccountAdapter extends BaseAdapter {
        final AccountPickerActivity picker;
        final List<Account> accounts;

        AccountAdapter(AccountPickerActivity picker, List<Account> accounts) {
            this.picker = picker;
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Account getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from each account's own id, not from the row position.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and only a new row is inflated. The platform's
            // simple_list_item_1 layout is a single TextView, which is why the cast holds.
            TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(picker)
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
            Account account = getItem(position);
            row.setText(account.getAccountInfo().getAlternateName());
            // The listener is set again on every bind, so a recycled row selects the account it
            // now shows and not the one it showed before.
            row.setOnClickListener(new AccountSelectListener(this, account));
            return row;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        // The account list is fetched once here. The adapter keeps that list and never reloads it
        // while the screen is open.
        list.setAdapter(new AccountAdapter(this, Global2.accountManager().getAccounts(true)));
        setContentView(list);
    }

    void finishWithResult(Account account) {
        // The result is set before finish(), so the caller receives RESULT_OK with the account in
        // a new intent.
        setResult(RESULT_OK, Global2.accountManager().putAccountInIntent(new Intent(), account));
        finish();
    }
}
