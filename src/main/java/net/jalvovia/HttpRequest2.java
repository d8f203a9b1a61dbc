/*
 * Sends a POST request asynchronously through the given OkHttp client, built from the fields
 * gathered by the RequestBuilder setters. execute copies the header map into OkHttp headers, picks
 * one body by a fixed priority, and enqueues the call with a ResponseCallback wrapping the
 * caller's callback. Any exception thrown while building or enqueuing goes to
 * HttpClient.errorHandler with a null second argument instead of reaching the caller.
 */
package net.jalvovia;

import android.text.TextUtils;

import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import network.ResponseCallback;

public class HttpRequest2 extends RequestBuilder<HttpRequest2> {

    private OkHttpClient client;

    public HttpRequest2(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void execute(HttpCallback2 component) {
        try {
            Headers.Builder headerBuilder = new Headers.Builder();
            if (headers != null && !headers.isEmpty()) {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    headerBuilder.add(key, headers.get(key));
                }
            }
            // Shadows the headers field; from here on the name means the built OkHttp headers.
            Headers headers = headerBuilder.build();
            // Query parameters travel in the JSON body, not the URL, and are sent only when no
            // other body is chosen.
            JSONObject postParams = new JSONObject();
            if (queryParams != null && !queryParams.isEmpty()) {
                Set<String> keys = queryParams.keySet();
                for (String key : keys) {
                    postParams
                            .put(key, queryParams.get(key));
                }
            }
            RequestBody body = null;
            // Body priority is the raw body when useRawBody is set, then the JSONObject, then the
            // Gson object, then a non-empty text body; with both jsonBody and textBody set, only
            // jsonBody is sent.
            if (useRawBody) {
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), rawBody);
            } else if (jsonBody != null) {
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());
            } else if (gsonBody != null) {
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gsonBody.toString());
            } else if (textBody != null && !TextUtils.isEmpty(textBody)) {
                body = RequestBody.create(MediaType.parse("text/plain"), textBody);
            }
            // With no body chosen the parameter object is posted, so a request with neither body
            // nor parameters sends {}.
            if (body == null) {
                body = RequestBody
                        .create(
                                MediaType.parse("application/json; charset=utf-8"),
                                postParams.toString()

                        );
            }

            Request.Builder builder = new Request.Builder();
            // headers(...) replaces any headers already on the builder with the full set built
            // above.
            builder
                    .url(url)
                    .headers(headers)
                    .tag(tag)
                    .method("POST", body);

            Request request = builder.build();
            client.newCall(request)
                    .enqueue(new ResponseCallback(component));

        } catch (Exception e) {
            HttpClient.errorHandler.handleError(e, null);
        }
    }
}
