/*
 * Dagger factory that builds a new ExperimentAllocationTracker on each get(), calling all three
 * providers every time. Arguments go in constructor order: the SharedPreferences, then the
 * MainProcessTracker held in preferenceStoreProvider, then the Clock held in trackerProvider.
 */
package com.evernote.android.experiment;

import android.content.SharedPreferences;

import javax.inject.Provider;
import dagger.internal.Factory;
import app.util2.Clock;
import tracking.event.MainProcessTracker;

public final class ExperimentFactory implements Factory {
    private final Provider<SharedPreferences> prefsProvider;
    private final Provider<MainProcessTracker> preferenceStoreProvider;
    private final Provider<Clock> trackerProvider;

    public ExperimentFactory(Provider<SharedPreferences> prefsProvider, Provider<MainProcessTracker> preferenceStoreProvider, Provider<Clock> trackerProvider) {
        this.prefsProvider = prefsProvider;
        this.preferenceStoreProvider = preferenceStoreProvider;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public Object get() {
        return new ExperimentAllocationTracker(this.prefsProvider.get(), this.preferenceStoreProvider.get(), this.trackerProvider.get());
    }
}
