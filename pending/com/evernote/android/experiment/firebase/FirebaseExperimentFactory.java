package com.evernote.android.experiment.firebase;

import android.content.Context;

import com.evernote.android.experiment.ExperimentAllocationTracker;
import com.evernote.android.firebase.PlayServicesChecker;

import javax.inject.Provider;
import dagger.internal.Factory;
import app.wallet.Lazies;
import dependency.DependencyProvider;
import logging.Logger2;
import config.ExperimentSettings;

public final class FirebaseExperimentFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<DependencyProvider> dependencyProvider;
    private final Provider<PlayServicesChecker> firebaseHelperProvider;
    private final Provider<ExperimentAllocationTracker> experimentManagerProvider;
    private final Provider<ExperimentSettings> configProvider;
    private final Provider<Logger2> loggerProvider;

    public FirebaseExperimentFactory(
            Provider<Context> contextProvider,
            Provider<DependencyProvider> dependencyProvider,
            Provider<PlayServicesChecker> firebaseHelperProvider,
            Provider<ExperimentAllocationTracker> experimentManagerProvider,
            Provider<ExperimentSettings> configProvider,
            Provider<Logger2> loggerProvider
    ) {
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
        this.firebaseHelperProvider = firebaseHelperProvider;
        this.experimentManagerProvider = experimentManagerProvider;
        this.configProvider = configProvider;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public Object get() {
        Provider<DependencyProvider> dependencyProvider = this.dependencyProvider;
        return new FirebaseConfigCoordinator(
                contextProvider.get(),
                Lazies.lazy(dependencyProvider),
                firebaseHelperProvider.get(),
                experimentManagerProvider.get(),
                configProvider.get(),
                loggerProvider.get()
        );
    }
}
