/*
 * Connects the Java note composer with the JavaScript editor running in a WebView, in both
 * directions. Outgoing commands and queries are built, their callback is registered in one of four
 * registries under the command's priority value, and the command is queued on a JsExecutor; the
 * editor answers through the @JavascriptInterface methods, which deliver results by id. Incoming
 * editor events are parsed into CeEvents for the composer or, failing that, matched to a
 * CeNotification whose handler runs on the Handler's thread. initialize2 loads the init script on
 * an io thread and runs it on the main thread, and onReady lets the executor move on to its next
 * command.
 */
package com.evernote.note.composer.richtext.jsexec;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.ce.event.CeEvent;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.event.CeNotification;
import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.note.composer.AuthTokenManager;
import com.evernote.note.composer.ComposeListener;
import com.evernote.note.composer.DriveHelper;
import com.evernote.note.composer.richtext.EditorResourceCache;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.PreferenceRegistry.TestPrefs;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.JsonBuilder;

import app.types.ResultCallback;
import io.reactivex.internal.operators.maybe.MaybeCreate;
import io.reactivex.internal.operators.single.SingleFromCallable;
import logging.Logger2;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles communication to and from the Javascript editor.
 */
public class NoteEditorBridge {

    public static final Logger2 LOG = Logger2.forClass(NoteEditorBridge.class);

    /**
     * Empty marker type; the host may be null, and when it is not, template analytics are cast to
     * RichTextComposerCe and tracked through it instead of through Tracker2.
     */
    public static interface EditorHost {
    }

    protected final CeEditorCallbacks composer;

    private final CeJavascriptEventParser eventParser;
    private final Handler handler;

    /**
     * One registry per reply type, filled by id: sendData feeds stringResults, sendState feeds
     * stateResults, commandExecuted feeds commandResults and commandEnabled feeds enabledResults.
     */
    private final CallbackRegistry<String> stringResults;
    private final CallbackRegistry<Boolean> stateResults;
    private final CallbackRegistry<Integer> commandResults;
    private final CallbackRegistry<Boolean> enabledResults;

    /**
     * Queues JavaScript for the WebView; its ready script "noteEditor.onReady()" uses the same
     * name that toString returns.
     */
    protected final JsExecutor commandExecutor;
    protected final ClipboardHandler clipboard;
    protected final Activity activity;
    protected final Account account;

    private final PlayServicesChecker remoteConfig;
    private final EditorHost host;

    /**
     * Set once, by the first thread to call initialize2, and used only to refuse
     * queryCommandValueSynchronous2 calls made on that thread.
     */
    private Thread bridgeThread = null;
    /**
     * Written only through setInitialized; onWebViewLoaded reads it to avoid initializing a second
     * time.
     */
    private boolean initialized = false;


    public NoteEditorBridge(CeEditorCallbacks composer,
                            CeJavascriptEventParser eventParser,
                            Handler handler,
                            CeWebView view,
                            ClipboardHandler clipboard,
                            Activity activity,
                            Account account,
                            PlayServicesChecker remoteConfig,
                            EditorHost host) {
        this.composer = composer;
        this.eventParser = eventParser;
        this.handler = handler;
        stringResults = new CallbackRegistry<>(handler);
        stateResults = new CallbackRegistry<>(handler);
        commandResults = new CallbackRegistry<>(handler);
        enabledResults = new CallbackRegistry<>(handler);
        commandExecutor = new JsExecutor(view, "noteEditor.onReady()");
        this.clipboard = clipboard;
        this.activity = activity;
        this.account = account;
        this.remoteConfig = remoteConfig;
        this.host = host;
    }

