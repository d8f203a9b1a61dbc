/*
 * Dagger factory that creates a new PlayServicesChecker on every get(), passing the Context and
 * GoogleApiAvailability its providers return at that moment.
 */
package com.evernote.android.firebase;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class FirebaseModuleFactory implements Factory<PlayServicesChecker> {
    private final Provider<Context> contextProvider;
    private final Provider<GoogleApiAvailability> availabilityProvider;

    public FirebaseModuleFactory(Provider<Context> contextProvider, Provider<GoogleApiAvailability> availabilityProvider) {
        this.contextProvider = contextProvider;
        this.availabilityProvider = availabilityProvider;
    }

    @Override
    public PlayServicesChecker get() {
        return new PlayServicesChecker(this.contextProvider.get(), this.availabilityProvider.get());
    }
}
