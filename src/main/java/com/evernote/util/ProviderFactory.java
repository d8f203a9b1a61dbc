/*
 * Dagger factory whose single shared instance builds a new FileStorageManager on each get() call.
 */
package com.evernote.util;

import dagger.internal.Factory;

public final class ProviderFactory implements Factory<FileStorageManager> {

    private static final ProviderFactory INSTANCE = new ProviderFactory();

    public static ProviderFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public FileStorageManager get() {
        return new FileStorageManager();
    }
}
