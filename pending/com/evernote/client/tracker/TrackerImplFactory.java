package com.evernote.client.tracker;

import java.util.Random;

import app.util2.Clock;

/**
 * Provider-backed factory; each get() builds a new TrackerImpl from the current Random and Clock.
 */
public final class TrackerImplFactory implements ki.b_2 {
    private final gj.a_2<Random> randomProvider;
    private final gj.a_2<Clock> timeSourceProvider;

    public TrackerImplFactory(gj.a_2<Random> randomProvider, gj.a_2<Clock> timeSourceProvider) {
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
