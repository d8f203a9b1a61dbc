package com.evernote.storage;

import ki.b_2;

/**
 * Each get call returns a new StorageManager; only the provider itself is a singleton.
 */
public final class StorageManagerProvider implements b_2 {
    private static final StorageManagerProvider instance = new StorageManagerProvider();

    public static StorageManagerProvider getInstance() {
        return instance;
    }

    @Override
    public Object get() {
        return new StorageManager();
    }
}
