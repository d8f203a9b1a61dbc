/*
 * Sends a GET request with no body asynchronously through the given OkHttp client, using the
 * fields gathered by the RequestBuilder setters. Query parameters are appended to the URL, headers
 * are copied over, and the call is enqueued with a ResponseCallback wrapping the caller's
 * callback; any exception goes to HttpClient.errorHandler instead of the caller.
 */
package net.jalvovia;

import java.util.Set;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import network.ResponseCallback;

public class RequestBuilderWithBody extends RequestBuilder<RequestBuilderWithBody> {

    private OkHttpClient client;

    public RequestBuilderWithBody(OkHttpClient client) {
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
            Headers headers = headerBuilder.build();
            // A null url makes this constructor throw, and the catch below hands that to the error
            // handler.
            StringBuilder sbUrl = new StringBuilder(url);
            if (queryParams != null && !queryParams.isEmpty()) {

                // For url /p with b=2 and c=3 this gives /p?b=2&c=3, and for /p?a=1 with b=2 it
                // gives /p?a=1&b=2, since the check below switches to & once the URL contains a
                // question mark.
                String symbol = "?";
                Set<String> keys = queryParams.keySet();
                for (String key : keys) {
                    //url中已存在"?"
                    if (symbol.equals("?") && sbUrl.toString().contains(symbol)) {
                        symbol = "&";
                    }
                    sbUrl.append(symbol)
                            .append(key)
                            .append("=")
                            .append(queryParams.get(key));
                }
            }
            // The expanded URL is stored back in the field, so a later execute on the same builder
            // starts from it.
            url = sbUrl.toString();
            Request.Builder builder = new Request.Builder();
            builder
                    .url(url)
                    .headers(headers)
                    .tag(tag)
                    .method("GET", null);

            Request request = builder.build();
            client.newCall(request)
                    .enqueue(new ResponseCallback(component));

        } catch (Exception e) {
            HttpClient.errorHandler.handleError(e, null);
        }
    }
}
