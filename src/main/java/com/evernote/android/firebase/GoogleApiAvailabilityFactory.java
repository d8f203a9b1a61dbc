package com.evernote.android.firebase;

import dagger.internal.Factory;

public final class GoogleApiAvailabilityFactory implements Factory {
    private static final GoogleApiAvailabilityFactory INSTANCE = new GoogleApiAvailabilityFactory();

    public static GoogleApiAvailabilityFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance();
    }
}
