/*
 * Account built from an AccountInfo2, passing its type as the base constructor's first argument
 * and keeping the info for getInfo. The database helper comes from AccountDatabaseHelper for the
 * app context and this account; the two-argument constructor passes its authenticated value where
 * the one-argument form passes true.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.provider.AccountDatabaseHelper;

import java.io.IOException;

class LocalAccount extends Account {

    private final AccountInfo2 info;

    LocalAccount(@NonNull AccountInfo2 info) {
        super(info.type, true, true);
        this.info = info;
    }

    @NonNull
    @Override
    public AccountInfo2 getInfo() {
        return info;
    }

    @NonNull
    @Override
    protected SQLiteOpenHelper createDatabase() throws IOException {
        return AccountDatabaseHelper.getInstance(Evernote.getAppContext(), this);
    }

    @NonNull
    @Override
    public SharedPreferences getPreferences() {
        // The file name is the decimal account id, e.g. id 7 opens the private file "7".
        return Evernote.getAppContext().getSharedPreferences(String.valueOf(getId()), Context.MODE_PRIVATE);
    }

    LocalAccount(@NonNull AccountInfo2 info, boolean authenticated) {
        super(info.type, authenticated, true);
        this.info = info;
    }
}
