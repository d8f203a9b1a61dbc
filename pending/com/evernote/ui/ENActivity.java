package com.evernote.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.client.Account;
import com.evernote.util.Global2;

/**
 * The app's base activity: it works for one account, the one its intent names, else the current account.
 */
public class ENActivity extends AppCompatActivity {

    @Nullable
    private Account account;

    @NonNull
    public Account getAccount() {
        if (account == null) {
            account = Global2.accountManager().getAccount(getIntent());
        }
        return account;
    }

    public void setAccount(@Nullable Account account) {
        this.account = account;
    }
}
