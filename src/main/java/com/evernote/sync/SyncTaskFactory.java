/*
 * Supplies a new TemporaryTokenProvider on each get(). At the moment of that call it pulls a user
 * store client, an account and a scheduler from the three injected providers.
 */
package com.evernote.sync;

import com.evernote.client.Account;

import app.account2.UserStoreClient;
import di.provider.Factory;
import javax.inject.Provider;
import io.reactivex.Scheduler;

public final class SyncTaskFactory implements Factory {
    private final Provider<UserStoreClient> serviceProvider;

    private final Provider<Account> accountProvider;

    private final Provider<Scheduler> secondProvider;

    public SyncTaskFactory(Provider<UserStoreClient> provider, Provider<Account> provider2, Provider<Scheduler> provider3) {
        this.serviceProvider = provider;
        this.accountProvider = provider2;
        this.secondProvider = provider3;
    }


    @Override
    public Object get() {
        return new TemporaryTokenProvider(this.serviceProvider.get(), this.accountProvider.get(), this.secondProvider.get());
    }

}
