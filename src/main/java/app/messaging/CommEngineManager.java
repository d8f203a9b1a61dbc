/*
 * Runs a bundled JavaScript messaging engine inside a hidden WebView and passes placement
 * requests, visibility events and server responses to it through an EngineClient over a binary
 * protocol on a WebView transport. initialize checks the context, account and engine URL and
 * claims the initializing flag. A background thread then waits and posts WebView creation to the
 * inherited handler. When the page finishes loading, an InitializeRequest is sent and the
 * inherited initialized flag is set. Most public calls check isCommEngineInitialized first, and
 * show and dismissMessage then offer the request to registered PlacementHandlers. shutdown drops
 * the WebView and client; a renderer crash shuts down and starts initialize again.
 */
package app.messaging;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.AccountInfo2;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.edam.communicationengine.clientv2.EngineClient;
import com.evernote.engine.comm.CommEngineJavascriptBridge;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.ui.WebViewCrashHandlingClient;
import com.evernote.util.AppServices;
import com.evernote.util.LocaleHelper;
import com.evernote.util.ToastUtils;
import com.evernote.util.UrlUtils;
import com.obnevio.oldEverTask.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import api.types.ClientType2;
import api.types.CooldownConfig;
import api.types.DebugParams;
import api.types.InAppMessage;
import api.types.InitializeRequest;
import api.types.MessageCallback;
import api.types.MessageContent;
import api.types.MessageResponse;
import api.types.Placement;
import app.breadcrumb.BreadcrumbLog;
import app.deeplink.EngineBase;
import logging.Logger2;

public class CommEngineManager extends EngineBase<PlacementHandler> implements PlacementHandler
{

    /**
     * Shared by the outer class and its nested runnables, so log lines from the init thread and
     * the handler carry the same tag.
     */
    protected static final Logger2 logger = Logger2.getLogger(CommEngineManager.class);

    /**
     * Created on first use by getInstance; reads and writes go through the class lock.
     */
    private static CommEngineManager instance;

    /**
     * Written by createAndPushTestMessage before it checks initialization, so the built response
     * is kept even when it cannot be pushed; this class only writes it.
     */
    public static MessageResponse testServerResponse;

    /**
     * Sent to the engine in every InitializeRequest as the placements this client can render.
     */
    protected static final List<Placement> supportedPlacements = Arrays.asList(Placement.FULLSCREEN, Placement.BANNER, Placement.CARD);

    /**
     * Built lazily by getCommEngineClient around the current webView; shutdown sets it to null so
     * the next call wraps the new WebView rather than the destroyed one.
     */
    protected EngineClient commEngineClient;

    /**
     * Volatile because internalInitialize writes it on the handler's thread and shutdown nulls it,
     * while other threads read it.
     */
    protected volatile WebView webView;

    /**
     * Exposed to the page as "commsEngine"; its client handler is the CommEngineListener that
     * getClientHandler returns.
     */
    protected CommEngineJavascriptBridge javascriptBridge;

    /**
     * Locked on itself when read in isMessageAvailableForPlacement; this class only reads it.
     */
    protected final Set<Placement> availablePlacements = new HashSet<>();

    /** Set once initialize has started an attempt; cleared when the attempt gave up, so it may be tried again. */
    protected volatile boolean initializeCalled;

    /** Claimed by the one initialize attempt that runs at a time. */
    protected final AtomicBoolean initializing = new AtomicBoolean(false);

    /** Set when building the WebView threw. */
    protected volatile boolean errorInitializing;


    /**
     * @return the singleton instance
     */
    public static synchronized CommEngineManager getInstance()
    {
        // A null check under the synchronized method lock, so concurrent first callers get the
        // same instance.
        if (instance == null)
        {
            instance = new CommEngineManager();
        }

        return instance;
    }


    /**
     * Forwarded into the debug params of the InitializeRequest when debug features are on.
     */
    public static boolean isAlwaysProcessServerResponse()
    {
        return PreferenceRegistry.TestPrefs.allowInjectTestContentCommEngine.isEnabled();
    }


