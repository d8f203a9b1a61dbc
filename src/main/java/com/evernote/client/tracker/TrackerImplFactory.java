/*
 * Dagger factory that builds a new TrackerImpl on each get, taking the random source used for
 * refresh jitter and the clock from the injected providers.
 */
package com.evernote.client.tracker;

import java.util.Random;

import app.util2.Clock;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class TrackerImplFactory implements Factory<TrackerImpl> {
    private final Provider<Random> randomProvider;
    private final Provider<Clock> timeSourceProvider;

    public TrackerImplFactory(Provider<Random> randomProvider, Provider<Clock> timeSourceProvider) {
        this.randomProvider = randomProvider;
        this.timeSourceProvider = timeSourceProvider;
    }

    @Override
    public TrackerImpl get() {
        // Both providers are asked again on every call, and the results go straight into the
        // constructor.
        return new TrackerImpl(
                this.randomProvider.get(),
                this.timeSourceProvider.get());
    }
}
