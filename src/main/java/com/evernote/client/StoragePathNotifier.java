package com.evernote.client;

import logging.Logger2;

/**
 * Told by FileStorageManager when the app's data path changes (internal storage or the SD card).
 * Nothing in the app keeps the old path, so the change is only logged.
 */
public final class StoragePathNotifier {
    private static final Logger2 LOG = new Logger2(StoragePathNotifier.class.getSimpleName(), null);

    private StoragePathNotifier() {
    }

    public static void notifyPathChanged() {
        LOG.debug("data path changed", null);
    }
}
