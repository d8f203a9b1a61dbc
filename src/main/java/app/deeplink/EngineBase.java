package app.deeplink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evernote.Evernote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;

/**
 * Base of the engines that show server-driven content (in-app messages, the billing choice
 * screen): it keeps the UI elements registered to show that content, by id, in registration
 * order, and the engine's initialized state.
 */
public abstract class EngineBase<T extends EngineBase.Callback> {

    /** Base URL that engine HTML is loaded under, so its relative links resolve. */
    public static final String BASE_URL = "https://notebox.example/";

    protected static final boolean DEBUG = !Evernote.isPublicBuild();

    /** A UI element that can show what an engine has to show. */
    public interface Callback {
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected volatile boolean initialized;

    private final Map<String, T> callbacks = new LinkedHashMap<>();

    /**
     * The HTML of a page shipped in the app's assets under that name, or null when there is none.
     */
    public static String loadLocalHtml(String fileName) {
        try (InputStream in = Evernote.getAppContext().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public abstract void initialize(Context context);

    protected abstract Logger2 getLogger();

    public boolean isReady() {
        return initialized;
    }

    /** Replaces any element registered under the same id. */
    public synchronized void register(String id, T callback) {
        callbacks.remove(id);
        callbacks.put(id, callback);
    }

    public synchronized void unregister(String id) {
        callbacks.remove(id);
    }

    /** A copy of the registered elements, oldest first. */
    public synchronized List<T> getCallbacks() {
        return new ArrayList<>(callbacks.values());
    }

    public List<T> getHandlers() {
        return getCallbacks();
    }

    public synchronized boolean isEmpty() {
        return callbacks.isEmpty();
    }

    /**
     * Drops the work the engine has queued. Subclasses release their own resources after this
     * returns true.
     */
    public boolean shutdown() {
        handler.removeCallbacksAndMessages(null);
        getLogger().debug("shutdown - pending work dropped", null);
        return true;
    }
}
