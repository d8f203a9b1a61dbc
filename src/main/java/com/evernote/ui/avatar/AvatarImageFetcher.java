package com.evernote.ui.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evernote.client.Account;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import logging.Logger2;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the avatars of one account (with its auth token as the "auth" header), scales each to
 * the requested square size, keeps it in memory, and hands it to the views still showing that
 * address. A failed download gives the targets a null bitmap, so they show their placeholder.
 */
public class AvatarImageFetcher {

    /**
     * A view that shows an avatar: the address it currently shows and the size it wants.
     */
    public interface AvatarTarget {
        Uri getUri();

        AvatarSize getSize();

        void setBitmap(Bitmap bitmap);
    }

    protected static final Logger2 LOGGER = new Logger2(AvatarImageFetcher.class.getSimpleName(), null);
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final Account account;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Bitmap> cache = new HashMap<>();
    private final Map<String, List<AvatarTarget>> targets = new HashMap<>();
    private final Map<String, Future<?>> loads = new HashMap<>();

    protected AvatarImageFetcher(Account account) {
        this.account = account;
    }

    public static AvatarImageFetcher forAccount(Account account) {
        return new AvatarImageFetcher(account);
    }

    /**
     * Shows the avatar on the target, at once when it is cached, else once it is downloaded.
     * Returns whether the avatar was already there.
     */
    public synchronized boolean fetch(Uri uri, AvatarTarget target, AvatarSize size) {
        final String key = key(uri, size);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            target.setBitmap(cached);
            return true;
        }
        List<AvatarTarget> waiting = targets.get(key);
        if (waiting == null) {
            waiting = new ArrayList<>();
            targets.put(key, waiting);
        }
        if (!waiting.contains(target)) {
            waiting.add(target);
        }
        if (!loads.containsKey(key)) {
            loads.put(key, EXECUTOR.submit(() -> deliver(key, uri, size, download(uri, size))));
        }
        return false;
    }

    public synchronized void removeTarget(Uri uri, AvatarTarget target, AvatarSize size) {
        List<AvatarTarget> waiting = targets.get(key(uri, size));
        if (waiting != null) {
            waiting.remove(target);
        }
    }

    /**
     * Stops the downloads of this address, whatever their size; their targets get nothing.
     */
    public synchronized void cancel(String uri) {
        for (AvatarSize size : AvatarSize.values()) {
            String key = uri + "#" + size.name();
            Future<?> load = loads.remove(key);
            if (load != null) {
                load.cancel(true);
            }
            targets.remove(key);
        }
    }

    /**
     * Drops the cached bitmaps of this address, whatever their size, so that the next fetch
     * downloads the changed photo.
     */
    public synchronized void invalidate(String uri) {
        for (AvatarSize size : AvatarSize.values()) {
            cache.remove(uri + "#" + size.name());
        }
    }

    private Bitmap download(Uri uri, AvatarSize size) {
        Request.Builder request = new Request.Builder().url(uri.toString());
        String token = account.getAuthToken();
        if (token != null) {
            request.header("auth", token);
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                LOGGER.warn("avatar download failed: " + response.code() + " " + uri, null);
                return null;
            }
            try (InputStream in = response.body().byteStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap == null ? null
                        : Bitmap.createScaledBitmap(bitmap, size.getWidthPx(), size.getHeightPx(), true);
            }
        } catch (Exception e) {
            LOGGER.warn("avatar download failed: " + uri, e);
            return null;
        }
    }

    private void deliver(String key, Uri uri, AvatarSize size, Bitmap bitmap) {
        final List<AvatarTarget> waiting;
        synchronized (this) {
            if (loads.remove(key) == null) {
                return; // cancelled
            }
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
            waiting = targets.remove(key);
        }
        if (waiting == null) {
            return;
        }
        mainHandler.post(() -> {
            for (AvatarTarget target : waiting) {
                // A view that moved on to another avatar meanwhile keeps its new one.
                if (uri.equals(target.getUri()) && size == target.getSize()) {
                    target.setBitmap(bitmap);
                }
            }
        });
    }

    private static String key(Uri uri, AvatarSize size) {
        return uri + "#" + size.name();
    }
}
