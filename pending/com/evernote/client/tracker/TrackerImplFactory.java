package com.evernote.client.tracker;

import java.util.Random;

import app.util2.Clock;

/**
 * Provider-backed factory; each get() builds a new TrackerImpl from the current Random and Clock.
 */
public final class TrackerImplFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<Random> randomProvider;
    private final javax.inject.Provider<Clock> timeSourceProvider;

    public TrackerImplFactory(javax.inject.Provider<Random> randomProvider, javax.inject.Provider<Clock> timeSourceProvider) {
        this.randomProvider = randomProvider;
        this.timeSourceProvider = timeSourceProvider;
    }

    @Override
    public Object get() {
        return new TrackerImpl(
                this.randomProvider.get(),
                this.timeSourceProvider.get());
    }
}
