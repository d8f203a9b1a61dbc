/*
 * Dagger factory that builds an AccountManager from seven injected providers. Each get() call
 * pulls a value from every provider and constructs a new AccountManager, so nothing is cached
 * here; any sharing of instances depends on what the providers return.
 */
package com.evernote.client;

import android.content.Context;

import com.evernote.messaging.ComponentDisabler;
import com.evernote.storage.StorageManager;
import com.evernote.util.AuthCookies;
import com.evernote.util.FileStore;
import dagger.internal.Factory;
import javax.inject.Provider;
import app.notifications.NotificationChannelHandler;
import account3.AccountRegistry;

public final class ClientFactory implements Factory<AccountManager> {
    /**
     * The fields hold providers rather than values, so dependencies are resolved only when get()
     * runs, not when the factory is created.
     */
    private final Provider<Context> contextProvider;
    private final Provider<ComponentDisabler> componentDisablerProvider;
    private final Provider<StorageManager> storageManagerProvider;
    private final Provider<AccountRegistry> accountRegistryProvider;
    private final Provider<NotificationChannelHandler> notificationChannelHandlerProvider;
    private final Provider<FileStore> fileStoreProvider;
    private final Provider<AuthCookies> authCookiesProvider;

    public ClientFactory(Provider<Context> contextProvider,
                         Provider<ComponentDisabler> componentDisablerProvider,
                         Provider<StorageManager> storageManagerProvider,
                         Provider<AccountRegistry> accountRegistryProvider,
                         Provider<NotificationChannelHandler> notificationChannelHandlerProvider,
                         Provider<FileStore> fileStoreProvider,
                         Provider<AuthCookies> authCookiesProvider) {
        this.contextProvider = contextProvider;
        this.componentDisablerProvider = componentDisablerProvider;
        this.storageManagerProvider = storageManagerProvider;
        this.accountRegistryProvider = accountRegistryProvider;
        this.notificationChannelHandlerProvider = notificationChannelHandlerProvider;
        this.fileStoreProvider = fileStoreProvider;
        this.authCookiesProvider = authCookiesProvider;
    }

    @Override
    public AccountManager get() {
        // Values are fetched from the providers left to right on each call, so a provider that
        // creates objects yields fresh ones for every AccountManager.
        return new AccountManager(contextProvider.get(), componentDisablerProvider.get(),
                storageManagerProvider.get(),
                accountRegistryProvider.get(),
                notificationChannelHandlerProvider.get(),
                fileStoreProvider.get(),
                authCookiesProvider.get());
    }
}
