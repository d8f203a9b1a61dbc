/*
 * Works out which group of an experiment applies, with a group stored as an override in shared
 * preferences winning over the locked default or the subclass's own group. Subclasses supply the
 * current group through loadGroup and later changes through groupSource. getGroup resolves the
 * group once and reports it to the tracker. groupObservable merges the source stream with signals
 * from setOverriddenGroup into a replayed stream of distinct resolved groups.
 */
package com.evernote.android.experiment

import android.content.Context
import android.utils.PreferenceDelegate
import app.rx.startWithLazy
import io.reactivex.Observable
import io.reactivex.functions.Function

abstract class BaseExperiment<T : ExperimentGroup>(
    context: Context,
    private val tracker: ExperimentAllocationTracker
) : Experiment<T> {

    /**
     * Emits loadGroup() first on subscription and replays the last group, so take(1) below yields
     * the current one.
     */
    private val groupStream: Lazy<Observable<T>> = lazy {
        groupSource.startWithLazy { loadGroup() }.replay(1).autoConnect()
    }

    private val relay: Lazy<com.jakewharton.rxrelay2.PublishRelay<Any>> = lazy {
        com.jakewharton.rxrelay2.PublishRelay.create()
    }

    // Resolved group, emitted again each time the overridden group changes.
    private val groupObservable: Lazy<Observable<T>> = lazy {
        // Each override signal re-emits the latest source group, so that group is resolved again
        // against the new override.
        val refreshedGroups = relay.value.flatMap(Function {
            groupStream.value.take(1L)
        }, false, Int.MAX_VALUE)

        refreshedGroups.mergeWith(groupStream.value)
            .map(Function {
                resolveGroup(it)
            })
            .distinctUntilChanged()
            .replay(1)
            .autoConnect()
    }

    /**
     * The renamed setter avoids a JVM signature clash with the public setOverriddenGroup function.
     * Values are kept per experimentName through GroupPreferenceAdapter.
     */
    @set:JvmName("storeOverriddenGroup")
    private var overriddenGroup: T? by PreferenceDelegate(
        context.getSharedPreferences("overridden_experiment_groups", Context.MODE_PRIVATE),
        { this.experimentName }, // name
        { GroupPreferenceAdapter(this) }
    )

    /**
     * An override wins even while locked; without one, a locked experiment yields defaultGroup.
     */
    private fun resolveGroup(groupSource: T): T {
        var group = overriddenGroup
        if (group != null) {
            return group
        }
        group = if (isLocked()) {
            defaultGroup
        } else {
            groupSource
        }
        return group
    }

    override fun getGroup(): T {
        val allocated = resolveGroup(loadGroup())
        // Locked experiments are not reported, though an overridden group is.
        if (!isLocked()) {
            tracker.trackAllocation(this, allocated)
        }
        return allocated
    }

    open fun isLocked(): Boolean = false

    /**
     * Reports false while locked, even when an override is stored.
     */
    fun hasOverride(): Boolean {
        return overriddenGroup != null && !isLocked()
    }

    fun setOverriddenGroup(group: T?) {
        overriddenGroup = group
        // Signals after storing, so the re-resolution reads the new override.
        relay.value.accept(Any())
    }

    abstract val groups: List<T>

    protected abstract val groupSource: Observable<T>

    protected abstract fun loadGroup(): T
}
