/*
 * Singleton placeholder account that answers with fixed empty info and empty preferences, never
 * supplies a database and ignores release.
 */
package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.util.EmptySharedPreferences;

import java.io.IOException;

final class NoOpAccount extends Account {
    public static final NoOpAccount INSTANCE = new NoOpAccount();

    private NoOpAccount() {
        super(0, false, false);
    }

    @NonNull
    @Override
    public AccountInfo2 getInfo() {
        return NoOpAccountInfo.INSTANCE;
    }

    @NonNull
    @Override
    protected SQLiteOpenHelper createDatabase() throws IOException {
        // Throwing rather than returning null makes every database request on this account fail
        // visibly through IOException.
        throw new IOException("AccountNoOp doesn't provide a database");
    }

    @NonNull
    @Override
    public SharedPreferences getPreferences() {
        return EmptySharedPreferences.INSTANCE;
    }

    @Override
    public void release() {
        // no op
    }
}
