/*
 * Singleton factory whose get always returns the same WorkspaceFlags.INSTANCE object, and
 * getInstance hands out one shared factory.
 */
package com.evernote.preferences;

import dagger.internal.Factory;

public final class DefaultsProvider implements Factory {

    private final static DefaultsProvider instance = new DefaultsProvider();

    public static DefaultsProvider getInstance() {
        return instance;
    }

    @Override public Object get() {
        return WorkspaceFlags.INSTANCE;
    }
}
