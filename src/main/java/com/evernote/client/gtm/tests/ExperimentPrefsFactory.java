/*
 * Builds TiersFreeTrialExperiment objects for Dagger, keeping a FirebaseConfigCoordinator provider
 * and an AccountManager provider and resolving both only on request.
 */
package com.evernote.client.gtm.tests;

import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator;
import com.evernote.client.AccountManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ExperimentPrefsFactory implements Factory<TiersFreeTrialExperiment> {
  private final Provider<FirebaseConfigCoordinator> experimentProvider;

  private final Provider<AccountManager> accountProvider;

  public ExperimentPrefsFactory(Provider<FirebaseConfigCoordinator> experimentProvider,
      Provider<AccountManager> accountProvider) {
    this.experimentProvider = experimentProvider;
    this.accountProvider = accountProvider;
  }

  @Override
  public TiersFreeTrialExperiment get() {
    // Every call asks both providers for their values right then and constructs a new experiment
    // from them, so no instance is retained here.
    return new TiersFreeTrialExperiment(experimentProvider.get(), accountProvider.get());
  }
}
