/*
 * One shared, stateless factory whose get builds a new SyncEventSender on each call instead of
 * caching one.
 */
package com.evernote.client;

import dagger.internal.Factory;

/**
 * Shared factory that creates SyncEventSender instances.
 */
public final class ProfileProviderSingleton implements Factory {
    private static final ProfileProviderSingleton INSTANCE = new ProfileProviderSingleton();

    public static ProfileProviderSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return new SyncEventSender();
    }
}
