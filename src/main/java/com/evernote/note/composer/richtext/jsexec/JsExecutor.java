/*
 * Feeds JavaScript commands to a web view one at a time, using a small state machine guarded by
 * this object's lock. runInitScript moves the executor to RUNNING. execute runs a command at once
 * only in READY and otherwise queues it. runNextCommand runs the oldest queued command or, when
 * the queue is empty, returns to READY. Each script is wrapped so its exceptions are logged in the
 * page and the init script runs after it, and it is evaluated on the main thread. SHUTDOWN_COMMAND
 * ends the cycle for good.
 */
package com.evernote.note.composer.richtext.jsexec;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.util.EnWebView;
import com.evernote.util.Global2;
import com.evernote.util.StringUtils;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import logging.Logger2;

/**
 * Runs JavaScript commands in a web view, queueing them while the executor is not ready.
 */
public class JsExecutor implements Handler.Callback {
    protected static final Logger2 LOG = Logger2.forClass(JsExecutor.class);

    /**
     * Static, so once evaluateJavascript has thrown IllegalStateException in any executor, every
     * executor in the process uses loadUrl from then on.
     */
    protected static boolean forceLoadUrl = false;

    @NonNull
    private final EnWebView       webView;
    @NonNull
    private final String          initScript;
    /**
     * Holds one of the State constants; read and written under this object's lock.
     */
    private       int             state           = State.NOT_INITIALIZED;
    @NonNull
    private final Queue<JsCommand> pendingCommands = new LinkedList<>();
    /**
     * Bound to the main looper with this executor as callback, so a script evaluated off the main
     * thread is replayed there by handleMessage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    public JsExecutor(@NonNull final EnWebView webView, @NonNull final String initScript) {
        this.webView = webView;
        this.initScript = initScript;
    }

    private void runCommand(final JsCommand command) {
        // The identity check comes before getScript, since the shutdown command's getScript
        // throws.
        if (command == SHUTDOWN_COMMAND) {
            state = State.SHUT_DOWN;
            try {
                webView.shutdown();
            } catch (Throwable e) {
                LOG.error("Failed to shutdown webview", e);
            }
        } else {
            // RUNNING makes later execute calls queue until runNextCommand is called.
            state = State.RUNNING;
            evaluate(command.getScript());
        }
    }

    @SuppressLint("NewApi")
    private void evaluate(@NonNull final String js) {
        if (!NetworkUtils.isMainThread()) {
            LOG.debug("Posting script for execution on the main thread", null);
            handler.sendMessage(handler.obtainMessage(0, js));
        } else {
            LOG.debug("executing js: " + sanitizeForLog(js), null);

            // Removes U+2029 and zero-width characters and turns U+2028 into a literal
            // backslash-n, since those separators end a line inside JavaScript source.
            String jsWithInit = String.format(Locale.US, "try{%s}catch(ex){console.error(ex);};%s;", js, initScript)
                    .replaceAll("[\u2029\u200b\u200c\u200d\ufeff]", "")
                    .replaceAll("[\u2028]", "\\\\n");

            if (forceLoadUrl) {
                LOG.debug("sForceUseLoadUrl: " + sanitizeForLog(js), null);
                // Percent signs become %25 because a javascript: URL is percent-decoded before it
                // runs.
                webView.loadUrl("javascript:" + jsWithInit.replace("%", "%25"));
            } else {
                try {
                    LOG.debug("evaluateJavascript: " + sanitizeForLog(js), null);
                    webView.evaluateJavascript(jsWithInit, null);
                } catch (IllegalStateException e) {
                    forceLoadUrl = true;
                    LOG.error("evaluateJavascript failed, falling back to loadUrl", e);
                    // The retry takes the loadUrl branch now that the flag is set, so this
                    // recursion happens at most once.
                    evaluate(js);
                }
            }
        }
    }

    private String sanitizeForLog(String js) {
        // The first match wins, and only this check is case-sensitive; for example, a script
        // containing both .setup and auth logs as EN.setup. The find mask applies only when debug
        // logging is off.
        if (js.contains("plainText")) {
            return "********";
        } else if (StringUtils.indexOfIgnoreCase(js, ".setup") != -1) {
            return "EN.setup";
        } else if (StringUtils.indexOfIgnoreCase(js, "auth") != -1) {
            return "auth";
        } else if (StringUtils.indexOfIgnoreCase(js, "rte.content") != -1) {
            return "rte.content";
        } else if (!Global2.features().isDebugLoggingEnabled() && StringUtils.indexOfIgnoreCase(js, "find") != -1) {
            return "find";
        } else if (StringUtils.indexOfIgnoreCase(js, "paste") != -1) {
            return "paste";
        }
        return js;
    }

    public synchronized void execute(@NonNull final JsCommand command) {
        switch (state) {
            case State.SHUT_DOWN:
                LOG.error("Command submitted after shutdown: " + command, null);
                break;
            default:
                pendingCommands.add(command);
                break;
            case State.READY: {
                LOG.debug("executing directly", null);
                runCommand(command);
                break;
            }
        }
    }

    /**
     * The parameter shadows the field: the argument is what gets run, and evaluate still appends
     * the field's init script. With alwaysInit set, it runs whatever the current state.
     */
    public synchronized void runInitScript(String initScript, boolean alwaysInit) {
        if (state != State.NOT_INITIALIZED && !alwaysInit) {
            LOG.warn("this executor was already initialized", null);
        } else {
            LOG.debug("executing init script", null);
            state = State.RUNNING;
            evaluate(initScript);
        }
    }

    public synchronized boolean isShutdown() {
        return state == State.SHUT_DOWN;
    }

    public synchronized void runNextCommand() {
        if (state == State.SHUT_DOWN) {
            LOG.error("Webview is shut down, we should not be here", null);
        } else if (pendingCommands.isEmpty()) {
            state = State.READY;
        } else {
            LOG.debug("executing from queue", null);
            runCommand(pendingCommands.remove());
        }
    }

    /**
     * Clears the queued commands without touching the web view, so runInitScript will run again
     * without alwaysInit.
     */
    public synchronized void reset() {
        state = State.NOT_INITIALIZED;
        pendingCommands.clear();
    }

    @Override
    public boolean handleMessage(Message msg) {
        synchronized (this) {
            // The poster already set RUNNING; a reset or shutdown since then is kept.
            evaluate((String) msg.obj);
        }
        return true;
    }

    private interface State {
        int NOT_INITIALIZED = 1;
        int READY = 2;
        int RUNNING = 3;
        int SHUT_DOWN = 4;
    }

    /**
     * Has the lowest int priority; runCommand recognises it by identity and shuts the web view
     * down instead of evaluating a script.
     */
    public static final JsCommand SHUTDOWN_COMMAND = new JsCommand(Integer.MIN_VALUE) {
        @NonNull
        @Override
        String getScript() {
            throw new IllegalStateException("this should not get called");
        }
    };

}