    /**
     * Starts initialize only when an activity is given, no attempt has been started and none is
     * running. Because initialize finishes asynchronously, the call that starts it normally still
     * returns false, since initialized is set later in onPageFinished.
     */
    private boolean ensureCommEngineInitialized(@Nullable Activity activity)
    {
        if (!initializeCalled && activity != null && !initializing.get())
        {
            logger.debug("commEngineInitialized - mInitializeCalled is false; calling initialize now", null);
            initialize(activity);
        }

        // Nothing in this class clears this flag, so after one failed WebView build every later
        // check returns false.
        if (errorInitializing)
        {
            logger.debug("commEngineInitialized - mErrorInitializing is true; returning false", null);
            return false;
        }

        return initialized;
    }


    @Nullable
    private CommEngineListener getClientHandler()
    {
        // Passes no activity, so this overload never starts initialization.
        return getClientHandler(null);
    }


    @Nullable
    private CommEngineListener getClientHandler(@Nullable Activity activity)
    {
        // Returns null, not a listener, whenever the engine is not ready; every caller here checks
        // for null.
        if (!ensureCommEngineInitialized(activity))
        {
            logger.warn("getClientHandler - commEngineInitialized returned false; returning null", null);
            return null;
        }

        if (javascriptBridge == null)
        {
            logger.warn("getClientHandler - mCommEngineJavascriptBridge is null; returning null", null);
            return null;
        }

        return javascriptBridge.getCommEngineClientHandler();
    }


    /**
     * Stacks WebViewTransport over webView, a TBinaryProtocol with strict read off and strict
     * write on, and the EngineClient on top. It is built once and reused until shutdown clears it.
     */
    protected EngineClient getCommEngineClient()
    {
        if (commEngineClient == null)
        {
            if (DEBUG)
            {
                logger.debug("getCommEngineClient - initializing mCommEngineClient", null);
            }

            WebViewTransport webViewTransport = new WebViewTransport(webView);
            TBinaryProtocol tBinaryProtocol = new TBinaryProtocol(webViewTransport, false, true);
            commEngineClient = new EngineClient(tBinaryProtocol);
        }

        return commEngineClient;
    }


    /**
     * Guards run in order: context, account info, already initialized, an atomic claim of
     * initializing, then a non-empty engine URL. A guard that returns after the claim must release
     * initializing again.
     */
    public void initialize(Context context)
    {
        logger.debug("initialize - called", null);

        if (context instanceof Activity)
        {
            // An activity is swapped for the application context, so the WebView built later is
            // created from that context instead of the activity.
            context = Evernote.getAppContext();
        }

        if (context == null)
        {
            logger.warn("initialize - context is null; aborting!", null);
            return;
        }

        AccountInfo2 accountInfo = AppServices.accountManager().getAccount().getAccountInfo();

        if (accountInfo == null)
        {
            logger.warn("initialize - accountInfo is null (probably not logged in yet); aborting!", null);
            return;
        }

        if (initialized)
        {
            logger.warn("initialize - already initialized; aborting!", null);
            return;
        }

        // getAndSet makes the claim atomic: of two racing callers only the first sees false and
        // goes on.
        if (initializing.getAndSet(true))
        {
            logger.warn("initialize - initialization already in progress; aborting!", null);
            return;
        }

        if (TextUtils.isEmpty(accountInfo.getCommunicationEngineUrl()))
        {
            logger.debug("initialize - isCommEngineUrlSet() returned false; aborting", null);
            // Releases the claim, because no init thread will run to release it.
            initializing.set(false);
            return;
        }

        // Set before the thread starts; DelayedInitRunnable clears it again if no user is logged
        // in, so a later ensureCommEngineInitialized may retry.
        initializeCalled = true;

        final Context finalContext = context;

        // The WebView itself is not built here; the runnable sleeps, rechecks conditions and posts
        // the build to the handler.
        new Thread(new DelayedInitRunnable(this, finalContext)).start();
    }


