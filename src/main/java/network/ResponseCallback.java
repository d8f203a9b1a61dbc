package network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import httpcallback.HttpCallback2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Hands the answer of an OkHttp call on to an {@link HttpCallback2} on the main thread, where the
 * callers update their views: the body as text, to onSuccess for a 2xx status and to onFailure
 * otherwise; a call that failed without an answer reports status -1 and the error's message.
 */
public class ResponseCallback implements Callback {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final HttpCallback2 callback;

    public ResponseCallback(HttpCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (call.isCanceled()) {
            return;
        }
        deliver(false, -1, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        String body;
        try {
            ResponseBody responseBody = response.body();
            body = responseBody == null ? "" : responseBody.string();
        } catch (IOException e) {
            deliver(false, response.code(), e.getMessage());
            return;
        } finally {
            response.close();
        }
        deliver(response.isSuccessful(), response.code(), body);
    }

    private void deliver(final boolean success, final int statusCode, final String body) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(statusCode, body);
                } else {
                    callback.onFailure(statusCode, body);
                }
            }
        });
    }
}
