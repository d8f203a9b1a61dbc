/*
 * Dagger factory whose get pulls an AppProcess from the injected provider on each call and wraps
 * it in a new WorkspaceTrackerProcess, returned as a plain Object.
 */
package com.evernote.client.tracker;

import com.evernote.android.arch.appstart.AppProcess;

public final class AppStartTrackerFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<AppProcess> appStartProvider;

    public AppStartTrackerFactory(javax.inject.Provider<AppProcess> appStartProvider) {
        this.appStartProvider = appStartProvider;
    }

    @Override
    public Object get() {
        return new WorkspaceTrackerProcess(
                this.appStartProvider.get());
    }
}
