/*
 * Stateless singleton Dagger factory whose get() returns the shared Google Play services
 * GoogleApiAvailability instance.
 */
package com.evernote.android.firebase;

import com.google.android.gms.common.GoogleApiAvailability;

import dagger.internal.Factory;

public final class GoogleApiAvailabilityFactory implements Factory<GoogleApiAvailability> {
    private static final GoogleApiAvailabilityFactory INSTANCE = new GoogleApiAvailabilityFactory();

    public static GoogleApiAvailabilityFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public GoogleApiAvailability get() {
        return GoogleApiAvailability.getInstance();
    }
}
