/*
 * Creates a TwoButtonInterstitialExperiment on request from the FirebaseConfigCoordinator that the
 * injected provider supplies.
 */
package app.experiment.interstitial;

import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator;

import di.provider.Factory;
import javax.inject.Provider;

public final class TwoButtonInterstitialExperimentFactory implements Factory<TwoButtonInterstitialExperiment> {
  /**
   * Held as a provider rather than as a coordinator, so the coordinator is only looked up when get
   * runs.
   */
  private final Provider<FirebaseConfigCoordinator> experimentProvider;

  public TwoButtonInterstitialExperimentFactory(Provider<FirebaseConfigCoordinator> experimentProvider) {
    this.experimentProvider = experimentProvider;
  }

  @Override
  public TwoButtonInterstitialExperiment get() {
    // Each call creates a new experiment around whatever coordinator the provider returns now.
    return new TwoButtonInterstitialExperiment(experimentProvider.get());
  }
}