    /**
     * Runs on the handler's thread through InitWebViewRunnable; any throw is caught there and sets
     * errorInitializing. The API 19 target covers setWebContentsDebuggingEnabled.
     */
    @TargetApi(19)
    protected void internalInitialize(final Context context) throws Exception
    {
        webView = new WebView(context);

        WebSettings settings = webView.getSettings();

        // The bundled engine page and the addJavascriptInterface bridge both depend on JavaScript.
        settings.setJavaScriptEnabled(true);

        WebChromeClient webChromeClient = new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
            {
                logger.debug("onConsoleMessage - consoleMessage = " + consoleMessage.message() +
                        "; from line = " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId(), null);
                // Returning true marks the console message as handled after it is logged.
                return true;
            }
        };

        webView.setWebChromeClient(webChromeClient);

        // Read once from the context's resources so the page-finished callback can use it without
        // the context.
        final String uiLanguage = context.getResources().getString(R.string.ui_language);

        WebViewCrashHandlingClient webViewClient = new WebViewCrashHandlingClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Starts the engine once the bundled page has loaded. initialized becomes true
                // only if sendInitialize returns without throwing; on an exception it stays false,
                // and nothing here retries.
                LOG.debug("onPageFinished - url = " + url, null);

                try
                {
                    InitializeRequest request = new InitializeRequest();
                    request.setClientType(ClientType2.ANDROID_NEW);
                    request.setSupportedPlacements(supportedPlacements);
                    // Passes the saved engine state from CommEngineStateStore so the engine can
                    // resume from it.
                    request.setSavedState(CommEngineStateStore.getState());
                    request.setLocale(LocaleHelper.getLocaleOrDefault().toString());
                    request.setUiLanguage(uiLanguage);

                    request.setNativeClientVersion(1);

                    // In debug builds every logging and frequent-sync switch is turned on, and
                    // alwaysProcessServerResponse follows the test preference.
                    if (AppServices.features().isDebugEnabled())
                    {
                        request.setDebugParams(new DebugParams());

                        request.getDebugParams().setApiLogging(true);
                        request.getDebugParams().setDataLogging(true);
                        request.getDebugParams().setStateLogging(true);
                        request.getDebugParams().setSyncLogging(true);
                        request.getDebugParams().setFrequentSyncs(true);
                        request.getDebugParams().setAlwaysProcessServerResponse(isAlwaysProcessServerResponse());

                        LOG.debug("onPageFinished - request = " + request.toString(), null);
                    }

                    getCommEngineClient().sendInitialize(request);

                    initialized = true;
                }
                catch (Exception exception)
                {
                    LOG.error("onPageFinished - exception thrown initializing comm engine:  ", exception);
                }
            }


            @Override
            public void onLoadResource(WebView view, String url)
            {
                // do nothing but don't have to call super
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Don't override but don't have to call super
                return false;
            }


            @Override
            protected boolean handleRenderCrash()
            {
                // shutdown clears initialized, so the initialize call after it can pass the
                // already-initialized guard and build a fresh WebView from the captured context.
                super.handleRenderCrash();
                shutdown();
                initialize(context);
                return true;
            }


            @Override
            protected boolean handleRenderGone()
            {
                // Same recovery as a render crash: tear down, then start a new delayed
                // initialization.
                super.handleRenderGone();
                shutdown();
                initialize(context);
                return true;
            }
        };

        webView.setWebViewClient(webViewClient);

        if (DEBUG)
        {
            int apiVersion = android.os.Build.VERSION.SDK_INT;
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The bridge holds this manager so calls from the page reach the engine side of the app.
        javascriptBridge = new CommEngineJavascriptBridge(this);

        // The name must match the one removed in shutdown, and the page reaches the bridge under
        // it.
        webView.addJavascriptInterface(javascriptBridge, "commsEngine");

        // Passing true clears the disk cache as well as memory, so the bundled page is loaded
        // fresh.
        webView.clearCache(true);

        if (Evernote.svgCrashCount != 0)
        {
        }

        if (DEBUG)
        {
            logger.debug("internalInitialize - loading bundled CommEngine", null);
        }

        // Loading finishes in onPageFinished, which sends the InitializeRequest.
        webView.loadUrl("file:///android_asset/comm_engine.html");
    }


    /**
     * A null placement gives false; otherwise it checks, under the set's lock, whether the
     * placement is in availablePlacements.
     */
    public boolean isMessageAvailableForPlacement(@Nullable Placement placement)
    {
        if (placement == null)
        {
            logger.warn("isMessageAvailableForPlacement - placement passed is null; returning false", null);
            return false;
        }

        synchronized (availablePlacements)
        {
            return availablePlacements.contains(placement);
        }

    }


    public boolean isShowingPlacement(@Nullable Placement candidate)
    {
        if (candidate == null)
        {
            logger.warn("isShowingPlacement - placement is null; returning false", null);
            return false;
        }

        // Uses the no-activity overload, so this check never starts initialization.
        CommEngineListener commEngineClientHandler = getClientHandler();

        if (commEngineClientHandler == null)
        {
            logger.warn("isShowingPlacement - commEngineClientHandler is null; returning false", null);
            return false;
        }

        return commEngineClientHandler.showingPlacements.contains(candidate);
    }


    /**
     * Handles back only while FULLSCREEN is showing: it dismisses it, then tells the engine. It
     * returns true even when that notice is skipped or fails; only a throw from dismissMessage
     * leads to false.
     */
    public boolean onBackPressed()
    {
        CommEngineListener commEngineListener = getClientHandler();
        if (commEngineListener != null &&
                commEngineListener.showingPlacements.contains(Placement.FULLSCREEN))
        {
            try
            {
                // Dismisses locally first, so the view closes even if the engine cannot be told.
                commEngineListener.dismissMessage(Placement.FULLSCREEN);

                // tell the engine the fullscreen placement was dismissed
                CommEngineManager commEngine = commEngineListener.commEngine;
                logger.debug("placementWasDismissed - called", null);

                if (!commEngine.isCommEngineInitialized())
                {
                    logger.warn("placementWasDismissed - commEngineInitialized returned false; aborting!", null);
                }
                else
                {
                    try
                    {
                        commEngine.getCommEngineClient().sendPlacementWasDismissed(Placement.FULLSCREEN);
                    }
                    catch (Exception exception)
                    {
                        logger.error("placementWasDismissed - exception thrown:  ", exception);
                    }
                }

                return true;
            }
            catch (Exception ex)
            {
                CommEngineListener.LOG.warn("onBackPressed - exception thrown: ", ex);
            }
        }

        return false;
    }


    /**
     * Tells the engine the placement is now on screen; it is a no-op with a warning when not
     * initialized, and send errors are logged, not thrown.
     */
    public void placementIsVisible(Placement placement)
    {
        logger.debug("placementIsVisible - called", null);

        if (!isCommEngineInitialized())
        {
            logger.warn("placementIsVisible - commEngineInitialized returned false; aborting!", null);
            return;
        }

        try
        {
            getCommEngineClient().sendPlacementIsVisible(placement);
        }
        catch (Exception exception)
        {
            logger.error("placementIsVisible - exception thrown:  ", exception);
        }
    }


    /**
     * Counterpart of placementIsVisible, sent when the placement is going off screen.
     */
    public void placementWillNotBeVisible(Placement placement)
    {
        logger.debug("placementWillNotBeVisible - called", null);

        if (!isCommEngineInitialized())
        {
            logger.warn("placementWillNotBeVisible - commEngineInitialized returned false; aborting!", null);
            return;
        }

        try
        {
            getCommEngineClient().sendPlacementWillNotBeVisible(placement);
        }
        catch (Exception exception)
        {
            logger.error("placementWillNotBeVisible - exception thrown:  ", exception);
        }
    }


    /**
     * Takes the userAction query value out of the URL and reports it to the engine. For a URL
     * whose userAction value is close, sendUserAction(placement, "close") goes out, and the URL
     * comes back from UrlUtils without that parameter. When the engine is not ready or the URL is
     * empty, the input is returned unchanged.
     */
    @Nullable
    public String preprocessUrl(Placement placement, String url)
    {
        if (!isCommEngineInitialized())
        {
            logger.warn("preprocessUrl - commEngineInitialized returned false; returning original url passed", null);
            return url;
        }

        if (TextUtils.isEmpty(url))
        {
            logger.warn("preprocessUrl - url is null or 0-length; returning the original (empty) url passed", null);
            return url;
        }

        logger.debug("preprocessUrl - called", null);

        try
        {
            Map<String, String> queryParams = UrlUtils.getQueryParams(url);

            String newUserAction = queryParams.get("userAction");

            if (!TextUtils.isEmpty(newUserAction))
            {
                if (DEBUG)
                {
                    logger.debug("preprocessUrl - userAction = " + newUserAction + "; placement = " + placement + "; url = " + url, null);
                }

                getCommEngineClient().sendUserAction(placement, newUserAction);

                // The parameter is removed only after the send succeeds; if the send throws, the
                // catch leaves url as it was.
                url = UrlUtils.removeQueryParamsFromUrl(url, "userAction");
            }
        }
        catch (Exception exception)
        {
            logger.error("preprocessUrl - exception thrown:  ", exception);
        }

        return url;
    }


    /**
     * Hands a server MessageResponse to the engine; failures are logged, not thrown.
     */
    public void processServerResponse(MessageResponse response)
    {
        logger.debug("processServerResponse - called", null);

        if (!isCommEngineInitialized())
        {
            logger.warn("processServerResponse - commEngineInitialized returned false; aborting!", null);
            return;
        }

        try
        {
            getCommEngineClient().sendProcessServerResponse(response);
        }
        catch (Exception exception)
        {
            logger.error("processServerResponse - exception thrown processing messages:  ", exception);
        }
    }


    public void dispatchUrl(String url)
    {
        unregister(url);
    }


    /**
     * With an activity this may start initialization, but since that completes later, the first
     * call usually returns before sending. One send that throws ends the loop, so the remaining
     * placements are not requested.
     */
    public void requestPlacements(@NonNull Set<Placement> placements, @Nullable Activity activity)
    {
        if (!ensureCommEngineInitialized(activity))
        {
            logger.warn("requestPlacement - commEngineInitialized returned false; aborting!", null);
            return;
        }

        logger.debug("requestPlacement - called", null);

        try
        {
            for (Placement placement : placements)
            {
                getCommEngineClient().sendRequestPlacement(placement);
            }

        }
        catch (Exception exception)
        {
            logger.error("requestPlacement - exception thrown:  ", exception);
        }
    }


    @Override
    protected Logger2 getLogger()
    {
        return logger;
    }


    /**
     * Passes no activity, so this only reports state and never starts initialization.
     */
    public boolean isCommEngineInitialized()
    {
        return ensureCommEngineInitialized(null);
    }


    /**
     * Tries the handlers from getHandlers in reverse order; the first one that returns true wins
     * and the rest are not asked.
     */
    @Override
    public boolean dismissMessage(Placement placement)
    {
        logger.debug("dismissMessage - called for placement = " + placement, null);

        if (!isCommEngineInitialized())
        {
            logger.warn("dismissMessage - commEngineInitialized returned false; returning false", null);
            return false;
        }

        List<PlacementHandler> placementHandlers = getHandlers();

        Collections.reverse(placementHandlers);

        for (PlacementHandler handler : placementHandlers)
        {
            if (handler.dismissMessage(placement))
            {
                return true;
            }
        }

        logger.error("dismissMessage - no interface handled dismissing the message; returning false", null);
        return false;
    }


    /**
     * Runs only if the base shutdown succeeds. It nulls webView and commEngineClient at once so
     * other threads stop using them. The old WebView is torn down on the handler, and initialized
     * is cleared even when there was no WebView.
     */
    @Override
    public boolean shutdown()
    {
        if (!super.shutdown())
        {
            logger.error("shutdown - super.shutdown() returned false so aborting shutdown", null);
            return false;
        }

        if (webView != null)
        {
            final WebView oldWebView = webView;
            webView = null;
            commEngineClient = null;

            try
            {
                // The captured oldWebView lets a new WebView be set in webView while the old one
                // is still being torn down.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Stops loading and detaches the bridge and both clients before destroy,
                        // so the dying page cannot call back into this manager.
                        oldWebView.stopLoading();
                        oldWebView.removeJavascriptInterface("commsEngine");
                        oldWebView.setWebChromeClient(null);
                        oldWebView.setWebViewClient(null);
                        oldWebView.loadUrl("about:blank");
                        oldWebView.destroy();
                    }
                });
            }
            catch (Exception exception)
            {
                logger.error("shutdown - exception thrown shutting down: ", exception);
            }
        }
        else
        {
            logger.warn("shutdown - mWebView was already null; skipping shutdown of mWebView", null);
        }

        initialized = false;

        return true;
    }


    public void registerHandler(String id, PlacementHandler placementHandler)
    {
        register(id, placementHandler);
    }


    /**
     * Like dismissMessage, it offers the placement to handlers in reverse order until one shows
     * it, and logs a breadcrumb before and after each attempt.
     */
    @Override
    public boolean show(Placement placement, String url, MessageCallback externalCloseController)
    {
        logger.debug("show - called for placement = " + placement, null);

        if (!isCommEngineInitialized())
        {
            logger.warn("show - commEngineInitialized returned false; returning false", null);
            return false;
        }

        List<PlacementHandler> placementHandlers = getHandlers();

        Collections.reverse(placementHandlers);

        for (PlacementHandler handler : placementHandlers)
        {
            BreadcrumbLog.logPre(placement.toString());
            boolean success = handler.show(placement, url, externalCloseController);
            BreadcrumbLog.logPost(placement.toString(), success);

            if (success)
            {
                return true;
            }
        }

        logger.warn("show - no interface handled showing the message; returning false", null);
        return false;
    }


    /**
     * Drops CARD and BANNER from the showing set; FULLSCREEN stays, so back handling is not
     * affected.
     */
    public void cleanUpAfterEmbeddedViewParentOnDestroy()
    {
        logger.warn("cleanUpAfterEmbeddedViewParentOnDestroy - called", null);

        CommEngineListener commEngineListener = getClientHandler();
        if (commEngineListener != null)
        {
            for (Placement placement : new Placement[]{Placement.CARD, Placement.BANNER})
            {
                commEngineListener.showingPlacements.remove(placement);
            }
        }
    }


    /**
     * Removes only the given placement from the showing set, so isShowingPlacement reports it as
     * not showing.
     */
    public void cleanUpFollowingException(Exception ex, Placement placement)
    {
        logger.warn("cleanUpFollowingException - called with exception: ", ex);

        CommEngineListener commEngineListener = getClientHandler();
        if (commEngineListener != null)
        {
            for (Placement myPlacement : new Placement[]{placement})
            {
                commEngineListener.showingPlacements.remove(myPlacement);
            }
        }
    }


    /**
     * Refused on public builds. It builds a one-message response for the placement and template
     * URL with immediate priority and a 100 ms cooldown, and stores it in testServerResponse. It
     * then pushes the response through the listener's engine only if already initialized. A push
     * that throws is logged, and the method still returns true.
     */
    public boolean createAndPushTestMessage(Placement placement,
                                            String url,
                                            @Nullable Activity activity)
    {
        if (Evernote.isPublicBuild())
        {
            logger.warn("createAndPushTestMessage - this method cannot be called on public builds", null);
            return false;
        }

        MessageContent messageContent = new MessageContent();

        messageContent.setTemplateUri(url);

        InAppMessage inAppMessage = new InAppMessage();
        inAppMessage.setKey(Evernote.generateUuid());
        inAppMessage.setPriority(MessageCallback.IMMEDIATE);
        inAppMessage.setPlacement(placement);
        inAppMessage.setContent(messageContent);
        inAppMessage.setOffline(false);
        inAppMessage.setExpires(2000000000000L);

        MessageResponse messageResponse = new MessageResponse();

        messageResponse.addToMessages(inAppMessage);

        CooldownConfig cooldownConfig = new CooldownConfig();
        cooldownConfig.setCooldownPeriodMillis(100L);
        messageResponse.setConfig(cooldownConfig);

        testServerResponse = messageResponse;

        // The message has been stored by this point, so a false return still leaves it in
        // testServerResponse.
        if (!CommEngineManager.getInstance().isCommEngineInitialized())
        {
            ToastUtils.showText("CommEngine is not yet initialized! Queued the test message for next sync.", Toast.LENGTH_LONG);
            return false;
        }

        try
        {
            getClientHandler(activity).commEngine.processServerResponse(messageResponse);
        }
        catch (Exception exception)
        {
            logger.error("createAndPushTestMessage - exception thrown:  ", exception);
        }

        ToastUtils.showText("Injected message for placement = " + placement.name(), Toast.LENGTH_LONG);

        return true;
    }


    /**
     * Runs on the thread started by initialize. It waits 3500 ms, rechecks that engines may start
     * and that a user is logged in, then posts the WebView build to the manager's handler.
     */
    class DelayedInitRunnable implements Runnable
    {
        final CommEngineManager manager;
        final Context context;

        DelayedInitRunnable(CommEngineManager commEngineManager, Context context)
        {
            this.manager = commEngineManager;
            this.context = context;
        }

        @Override
        public void run()
        {
            try
            {
                // An interrupted or failed sleep is only logged; the checks below still run.
                Thread.sleep(3500);
            }
            catch (Exception exception)
            {
                logger.error("initialize - exception thrown while sleeping thread: ", exception);
            }

            if (!EngineControllerTest.enginesAllowedToInitialize())
            {
                logger.debug("initialize - EngineControllerTest does not allow initialization; aborting", null);
                // Releases the claim but leaves initializeCalled true, so
                // ensureCommEngineInitialized will not retry on its own; a direct initialize call
                // still can.
                manager.initializing.set(false);
                return;
            }

            if (!AppServices.accountManager().isLoggedIn())
            {
                logger.debug("initialize - no user currently logged in; aborting", null);
                // Both flags are cleared, so the next ensureCommEngineInitialized with an activity
                // starts a new attempt.
                manager.initializing.set(false);
                manager.initializeCalled = false;
                return;
            }

            manager.handler.post(new InitWebViewRunnable(this));
        }


        /**
         * Builds the WebView on the handler's thread. It releases initializing whether the build
         * succeeded or threw. initialized is set only later in onPageFinished, so between the two
         * the engine is neither initializing nor initialized.
         */
        class InitWebViewRunnable implements Runnable
        {
            final DelayedInitRunnable delayed;

            InitWebViewRunnable(DelayedInitRunnable delayedInitRunnable)
            {
                this.delayed = delayedInitRunnable;
            }

            @Override
            public void run()
            {
                try
                {
                    delayed.manager.internalInitialize(delayed.context);
                }
                catch (Throwable e)
                {
                    logger.error("internalInitialize - throwable thrown initializing: ", e);
                    delayed.manager.errorInitializing = true;
                }

                delayed.manager.initializing.set(false);
            }
        }
    }
}
