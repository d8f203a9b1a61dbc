package com.evernote.client.tracker;

import com.evernote.android.arch.appstart.AppProcess;

/**
 * Factory that builds a WorkspaceTrackerProcess from the provided AppProcess on each get().
 */
public final class AppStartTrackerFactory implements ki.b_2 {
    private final gj.a_2<AppProcess> appStartProvider;

    public AppStartTrackerFactory(gj.a_2<AppProcess> appStartProvider) {
        this.appStartProvider = appStartProvider;
    }

    @Override
    public Object get() {
        return new WorkspaceTrackerProcess(
                this.appStartProvider.get());
    }
}
