// Stand-in for Google Tag Manager (play-services-tagmanager is not served): there is no tag server here, so every
// load gives the app's bundled default container: a raw resource holding one JSON object of keys and values.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class TagManager {
    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferFresh(String containerId, int defaultContainerResourceId) {
        // Always gives the bundled default container, unlike Tag Manager, which first tries a
        // saved or freshly fetched container from its server.
        return loadContainerDefaultOnly(containerId, defaultContainerResourceId);
    }

    public PendingResult<ContainerHolder> loadContainerDefaultOnly(String containerId, int defaultContainerResourceId) {
        ContainerHolder holder;
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject values = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            holder = new ContainerHolder(Status.RESULT_SUCCESS, new Container(containerId, values, true));
        } catch (IOException | JSONException | RuntimeException e) {
            holder = new ContainerHolder(new Status(13, "no default container: " + e), null);
        }
        return new Loaded(holder);
    }

    /** A load that is already done. */
    private static final class Loaded extends PendingResult<ContainerHolder> {
        private final ContainerHolder holder;

        Loaded(ContainerHolder holder) {
            this.holder = holder;
        }

        @Override
        public ContainerHolder await() {
            return holder;
        }

        @Override
        public ContainerHolder await(long time, TimeUnit unit) {
            return holder;
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(ResultCallback<? super ContainerHolder> callback) {
            // Calls the callback at once on the calling thread, unlike a Play services
            // PendingResult, which hands the result to its callback through a Handler on the main
            // looper.
            callback.onResult(holder);
        }

        @Override
        public void setResultCallback(ResultCallback<? super ContainerHolder> callback, long time, TimeUnit unit) {
            // The timeout is ignored, since the result is already there.
            callback.onResult(holder);
        }
    }
}
