/*
 * Dagger factory that builds a new SharedWithMeViewModel on each get call, pulling a CardHandler,
 * a Tracker, the GroupOrderSettings and a Scheduler from their providers at that moment.
 */
package com.evernote.messaging.notesoverview;

import com.evernote.client.tracker.Tracker;

import javax.inject.Provider;
import dagger.internal.Factory;
import io.reactivex.Scheduler;

public final class SharedWithMeViewModelProvider implements Factory
{
    private final Provider<CardHandler> dataProvider;
    private final Provider<Tracker> trackerProvider;
    private final Provider<GroupOrderSettings> orderProvider;
    /**
     * Despite its name, this supplies the RxJava Scheduler that becomes the view model's fourth
     * constructor argument.
     */
    private final Provider<Scheduler> settingsProvider;

    public SharedWithMeViewModelProvider(Provider<CardHandler> dataProvider, Provider<Tracker> trackerProvider, Provider<GroupOrderSettings> orderProvider, Provider<Scheduler> settingsProvider)
    {
        this.dataProvider = dataProvider;
        this.trackerProvider = trackerProvider;
        this.orderProvider = orderProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public Object get()
    {
        // The providers are queried on each call, so view models share an instance only if a
        // provider itself returns a shared one.
        return new SharedWithMeViewModel(dataProvider.get(), trackerProvider.get(), orderProvider.get(), settingsProvider.get());
    }
}
