package com.evernote.android.arch.common.lifecycleaware

import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.log2.LogRouter
import android.utils.isNightModeEnabled
import java.lang.ref.WeakReference

class ThemeValidator @VisibleForTesting constructor(activity: AppCompatActivity) : LifecycleObserver {
    // 3: nothing recorded yet, 1: night mode was on at stop, 2: night mode was off at stop
    private var state: Int = 3

    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Weak reference so this observer does not keep the activity alive; once it is collected,
     * onStart and onStop do nothing.
     */
    private val activityRef: WeakReference<AppCompatActivity> = WeakReference(activity)

    /**
     * Recreates the activity when its night mode differs from the state recorded when it was stopped.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onStart() {
        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.log(Log.INFO, null, null, "${activityRef.get()} :: on start is called")
        }
        activityRef.get()?.takeIf {
            // Recreate only when a stop has been recorded and night mode now differs from it; the
            // first start never recreates.
            state != 3 && state != (if (it.isNightModeEnabled()) 1 else 2)
        }?.run {
            if (LogRouter.isLoggable(Log.INFO, null)) {
                LogRouter.log(Log.INFO, null, null, "state is different, recreating")
            }
            recreate()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onStop() {
        activityRef.get()?.let {
            // Records night mode at stop as 1 (on) or 2 (off) so the next start can compare.
            state = if (it.isNightModeEnabled()) 1 else 2
        }
    }
}
