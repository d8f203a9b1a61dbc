/*
 * Implements the tracker interface by passing events to the static Tracker2 helpers, and decides
 * whether events may be written to Google Analytics. That flag comes from a Single run on the io
 * scheduler. Once the stored next-check time has passed, the flag is looked up from the logged-in
 * session or from the service's utility config endpoint and saved. Until then, the saved value is
 * returned.
 */
package com.evernote.client.tracker;

import androidx.annotation.NonNull;

import com.evernote.PreferenceRegistry;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.ui.helper.BootstrapManager;

import app.account2.BootstrapProfile;
import app.http.UserAgentInterceptor;
import app.util2.Clock;
import app.promo.KeySet;
import app.promo.UtilityClient;

import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import io.reactivex.Single;

public class TrackerImpl implements Tracker {

    private final Random random;
    private final Clock timeSource;

    public TrackerImpl(Random randomGenerator, Clock timeSource) {
        this.random = randomGenerator;
        this.timeSource = timeSource;
    }

    @Override
    public void trackEventImmediately(@NonNull String category, @NonNull String action, @NonNull String label) {
        // The immediate variant goes through the value-taking path with a value of 0.
        Tracker2.trackEventWithValue(category, action, label, 0);
    }

    @Override
    public void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
        Tracker2.trackEvent(category, action, label);
    }

    @Override
    public Single<Boolean> fetchWriteEventsToGoogleAnalyticsEnabled(@NonNull final Account account) {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleFromCallable<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Boolean writeEventsToGaEnabled;

                // The stored timestamp is the earliest time for the next check, not the time of
                // the last one.
                if (PreferenceRegistry.writeEventsToGaCheckedTimestamp.get() < timeSource.now()) {
                    long timeSpanDayMillis = TimeUnit.DAYS.toMillis(1);
                    // nextInt(10000)/10000.0 gives a fraction from 0 to 0.9999. For example, 2500
                    // gives 0.25, which puts the next check 21,600,000 ms (6 hours) after now, so
                    // refreshes spread over up to one day.
                    double jitterFraction = random.nextInt(10000) / 10000.0; // [0,1)
                    long jitterMillis = (long) (timeSpanDayMillis * jitterFraction);

                    // The next-check time is written before the lookup, so a lookup that throws
                    // still defers the next attempt, and the Single fails with that error.
                    PreferenceRegistry.writeEventsToGaCheckedTimestamp.set(timeSource.now() + jitterMillis);

                    if (account.isLoggedIn()) {
                        writeEventsToGaEnabled = EvernoteService.getSessionForAccount(account).isWriteEventsToGoogleAnalyticsEnabled();
                    } else {
                        BootstrapManager bsMgr = BootstrapManager.getInstance();
                        // blockingFirst waits on this io thread until a bootstrap profile is
                        // emitted.
                        BootstrapProfile profile = bsMgr.getProfileObservable().blockingFirst();
                        String serviceHost = profile.getSettings().getServiceHost();
                        final StringBuilder url = new StringBuilder();
                        url.append("https://").append(serviceHost).append("/utility");
                        final UtilityClient utilityClient = NoteStoreClientFactory.createUtilityClient(url.toString(), UserAgentInterceptor.defaultUserAgent());
                        KeySet preferenceString = new KeySet();
                        preferenceString.addToKeys("en.clients.writeEventsToGoogleAnalytics");
                        String responseJson = utilityClient.getConfigValues(null, preferenceString);
                        JSONObject obj = new JSONObject(responseJson);
                        // optBoolean falls back to true when the key is missing or cannot be read
                        // as a boolean.
                        writeEventsToGaEnabled = obj.optBoolean("en.clients.writeEventsToGoogleAnalytics", true);
                    }

                    // Saved so that calls before the next-check time return it without any network
                    // access.
                    PreferenceRegistry.writeEventsToGaEnabled.set(writeEventsToGaEnabled);
                } else {
                    writeEventsToGaEnabled = PreferenceRegistry.writeEventsToGaEnabled.get();
                }

                return writeEventsToGaEnabled;
            }
        })).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }
}
