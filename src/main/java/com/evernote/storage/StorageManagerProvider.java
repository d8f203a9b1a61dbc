/*
 * Factory handing out StorageManager objects through one shared provider; each get call builds a
 * new StorageManager.
 */
package com.evernote.storage;

import dagger.internal.Factory;

public final class StorageManagerProvider implements Factory {
    private static final StorageManagerProvider instance = new StorageManagerProvider();

    public static StorageManagerProvider getInstance() {
        return instance;
    }

    @Override
    public Object get() {
        return new StorageManager();
    }
}
