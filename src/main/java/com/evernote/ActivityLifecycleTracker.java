package com.evernote;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities of the process and tells its listener when the app comes to the foreground (the
 * first activity starts) and goes to the background (the last one stops).
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onAppResumed();

        void onAppPaused();
    }

    private final Listener listener;
    private int startedActivities;

    public ActivityLifecycleTracker(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            listener.onAppResumed();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            listener.onAppPaused();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
