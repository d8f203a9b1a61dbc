/*
 * Dagger factory that builds a new FreeTrialInterstitialViewModel on each get call, asking the
 * Tracker provider for its tracker at that moment rather than at construction.
 */
package messages;

import com.evernote.client.tracker.Tracker;
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class FreeTrialViewModelProvider implements Factory<FreeTrialInterstitialViewModel> {
    private final Provider<Tracker> trackerProvider;

    public FreeTrialViewModelProvider(Provider<Tracker> trackerProvider) {
        super();
        this.trackerProvider = trackerProvider;
    }

    @Override
    public FreeTrialInterstitialViewModel get() {
        return new FreeTrialInterstitialViewModel(trackerProvider.get());
    }
}