    /**
     * Deadlock button. Block the javascript thread forever. We just never visit java again.
     */
    private void blockIfDebugBridge() {
        // Only the thread named JavaBridge is stopped, so calls on any other thread pass through
        // even when the test preference is on.
        if (Thread.currentThread().getName().equals("JavaBridge")) {
            if (TestPrefs.blockJavascriptCallbacks.value()) {
                LOG.warn("Blocking the JavaScript forever", null);
                // A fresh latch that is never counted down waits forever; an interrupt is
                // swallowed and the loop simply waits again.
                do {
                    try {
                        new CountDownLatch(1).await();
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                } while (true);
            }
        }
    }

    /**
     * Receives one JSON object per call; anything it throws is caught, logged and reported by the
     * runnable in handleJavascriptEvent.
     */
    interface NotificationHandler {
        public void handle(JSONObject arg) throws Exception;
    }

    /**
     * Returns a handler for the given notification, or null if none was found.
     */
    private NotificationHandler handlerFor(CeNotification notification) {
        // A new handler instance is built on every call; a notification without a case leaves the
        // switch and reaches the warning below.
        switch (notification) {
            case STYLE_CHANGED:
                return new NotificationHandler() {
                    @Override
                    public void handle(JSONObject arg) throws Exception {
                        ((RichTextComposerCe) composer).onStyleChange2(arg);
                    }
                };
            case OPEN_LINK:
                return new NotificationHandler() {
                    @Override
                    public void handle(JSONObject arg) throws Exception {
                        // Order of checks: a "hash" key means an attachment; otherwise a
                        // "google-drive" module, or a Drive URL when Play services report support,
                        // opens in Drive; everything else opens as an ordinary link.
                        if (arg.has("hash")) {
                            ((RichTextComposerCe) composer).onOpenAttachment(arg);
                        } else if ("google-drive".equals(arg.getString("module"))
                                || (remoteConfig.getAvailability().getSupported() && DriveHelper.isDriveUrl(arg.getString("href")))) {
                            try {
                                // If Drive cannot open the document, the same link falls back to
                                // onOpenLink2.
                                DriveHelper.openDocInDrive(activity, account, arg.getString("href"));
                            } catch (Exception e) {
                                LOG.error("Error opening link", e);
                                ((RichTextComposerCe) composer).onOpenLink2(arg);
                            }
                        } else {
                            LOG.info("Opening link in system", null);
                            ((RichTextComposerCe) composer).onOpenLink2(arg);
                        }
                    }
                };
            case SHOW_OPTIONS:
                return new NotificationHandler() {
                    @Override
                    public void handle(JSONObject arg) throws Exception {
                        ((RichTextComposerCe) composer).onMoreOptions(arg);
                    }
                };
            case FOCUS_CHANGED:
                return new NotificationHandler() {
                    @Override
                    public void handle(JSONObject arg) throws Exception {
                        ((RichTextComposerCe) composer)
                                .onFocusChanged2(arg.getBoolean("focus"),
                                        arg.has("showInput") && arg.getBoolean("showInput"));
                    }
                };
            case RESOURCES_CHANGED:
                return new NotificationHandler() {
                    @Override
                    public void handle(JSONObject arg) throws Exception {
                        ((RichTextComposerCe) composer).onResourcesChanged2(arg);
                    }
                };
            case PASTE_REQUESTED:
                return new PasteRequestHandler(this);
            case DECRYPT:
                return new NotificationHandler() {
                    @Override
                    public void handle(JSONObject arg) throws Exception {
                        ((RichTextComposerCe) composer).decryptNote(arg);
                    }
                };
            case REQUEST_AUTH:
                return new NotificationHandler() {
                    @Override
                    public void handle(JSONObject arg) throws Exception {
                        LOG.debug("requestAuth: " + arg, null);
                        // The token request is asynchronous; when it completes, the result is sent
                        // back to the editor as an AUTH_TOKEN command with true for forceNotPaused
                        // and no completion callback.
                        AuthTokenManager.INSTANCE.getAuthToken(activity, account, arg.getString("serviceName"), arg.getBoolean("refresh"),
                                arg.getBoolean("askUserForPermission"),
                                new ComposeListener() {
                                    @Override
                                    public void onComposeResult(AuthTokenManager.AuthInfo result) {
                                        LOG.debug("onAuthResult - success: " + (result.getToken() != null), null);
                                        JavascriptCommand.Builder builder = new JavascriptCommand.Builder(JavascriptCommand.CeCommand.AUTH_TOKEN);
                                        builder.setData(result.toJson());
                                        NoteEditorBridge.this.execCommand2(builder, true, null);
                                    }
                                });
                    }
                };
            case GET_FROM_CACHE:
                return new NotificationHandler() {
                    @Override
                    public void handle(JSONObject arg) throws Exception {
                        // Stays null when the href has no cache entry or when reading or parsing
                        // it fails, so the editor still gets an answer with null data.
                        JSONObject data = null;
                        try {
                            String dataStr = EditorResourceCache.INSTANCE.get(arg.getString("href"));
                            if (dataStr != null) {
                                data = new JSONObject(dataStr);
                            }
                        } catch (Exception e) {
                            LOG.error("Error getting data from cache", e);
                        }

                        // The reply echoes the original request as "cacheRequest" next to "data",
                        // letting the editor match it to what it asked for.
                        JavascriptCommand.Builder builder = new JavascriptCommand.Builder(JavascriptCommand.CeCommand.CACHED_DATA);
                        JsonBuilder json = JsonBuilder.create();
                        json.put("cacheRequest", arg);
                        json.put("data", data);
                        builder.setData(json);
                        NoteEditorBridge.this.execCommand2(builder, true, null);
                    }
                };
            case SAVE_IN_CACHE:
                return new NotificationHandler() {
                    @Override
                    public void handle(JSONObject arg) throws Exception {
                        try {
                            // The whole notification object is stored under its href, so a later
                            // GET_FROM_CACHE for that href returns this same object as its data.
                            EditorResourceCache.INSTANCE.set(arg.getString("href"), arg.toString());
                        } catch (Exception e) {
                            LOG.error("Error putting data in cache", e);
                        }
                    }
                };
            case LINK_INSERT_RESULT:
                return new NotificationHandler() {
                    @Override
                    public void handle(JSONObject arg) throws Exception {
                        ((RichTextComposerCe) composer).onDocumentCreated(arg);
                    }
                };
            case TEMPLATE_ANALYTICS:
                return new NotificationHandler() {
                    @Override
                    public void handle(JSONObject arg) throws Exception {
                        if (arg != null) {
                            // optString yields "" for a missing key, so absent action or label are
                            // sent as empty strings.
                            String category = arg.optString("category");
                            String action = arg.optString("action");
                            String label = arg.optString("label");

                            // Events with an empty or missing category are dropped without
                            // tracking.
                            if (!TextUtils.isEmpty(category)) {
                                if (host == null) {
                                    Tracker2.trackEvent(TextUtils.isEmpty(category) ? "" : category, TextUtils.isEmpty(action) ? "" : action, TextUtils.isEmpty(label) ? "" : label, null);
                                } else {
                                    ((RichTextComposerCe) host).trackEvent(TextUtils.isEmpty(category) ? "" : category, TextUtils.isEmpty(action) ? "" : action, TextUtils.isEmpty(label) ? "" : label);
                                }
                            }
                        }
                    }
                };
        }
        // Unknown notifications are logged here, and the null return makes handleJavascriptEvent
        // answer false.
        LOG.warn("Unhandled CE notification " + notification, null);
        return null;
    }


    @JavascriptInterface
    public void commandEnabled(int id, boolean result) {
        blockIfDebugBridge();
        // The boolean goes to whichever queryCommandEnabled callback was registered under this id.
        enabledResults.deliver(id, result);
    }

    @JavascriptInterface
    public void commandExecuted(int id) {
        blockIfDebugBridge();
        LOG.debug("commandExecuted " + id, null);
        // The id itself is the value delivered, so an execCommand2 callback receives the id the
        // editor reported.
        commandResults.deliver(id, id);
    }

    /********** Executing commands *********/

    /**
     * Queues a command for execution
     *
     * @see JsExecutor for more information
     */
    public void execCommand2(JavascriptCommand.Builder commandBuilder, boolean forceNotPaused, @Nullable ResultCallback<Integer> callback) {
        // The callback is registered under the built command's priority before the command is
        // queued, so it is in place before any reply can come back.
        final JsCommand command = commandBuilder.build();
        commandResults.register(command.getPriority(), forceNotPaused, callback);
        LOG.debug("execCommand(): id:" + command.getPriority() + " ### " + command.toString(), null);
        commandExecutor.execute(command);
    }

    /**
     * Queues an asynchronous query for a boolean result, delivered to the given callback.
     */
    public void queryCommandEnabled(JavascriptCommand.Builder commandBuilder, boolean forceNotPaused, ResultCallback<Boolean> callback) {
        // The result arrives later through commandEnabled with the same id.
        JsCommand command = commandBuilder.buildCommandEnabled();
        enabledResults.register(command.getPriority(), forceNotPaused, callback);
        commandExecutor.execute(command);
    }

    /**
     * Same pattern as queryCommandEnabled, with the boolean answer arriving through sendState.
     */
    public void queryCommandState(JavascriptCommand.Builder commandBuilder, boolean forceNotPaused, ResultCallback<Boolean> callback) {
        JsCommand command = commandBuilder.buildQueryState();
        stateResults.register(command.getPriority(), forceNotPaused, callback);
        commandExecutor.execute(command);
    }

    /**
     * Same pattern again, with the string answer arriving through sendData;
     * queryCommandValueSynchronous2 builds on this method.
     */
    public void queryCommandValue(JavascriptCommand.Builder commandBuilder, boolean forceNotPaused, ResultCallback<String> callback) {
        JsCommand command = commandBuilder.buildQueryValue();
        stringResults.register(command.getPriority(), forceNotPaused, callback);
        commandExecutor.execute(command);
    }

    @JavascriptInterface
    public boolean handleJavascriptEvent(final String eventName, final String payload) {
        try {
            LOG.debug("event name is " + eventName, null);
            // Payloads of sensitive notifications are kept out of the log
            CeNotification eventNotification = CeNotification.Companion.fromEventName(eventName);
            // Payloads are logged for unknown event names and for notifications not marked
            // sensitive.
            if (eventNotification == null || !eventNotification.isSensitive()) {
                LOG.debug("event info is " + payload, null);
            }
            // The event parser gets the first chance; only names it does not turn into a CeEvent
            // are tried as notifications.
            CeEvent event = eventParser.parse(eventName, payload);
            LOG.debug("event CeEvent is " + event, null);
            if (event != null) {
                ((RichTextComposerCe) composer).postEvent(event);
                return true;
            }

            // Events the parser doesn't know are looked up as CE notifications
            final CeNotification notification = CeNotification.Companion.fromEventName(eventName);
            if (notification != null) {
                if (notification.isSensitive()) {
                    LOG.debug(String.format("Received notification '%s'", eventName), null);
                } else {
                    LOG.debug(String.format("Received notification '%s'" + "with JSON payload: %s", eventName, payload), null);
                }

                final NotificationHandler handler = handlerFor(notification);
                // No handler means nothing is posted and the editor is told the event was not
                // handled.
                if (handler == null) {
                    return false;
                }
                // Handling runs later on the Handler's thread, so true only means the notification
                // was accepted; failures are logged and reported, never returned to JavaScript.
                NoteEditorBridge.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A payload not starting with "[" is one object, and an empty one
                            // becomes {}; for example "[{\"a\":1},\"\"]" calls the handler twice,
                            // with {"a":1} and then with {}.
                            if (payload.isEmpty() || !payload.startsWith("[")) {
                                handler.handle(TextUtils.isEmpty(payload) ? new JSONObject() : new JSONObject(payload));
                            } else {
                                JSONArray arr = new JSONArray(payload);
                                // Elements are handled in order; an exception in one element skips
                                // the rest of the array.
                                for (int i = 0; i < arr.length(); ++i) {
                                    String params = arr.getString(i);
                                    handler.handle(TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params));
                                }
                            }
                        } catch (Exception e) {
                            LOG.error("Failed to handle CE notification", e);
                            ErrorReporter.report(e);
                        }
                    }
                });
                return true;
            }
            LOG.debug("Unhandled CE notification " + eventName, null);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Schedules a command to be run. This should only be called on a background thread.
     * <p/>
     * Blocks until the command returns a value or the timeout passes
     */
    @WorkerThread
    public String queryCommandValueSynchronous2(final JavascriptCommand.CeCommand command, final JSONObject args, final long timeoutMillis) throws IllegalStateException, InterruptedException {
        // A shut-down executor would never answer, so the call fails at once instead of waiting
        // out the timeout.
        if (commandExecutor.isShutdown()) {
            throw new IllegalStateException("executor is in shutdown state!");
        }
        // The calling thread blocks until the answer comes through sendData, so blocking the main
        // thread or the recorded bridge thread would stop that answer from ever being delivered.
        if (NetworkUtils.isMainThread() || bridgeThread == Thread.currentThread()) {
            throw new IllegalStateException("queryCommandValueSynchronous can not be called on the main or bridge thread, " +
                    "because it causes a deadlock");
        }

        // Zero or negative timeouts become 10000 ms; with 0 passed in, a timeout message reports
        // 10 seconds.
        long tempTimeout = timeoutMillis <= 0 ? 10000 : timeoutMillis;
        final long timeout = tempTimeout;
        io.reactivex.MaybeOnSubscribe<String> obs = new io.reactivex.MaybeOnSubscribe<String>() {
            @Override
            public void subscribe(final io.reactivex.MaybeEmitter<String> emitter) throws Exception {
                JavascriptCommand.Builder builder = new JavascriptCommand.Builder(command);
                builder.setData(args);
                queryCommandValue(builder, false, new ResultCallback<String>() {
                    @Override
                    public void accept(String arg) {
                        // A null answer completes the Maybe with no value, so the method returns
                        // null, as it does on timeout.
                        if (arg == null) {
                            emitter.onComplete();
                        } else {
                            emitter.onSuccess(arg);
                        }
                    }
                });
            }
        };
        // The query is registered and queued on the main thread while the caller waits in
        // blockingGet, which returns the string, or null if there was none.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new MaybeCreate<String>(obs))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .timeout(timeout, TimeUnit.MILLISECONDS)
                .onErrorComplete(new io.reactivex.functions.Predicate<Throwable>() {
                    @Override
                    public boolean test(Throwable throwable) throws Exception {
                        // The timeout is shown in whole seconds, so a 2500 ms timeout reads as 2
                        // seconds.
                        String msg = String.format(Locale.US, "queryCommandValueSynchronous() command didn't complete within %d seconds %s",
                                TimeUnit.MILLISECONDS.toSeconds(timeout), command);
                        ErrorReporter.report(new Exception(msg));
                        LOG.error(msg, throwable);
                        return true;
                    }
                }).blockingGet();
    }

    /**
     * Resets the command executor.
     */
    public void resetExecutor() {
        commandExecutor.reset();
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Prepares the editor for use.
     */
    public void initialize2(@NonNull final String source, final boolean allowCache, final boolean allowDefaults, final boolean allowRemote) {
        blockIfDebugBridge();
        // Only the first caller is recorded; later calls from other threads leave bridgeThread
        // unchanged.
        if (bridgeThread == null) {
            bridgeThread = Thread.currentThread();
        }
        LOG.debug(source + " initialize()", null);
        ((RichTextComposerCe) composer).updateMargin();
        // With this test preference on, the script is held back 5 seconds so a debugger can be
        // attached first.
        final boolean debugJsBridge = TestPrefs.useCommonEditorPause.value();
        final Callable<String> loader = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return ((RichTextComposerCe) composer).getCeInitScript(allowCache, allowDefaults, allowRemote);
            }
        };
        // getCeInitScript may be slow, so it runs on an io thread; the result is handed to the
        // executor on the main thread, and an error goes to RxJava's missing-handler path.
        io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleFromCallable<String>(loader)).delay(debugJsBridge ? 5 : 0, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // allowCache is passed on to the executor as well as used in building the
                        // script.
                        commandExecutor.runInitScript(s, allowCache);
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);

        // The toast is shown at once, while the delayed load is still waiting.
        if (debugJsBridge) {
            Toast.makeText(Evernote.getAppContext(), "You have 5s to open the Chrome DevTools console", Toast.LENGTH_SHORT).show();
        }
    }

    public void shutdown() {
        LOG.error("SHUTTING DOWN BRIDGE ", null);
        // Shutdown is queued like any other command rather than stopping the executor directly.
        commandExecutor.execute(JsExecutor.SHUTDOWN_COMMAND);
    }

    /**
     * Kept as a field so every onReady posts the same runnable.
     */
    private final Runnable readyRunnable = new Runnable() {
        @Override
        public void run() {
            commandExecutor.runNextCommand();
        }
    };

    @JavascriptInterface
    public void onReady() {
        blockIfDebugBridge();
        // The next command is run on the Handler's thread, not on the JavaScript thread that made
        // this call.
        handler.post(readyRunnable);
    }

    @JavascriptInterface
    public void onWebViewLoaded() {
        // Runs at most until setInitialized(true) is called, and initializes with cache, defaults
        // and remote all disallowed.
        if (initialized) return;
        initialize2("onWebViewLoaded", false, false, false);
    }

    @JavascriptInterface
    public void onWebViewResized() {
        blockIfDebugBridge();
        ((RichTextComposerCe) this.composer).setupFindHelper();
    }

    @JavascriptInterface
    public void sendData(int id, String data) {
        blockIfDebugBridge();
        // The string, which may be null, goes to the queryCommandValue callback registered under
        // this id.
        stringResults.deliver(id, data);
    }

    @JavascriptInterface
    public void sendState(int id, boolean state) {
        blockIfDebugBridge();
        // The boolean goes to the queryCommandState callback registered under this id.
        stateResults.deliver(id, state);
    }

    @JavascriptInterface
    public void setVersion(String version) {
        composer.setCEVersion(version);
    }

    @Override
    @JavascriptInterface
    public String toString() {
        // Also exposed to JavaScript, and returns the same name the ready script uses.
        return "noteEditor";
    }

}
