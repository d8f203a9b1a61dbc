package com.evernote.android.firebase;

import android.content.Context;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class FirebaseModuleFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<com.google.android.gms.common.GoogleApiAvailability> availabilityProvider;

    public FirebaseModuleFactory(Provider<Context> contextProvider, Provider<com.google.android.gms.common.GoogleApiAvailability> availabilityProvider) {
        this.contextProvider = contextProvider;
        this.availabilityProvider = availabilityProvider;
    }

    @Override
    public Object get() {
        return new PlayServicesChecker(this.contextProvider.get(), this.availabilityProvider.get());
    }
}
