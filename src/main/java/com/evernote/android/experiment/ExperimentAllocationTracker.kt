/*
 * Sends a split_test tracking event for an experiment's group and stores the send time in shared
 * preferences. The key is the experiment id plus a fixed suffix, so shouldAllocate can throttle
 * repeats. Both entry points run the check, the send and the timestamp write inside one lock, so
 * concurrent callers cannot send twice for the same key.
 */
package com.evernote.android.experiment

import android.content.SharedPreferences
import app.util2.Clock
import tracking.event.MainProcessTracker
import tracking.event.TrackingEvent
import java.util.concurrent.TimeUnit

class ExperimentAllocationTracker(
    private val prefs: SharedPreferences,
    private val tracker: MainProcessTracker,
    private val clock: Clock
) {

    private val lock = Any()

    fun <T : ExperimentGroup> trackAllocation(experiment: Experiment<T>, group: T) {
        synchronized(lock) {
            val key = "${experiment.experimentName}$ALLOCATION_EVENT_TIMESTAMP_KEY"
            // Passing false means a stored timestamp never blocks on its own; only the one-day
            // check applies.
            if (shouldAllocate(key, false)) {
                val event = TrackingEvent.CustomEvent.create(
                    ACTION_SPLIT_TEST, experiment.experimentName, group.groupName, dataWarehouse = true)
                tracker.send(event)

                val editor = prefs.edit()
                editor.putLong(key, clock.now())
                editor.apply()
            }
        }
    }

    fun trackAllocationByName(experimentId: String,
                              groupName: String,
                              noAllocationsYet: Boolean,
                              action: String) {
        synchronized(lock) {
            val key = "$experimentId$ALLOCATION_EVENT_TIMESTAMP_KEY"
            // With noAllocationsYet true, any stored timestamp, such as 1500, stops the event for
            // good; only a missing or zero one goes on to the day check.
            if (shouldAllocate(key, noAllocationsYet)) {
                // The action, not experimentId, goes in the event's second field.
                val event = TrackingEvent.CustomEvent.create(ACTION_SPLIT_TEST, action, groupName, dataWarehouse = true)
                tracker.send(event)

                val editor = prefs.edit()
                editor.putLong(key, clock.now())
                editor.apply()
            }
        }
    }

    // Tracks at most once a day per key; with skipOldEvents only while nothing was tracked yet.
    private fun shouldAllocate(key: String, skipOldEvents: Boolean): Boolean {
        val oldTimestamp = prefs.getLong(key, 0L)
        return when {
            oldTimestamp <= 0L || !skipOldEvents -> clock.isElapsed(1L, TimeUnit.DAYS, oldTimestamp, TimeUnit.MILLISECONDS)
            else -> false
        }
    }

    /**
     * Removes every key in these preferences, so each experiment may be tracked again.
     */
    fun clearAll() {
        synchronized(lock) {
            val edit = prefs.edit()
            edit.clear()
            edit.apply()
        }
    }

    companion object {
        private const val ALLOCATION_EVENT_TIMESTAMP_KEY = "_AllocationEventTimeStamp"
        private const val ACTION_SPLIT_TEST = "split_test"
    }
}
