package com.evernote.engine.oem;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * The OEM engine: the message that a device maker's partner service has for users of a preinstalled copy of
 * the app, fetched on refresh and shown once as a prompt by the screen that is registered for it.
 * <p>
 * This build knows no partner service, so a refresh never brings a response: the splash is not held for one,
 * no prompt is shown and native promotions are not blocked.
 */
public final class JalriDex {

    /** A screen that can show the engine's prompt once a refresh is done. */
    public interface JalriDexInterfacer {
        /** Returns true when the screen showed the prompt. */
        boolean handleDoneRefreshing();
    }

    private static final JalriDex INSTANCE = new JalriDex();

    private final Map<String, JalriDexInterfacer> interfacers = new ConcurrentHashMap<>();

    /** The last response of the partner service, if any. */
    private volatile String cachedResponse;

    private JalriDex() {
    }

    public static JalriDex getInstance() {
        return INSTANCE;
    }

    public void registerInterfacer(String key, JalriDexInterfacer interfacer) {
        interfacers.put(key, interfacer);
    }

    public void deregisterInterfacer(String key) {
        interfacers.remove(key);
    }

    /** The first screens wait for the engine only while a response is still expected. */
    public boolean shouldExtendLoadingForLanding(Context context) {
        return false;
    }

    /** Asks for the partner's current message; emits whether a new response came (never, in this build). */
    public Single<Boolean> refresh(Context context, String caller, boolean force) {
        return Single.just(false);
    }

    /** Emits whether a message is waiting, or nothing when there is no response to look at. */
    public Maybe<Boolean> checkForMessages(Context context) {
        return cachedResponse == null ? Maybe.empty() : Maybe.just(true);
    }

    public boolean hasCachedResponse() {
        return cachedResponse != null;
    }

    public void showMostRecentOEMResponse(Activity activity, String caller) {
        showPromptIfNeeded(activity, caller);
    }

    /** Returns true when a prompt was shown. */
    public boolean showPromptIfNeeded(Activity activity, String caller) {
        return false;
    }

    public boolean isNativePromoBlocked() {
        return false;
    }
}
