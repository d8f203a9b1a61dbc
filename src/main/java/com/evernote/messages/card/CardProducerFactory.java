/*
 * Dagger factory that builds a new HvaCarouselPresenter on each get() call, pulling the account,
 * message manager, timestamp preference and tracker from the four providers given at construction.
 */
package com.evernote.messages.card;

import com.evernote.client.Account;
import com.evernote.messages.MessageManager;

public final class CardProducerFactory implements dagger.internal.Factory {

    private final javax.inject.Provider<Account> accountProvider;
    private final javax.inject.Provider<MessageManager> cardManagerProvider;
    private final javax.inject.Provider<com.evernote.PreferenceRegistry.TimestampPref> preferencesProvider;
    private final javax.inject.Provider<com.evernote.client.tracker.Tracker> trackerProvider;

    public CardProducerFactory(javax.inject.Provider<Account> accountProvider, javax.inject.Provider<MessageManager> cardManagerProvider, javax.inject.Provider<com.evernote.PreferenceRegistry.TimestampPref> preferencesProvider, javax.inject.Provider<com.evernote.client.tracker.Tracker> trackerProvider) {
        this.accountProvider = accountProvider;
        this.cardManagerProvider = cardManagerProvider;
        this.preferencesProvider = preferencesProvider;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public Object get() {
        // Nothing is cached: each call asks all four providers again, in argument order, and
        // returns a fresh presenter.
        return new HvaCarouselPresenter(accountProvider.get(), cardManagerProvider.get(), preferencesProvider.get(), trackerProvider.get());
    }

}
