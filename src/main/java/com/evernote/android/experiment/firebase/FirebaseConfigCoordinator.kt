/*
 * Wraps Firebase remote config for experiments: refresh fetches and activates config values on the
 * io scheduler, and resolveGroupName reads one string per experiment, keyed by experimentName.
 * Availability comes from the Play Services checker. When it reports unsupported, refresh succeeds
 * at once without fetching and every experiment gets its default group name. An activation that
 * changes the config is broadcast on updateSignalStream, which experiments map into new groups.
 * Construction already reads availability and, in DEV builds, the remote config itself for a debug
 * dump.
 */
package com.evernote.android.experiment.firebase

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import release.ReleaseType
import com.evernote.android.experiment.ExperimentAllocationTracker
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.android.firebase.PlayServicesChecker
import app.log2.LogRouter
import java.util.concurrent.TimeUnit

/**
 * Interacts with firebase remote config and coordinates the configurations for the experiments.
 */
class FirebaseConfigCoordinator(
    val context: Context,
    remoteConfig: dagger.Lazy<FirebaseRemoteConfig>,
    resolver: PlayServicesChecker,
    val tracker: ExperimentAllocationTracker,
    private val ioScheduler: io.reactivex.Scheduler,
    private val releaseType: ReleaseType
    ) {

    /**
     * Computed without synchronization, so concurrent first calls may each query the checker.
     */
    private val isSupported: Lazy<Boolean> = lazy(LazyThreadSafetyMode.NONE) {
        resolver.availability.supported
    }

    /**
     * Resolving the dagger.Lazy here defers creating the remote config until the first fetch, read
     * or dump.
     */
    private val remoteConfig: Lazy<FirebaseRemoteConfig> = lazy(LazyThreadSafetyMode.NONE) {
        remoteConfig.get()
    }

    /**
     * Whenever the firebase config is refreshed this signal is updated.
     */
    private val updateSignal: com.jakewharton.rxrelay2.PublishRelay<Any>

    /**
     * A PublishRelay neither replays nor terminates, so subscribers only see refreshes that happen
     * after they subscribe.
     */
    val updateSignalStream: io.reactivex.Observable<Any>
        get() = updateSignal

    init {
        this.updateSignal = com.jakewharton.rxrelay2.PublishRelay.create()
        dumpKeyValuePairsToLog("initialize")
    }

    fun refresh(forceFetch: Boolean): io.reactivex.Single<Boolean> {
        // Checked on the calling thread when refresh is called, not on ioScheduler.
        if (!isEnabled()) {
            return io.reactivex.Single.just(true)
        }

        return io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleCreate(object : io.reactivex.SingleOnSubscribe<Boolean> {
            /**
             * Refresh the config and return true on success, false on failure.
             */
            override fun subscribe(emitter: io.reactivex.SingleEmitter<Boolean>) {
                // forceFetch gives 0 seconds, so cached values count as expired. Otherwise the
                // expiration is 43200 seconds, or 30 when developer mode is set (see
                // RemoteConfigFactory).
                val expSeconds: Long =
                    if (forceFetch) {
                        // Override any fetch settings and expire values.
                        0
                    } else {
                        // Default to 12 hours expiration.
                        var delta = TimeUnit.HOURS.toSeconds(12)

                        val settings: FirebaseRemoteConfigSettings = remoteConfig.value.info.configSettings
                        if (settings.isDeveloperModeEnabled) {
                            // 30 seconds in dev mode.
                            delta = 30L
                        }
                        delta
                    }


                if (LogRouter.isLoggable(Log.INFO, null)) {
                    LogRouter.logUntagged(Log.INFO, null, null,
                        "refresh - refresh firebase config with an expiration of " + expSeconds + " seconds")
                }

                remoteConfig.value.fetch(expSeconds).addOnCompleteListener(OnCompleteListener<Void> { task ->
                    if (task.isSuccessful) {
                        dumpKeyValuePairsToLog("refresh")

                        val changed: Boolean = remoteConfig.value.activateFetched()
                        if (changed) {
                            // Relay subscribers are called synchronously from accept, so
                            // experiment groups are recomputed before the Single succeeds.
                            updateSignal.accept(true)
                        }

                        if (LogRouter.isLoggable(Log.INFO, null)) {
                            LogRouter.logUntagged(Log.INFO, null, null,
                                "refresh - refresh successful, changed config " + changed)
                        }

                        emitter.onSuccess(true)
                    } else {
                        if (LogRouter.isLoggable(Log.DEBUG, null)) {
                            LogRouter.logUntagged(Log.DEBUG, null, null,
                                "refresh - refresh failed")
                        }

                        // A failed fetch is reported as false rather than as an error.
                        emitter.onSuccess(false)
                    }
                })
            }
        }))
            .subscribeOn(ioScheduler)
            .doOnError(io.reactivex.functions.Consumer<Throwable> {
                // Exceptions thrown while subscribing, such as from creating the remote config,
                // are logged here and then turned into false by onErrorReturnItem.
                if (LogRouter.isLoggable(Log.ERROR, null)) {
                    LogRouter.logUntagged(Log.ERROR, null, it, "refresh - failed with error")
                }
            })
            .onErrorReturnItem(false)
    }

    private val config: FirebaseRemoteConfig
        get() = remoteConfig.value

    private fun isEnabled() = isSupported.value

    /**
     * Blank config values fall back to the default name; for example, "   " gives
     * defaultGroup.groupName. A non-blank value such as "B" is returned even if no group has that
     * name, which leaves the match to the caller.
     */
    fun <T : ExperimentGroup> resolveGroupName(experiment: FirebaseExperiment<T>): String {
        return when {
            !isEnabled() -> // Use default if firebase is not available
                experiment.defaultGroup.groupName
            else -> {
                val config = config
                val configValue = config.getString(experiment.experimentName)
                if (configValue.isBlank()) experiment.defaultGroup.groupName else configValue
            }
        }
    }

    private fun dumpKeyValuePairsToLog(text: String) {
        // Only DEV builds with Firebase available dump every key, sorted for a stable order.
        if (isEnabled() && releaseType === ReleaseType.DEV) {
            val keys = config.getKeysByPrefix(null)

            if (keys.isEmpty()) {
                if (LogRouter.isLoggable(Log.INFO, null)) {
                    LogRouter.logUntagged(Log.INFO, null, null, "dumpKeyValuePairsToLog - getKeysByPrefix returned an empty set")
                }
            } else {
                for (key in keys.sorted()) {
                    if (LogRouter.isLoggable(Log.INFO, null)) {
                        val buf = StringBuilder()
                        buf.append("dumpKeyValuePairsToLog/")
                        buf.append(text)
                        buf.append(" - ")
                        buf.append(key)
                        buf.append(" -> ")
                        buf.append(config.getString(key))
                        LogRouter.logUntagged(Log.INFO, null, null, buf.toString())
                    }
                }
            }
        }
    }
}
