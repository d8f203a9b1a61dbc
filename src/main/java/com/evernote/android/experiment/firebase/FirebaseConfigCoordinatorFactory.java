/*
 * A Dagger factory that builds a new FirebaseConfigCoordinator from six providers on each call to
 * get. Five of them are resolved at that moment. The FirebaseRemoteConfig provider is instead
 * wrapped, so the coordinator resolves it only when first needed.
 */
package com.evernote.android.experiment.firebase;

import android.content.Context;

import com.evernote.android.experiment.ExperimentAllocationTracker;
import com.evernote.android.firebase.PlayServicesChecker;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import javax.inject.Provider;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import io.reactivex.Scheduler;
import release.ReleaseType;

public final class FirebaseConfigCoordinatorFactory implements Factory<FirebaseConfigCoordinator> {
    private final Provider<Context> contextProvider;
    /**
     * Supplies FirebaseRemoteConfig. In the same way, configProvider supplies the Scheduler and
     * loggerProvider the ReleaseType, so match each field by its declared type.
     */
    private final Provider<FirebaseRemoteConfig> dependencyProvider;
    private final Provider<PlayServicesChecker> firebaseHelperProvider;
    private final Provider<ExperimentAllocationTracker> experimentManagerProvider;
    private final Provider<Scheduler> configProvider;
    private final Provider<ReleaseType> loggerProvider;

    public FirebaseConfigCoordinatorFactory(
            Provider<Context> contextProvider,
            Provider<FirebaseRemoteConfig> dependencyProvider,
            Provider<PlayServicesChecker> firebaseHelperProvider,
            Provider<ExperimentAllocationTracker> experimentManagerProvider,
            Provider<Scheduler> configProvider,
            Provider<ReleaseType> loggerProvider
    ) {
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
        this.firebaseHelperProvider = firebaseHelperProvider;
        this.experimentManagerProvider = experimentManagerProvider;
        this.configProvider = configProvider;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public FirebaseConfigCoordinator get() {
        return new FirebaseConfigCoordinator(
                contextProvider.get(),
                DoubleCheck.lazy(dependencyProvider),
                firebaseHelperProvider.get(),
                experimentManagerProvider.get(),
                configProvider.get(),
                loggerProvider.get()
        );
    }
}
