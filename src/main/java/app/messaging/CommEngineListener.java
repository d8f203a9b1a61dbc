/*
 * Receives callbacks from the messaging engine client and carries them out in the app. Show and
 * dismiss requests run on the main thread and are tracked in showingPlacements, so each placement
 * has at most one message on screen and only shown placements can be dismissed. HTML is fetched on
 * a background thread and handed back to the engine client. The list of available placements
 * replaces the manager's shared set under its lock. getMessages calls the sync service on an IO
 * thread and passes the reply to the manager on the main thread.
 */
package app.messaging;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.edam.ThriftHttpTransport;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.edam.communicationengine.clientv2.MessageListener;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.util.ActivityUtils;
import com.evernote.util.Global2;
import com.evernote.util.ThreadHelper;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import api.types.AnalyticsEvent;
import api.types.CooldownConfig;
import api.types.MessageCallback;
import api.types.MessageRequest;
import api.types.MessageResponse;
import api.types.Placement;
import api.types.ShowRequest;
import app.deeplink.EngineBase;
import app.http.OkHttpClients;
import app.sync2.SyncClient;
import io.reactivex.functions.BiConsumer;
import io.reactivex.internal.operators.single.SingleFromCallable;
import logging.Logger2;
import okhttp3.Request;
import okhttp3.Response;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CommEngineListener implements MessageListener {
    protected static final Logger2 LOG = Logger2.forClass(CommEngineListener.class);
    private static final boolean DEBUG = !Evernote.isPublicBuild();

    /**
     * Placements currently on screen; entries are added and removed only on the main thread.
     */
    protected Set<Placement> showingPlacements = new HashSet<>();
    protected CommEngineManager commEngine;

    public CommEngineListener(CommEngineManager commEngine) {
        this.commEngine = commEngine;
    }

    @WorkerThread
    @Override
    public void dismissMessage(final Placement placement) throws TException {
        LOG.debug("dismissMessage - called with placement = " + placement, null);
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override public void run() {
                // Only a placement this listener has shown is dismissed in the manager; a
                // dismissal for any other placement is logged and ignored.
                if (CommEngineListener.this.showingPlacements.contains(placement)) {
                    CommEngineListener.this.showingPlacements.remove(placement);
                    CommEngineListener.this.commEngine.dismissMessage(placement);
                } else {
                    LOG.warn("dismissMessage - mShowingPlacementsSet does not have placement in it; not calling dismissMessage!", null);
                }
            }
        });
    }

    @WorkerThread
    @Override
    public void fetchHtml(final String uri) throws TException {
        // With no activities tracked the fetch is skipped, and the engine client gets no
        // sendHtmlFetched call.
        if (ActivityUtils.getAllActivities().isEmpty()) {
            LOG.debug("fetchHtml - no active activities so app is likely backgrounded; aborting fetch", null);
            return;
        }

        ThreadHelper.runOnBackgroundThread(new Runnable() {
            @Override public void run() {
                try {
                    // With the test-promo feature on, four fixed test file names are served from
                    // local HTML instead of the network.
                    if (Global2.features().isTestPromoEnabled() && !TextUtils.isEmpty(uri)
                            && ("test_comm_automation_fullscreen.html".equals(uri)
                            || "test_comm_fullscreen.html".equals(uri)
                            || "test_comm_card.html".equals(uri)
                            || "test_comm_banner.html".equals(uri))) {
                        LOG.debug("fetchHtml - uri, " + uri + ", is a test URI; loading HTML from local file", null);
                        CommEngineListener.this.commEngine.getCommEngineClient().sendHtmlFetched(uri, EngineBase.loadLocalHtml(uri));
                        return;
                    }

                    Request.Builder requestBuilder = new Request.Builder().url(uri);

                    Response response = OkHttpClients.getClient(false, false, true, 20L, 0, 0)
                            .newCall(requestBuilder.build()).execute();
                    // Any status other than HTTP 200 aborts the fetch; the response is closed here
                    // because its body is never read.
                    if (response == null || response.code() != 200) {
                        if (response != null) {
                            response.close();
                        }
                        LOG.warn("fetchHtml - response is null or non-200; aborting", null);
                        return;
                    }

                    // Reading the body as a string also closes it. An empty page aborts without
                    // calling sendHtmlFetched.
                    String htmlContent = response.body().string();
                    if (TextUtils.isEmpty(htmlContent)) {
                        LOG.error("fetchHtml - htmlContent is empty; aborting", null);
                        return;
                    }

                    CommEngineListener.this.commEngine.getCommEngineClient().sendHtmlFetched(uri, htmlContent);
                } catch (Exception ex) {
                    LOG.error("fetchHtml - exception thrown: ", ex);
                }
            }
        });
    }

    @WorkerThread
    @Override
    public void log(final String message) throws TException {
        LOG.debug("log - called with message = " + message, null);
    }

    @WorkerThread
    @Override
    public void placementsAvailable(List<Placement> list) throws TException {
        try {
            CommEngineManager manager = this.commEngine;
            // The new list fully replaces the shared set. Copying it before locking keeps the lock
            // held only for the swap, and a null list throws during the copy, is logged, and
            // leaves the old set in place.
            HashSet set = new HashSet(list);
            synchronized (manager.availablePlacements) {
                manager.availablePlacements.clear();
                manager.availablePlacements.addAll(set);
            }
        } catch (Exception ex) {
            LOG.warn("placementsAvailable - exception thrown: ", ex);
        }
    }

    @WorkerThread
    @Override
    public void sendAnalyticsEvent(AnalyticsEvent analyticsEvent) throws TException {
        if (analyticsEvent == null) {
            LOG.warn("sendAnalyticsEvent - called with null event; aborting", null);
            return;
        }

        LOG.debug("sendAnalyticsEvent - called", null);

        Tracker2.trackEvent(analyticsEvent.getCategory(), analyticsEvent.getAction(), analyticsEvent.getLabel());
    }

    @WorkerThread
    @Override
    public void show(ShowRequest showRequest) throws TException {
        if (showRequest == null) {
            LOG.warn("show - called with null request; aborting", null);
            return;
        }

        final Placement placement = showRequest.getPlacement();
        final MessageCallback priority = showRequest.getPriority();

        final String html = showRequest.getHtml();
        LOG.debug("show - called with placement = " + placement + "; priority = " + priority, null);

        // This early check on the worker thread only avoids posting needless work. The check
        // inside the runnable is the one that counts, since another show for the same placement
        // may have been posted in between.
        if (showingPlacements.contains(placement)) {
            LOG.warn("show - already showing message for placement = " + placement + "; ignoring call to show", null);
            return;
        }

        ThreadHelper.runOnMainThread(new Runnable() {
            @Override public void run() {
                if (CommEngineListener.this.commEngine == null) {
                    LOG.warn("show - mCommEngine is null; aborting!", null);
                    return;
                }

                if (CommEngineListener.this.showingPlacements.contains(placement)) {
                    LOG.warn("show - already showing message for placement = " + placement + "; ignoring call to show", null);
                    return;
                }

                // The placement is recorded only when the manager reports the message was shown,
                // so a later call can try again after a failed show.
                if (CommEngineListener.this.commEngine.show(placement, html, priority)) {
                    CommEngineListener.this.showingPlacements.add(placement);
                } else {
                    LOG.warn("show - call to commEngine.show() did not successfully show", null);
                }
            }
        });
    }

    @WorkerThread
    @Override
    public void getMessages(final MessageRequest request) throws TException {
        LOG.debug("getMessages - called from thread " + Thread.currentThread().getId() + ":" + Thread.currentThread().getName(), null);

        // Automation builds never fetch messages.
        if (Global2.features().isAutomationBuild()) {
            LOG.warn("getMessages - isAutomationBuild() returned true; aborting!", null);
            return;
        }

        if (request == null) {
            LOG.warn("getMessages - request is null; aborting!", null);
            return;
        }

        Callable callable = new Callable() {
            @Override
            public Object call() throws Exception {
                // When the manager is set to always process responses and a test response is
                // loaded, the network call is skipped and that shared test response is edited in
                // place and returned.
                if (CommEngineManager.isAlwaysProcessServerResponse() && CommEngineManager.testServerResponse != null) {
                    LOG.debug("Overriding response using test message", null);

                    // Merge in request GUID and filter from known messages
                    CommEngineManager.testServerResponse.setMessageRequestGuid(request.getGuid());

                    // For each known message, the loop scans the test messages from the end, so
                    // removing index j does not shift the entries still to check. Example: keys
                    // [a, b, a] with known key a; j goes 2, 1, 0, removes indices 2 and 0, and
                    // leaves [b].
                    for (int i = 0; i < request.getKnownMessages().size(); i++) {
                        int j = CommEngineManager.testServerResponse.getMessagesSize();
                        while (--j >= 0) {
                            if (CommEngineManager.testServerResponse.getMessages().get(j).getKey().equals(request.getKnownMessages().get(i).getKey())) {
                                CommEngineManager.testServerResponse.getMessages().remove(j);
                            }
                        }
                    }

                    return CommEngineManager.testServerResponse;
                }

                // Uses the current account's service URL and auth token. The sync call blocks,
                // which is acceptable because the callable runs on the IO scheduler.
                AccountInfo2 hiddenAccountInfo = Global2.accountManager().getAccount().getAccountInfo();
                // The transport targets the account's service URL and spills large requests into the
                // app's storage root.
                ThriftHttpTransport syncTransport = new ThriftHttpTransport(hiddenAccountInfo.getServiceUrl(), new File(Global2.file().getStorageRoot()));
                TBinaryProtocol syncProtocol_ = new TBinaryProtocol(syncTransport, false, true);
                return new SyncClient(syncProtocol_).syncMessages(hiddenAccountInfo.getAuthToken(), request);
            }
        };

        // The callable runs on an IO thread and the result is handled on the main thread. The
        // BiConsumer receives either a value or a throwable, and a throwable is only logged.
        RxJavaPlugins.onAssembly(new SingleFromCallable(callable))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BiConsumer() {
                    @Override public void accept(Object value, Object throwable) throws Exception {
                        MessageResponse messageResponse = (MessageResponse) value;
                        Throwable t = (Throwable) throwable;
                        if (t != null) {
                            LOG.warn("getMessages failed", t);
                        } else {
                            if (messageResponse != null) {
                                try {
                                    if (DEBUG) {
                                        LOG.debug("getMessages - number of messages returned = " + messageResponse.getMessagesSize(), null);
                                        LOG.debug("getMessages - messageResponse = " + messageResponse.toString(), null);
                                    }

                                    // In debug mode, keep the cooldown period very low
                                    if (CommEngineManager.isAlwaysProcessServerResponse()) {
                                        LOG.debug("In debug mode, keep cooldown period very low", null);

                                        CooldownConfig config = new CooldownConfig();
                                        config.setCooldownPeriodMillis(10);

                                        messageResponse.setConfig(config);
                                    }

                                    // Pass the message response on for processing
                                    if (CommEngineListener.this.commEngine != null) {
                                        CommEngineListener.this.commEngine.processServerResponse(messageResponse);
                                        LOG.debug("getMessages - completed call to processServerResponse", null);
                                    } else {
                                        LOG.warn("getMessages - mCommEngine is null; skipping call to processServerResponse", null);
                                    }
                                } catch (Exception ex) {
                                    LOG.error("getMessages - exception thrown processing messages:  ", ex);
                                }
                            }
                        }
                    }
                });
    }
}
