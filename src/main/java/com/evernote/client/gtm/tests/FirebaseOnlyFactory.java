/*
 * Builds BlueSaveTextExperiment objects for Dagger from a single FirebaseConfigCoordinator
 * provider; unlike the factories taking two providers, no AccountManager is involved.
 */
package com.evernote.client.gtm.tests;

import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class FirebaseOnlyFactory implements Factory<BlueSaveTextExperiment> {
  private final Provider<FirebaseConfigCoordinator> experimentProvider;

  public FirebaseOnlyFactory(Provider<FirebaseConfigCoordinator> experimentProvider) {
    this.experimentProvider = experimentProvider;
  }

  @Override
  public BlueSaveTextExperiment get() {
    // The provider is resolved on every call and a new experiment is constructed from it.
    return new BlueSaveTextExperiment(experimentProvider.get());
  }
}
