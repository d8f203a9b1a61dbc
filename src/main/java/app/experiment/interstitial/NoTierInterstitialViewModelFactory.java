/*
 * Factory that builds a NoTierInterstitialViewModel from three injected providers for the tracker,
 * a string and the two-button interstitial experiment config.
 */
package app.experiment.interstitial;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.tiers.interstitial.NoTierInterstitialViewModel;

import di.provider.Factory;
import javax.inject.Provider;

public final class NoTierInterstitialViewModelFactory implements Factory<NoTierInterstitialViewModel> {
  private final Provider<Tracker> trackerProvider;

  private final Provider<String> stringProvider;

  private final Provider<TwoButtonInterstitialExperiment> configProvider;

  public NoTierInterstitialViewModelFactory(Provider<Tracker> trackerProvider,
      Provider<String> stringProvider, Provider<TwoButtonInterstitialExperiment> configProvider) {
    this.trackerProvider = trackerProvider;
    this.stringProvider = stringProvider;
    this.configProvider = configProvider;
  }

  @Override
  public NoTierInterstitialViewModel get() {
    // A new view model is built on each call, and each provider is asked for its value at that
    // moment, not at construction.
    return new NoTierInterstitialViewModel(trackerProvider.get(), stringProvider.get(), configProvider.get());
  }
}
