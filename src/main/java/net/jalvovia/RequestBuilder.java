package net.jalvovia;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import app.http.UserAgentInterceptor;
import httpcallback.HttpCallback2;

/**
 * Fluent base for HTTP requests; T is the concrete subclass, so every setter returns that type and
 * calls can be chained.
 */
public abstract class RequestBuilder<T extends RequestBuilder> {

    String url;
    Object tag;

    Map<String, String> headers;
    Map<String, String> queryParams;

    JSONObject jsonBody = null;
    JsonObject gsonBody = null;
    boolean useRawBody = false;
    String rawBody;
    String textBody = null;
    boolean needAuth = false;

    public RequestBuilder() {
        // headers has no initializer, so this branch always runs: every builder starts with a
        // userAgent entry, and LinkedHashMap keeps headers in insertion order.
        if (this.headers == null) {
            headers = new LinkedHashMap<String, String>();
            headers.put("userAgent", UserAgentInterceptor.defaultUserAgent());

        }
    }

    public T setRawBody(String rawBody) {
        this.rawBody = rawBody;
        return (T) this;
    }

    public T addHeader(String key, String value) {
        if (this.headers == null) {
            headers = new LinkedHashMap<String, String>();
            headers.put("User-Agent", "EDAMVersion=V2");
        }
        this.headers.put(key, value);
        return (T) this;
    }

    public T setUseRawBody(boolean useRawBody) {
        this.useRawBody = useRawBody;
        return (T) this;
    }

    public T setGsonBody(JsonObject gsonBody) {
        this.gsonBody = gsonBody;
        return (T) this;
    }

    public T setJsonBody(JSONObject jsonBody) {
        this.jsonBody = jsonBody;
        return (T) this;
    }

    public T addQuery(String key, String value) {
        // Created on first use, so the map stays null when no query is added.
        if (this.queryParams == null) {
            queryParams = new LinkedHashMap<>();
        }
        // Adding the same key again replaces its value but keeps its first position.
        this.queryParams.put(key, value);
        return (T) this;
    }

    public T setTextBody(String textBody) {
        this.textBody = textBody;
        return (T) this;
    }

    /** Marks the request as one that carries the account's "authorization" header. */
    public T needAuth(boolean needAuth) {
        this.needAuth = needAuth;
        return (T) this;
    }

    public T setTag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }

    // Callers name some of these operations differently; each alias hands on to the setter above.
    public T url(String url) {
        return setUrl(url);
    }

    public T header(String key, String value) {
        return addHeader(key, value);
    }

    public T addParam(String key, String value) {
        return addQuery(key, value);
    }

    public T tag(Object tag) {
        return setTag(tag);
    }

    public T jsonBody(JSONObject jsonBody) {
        return setJsonBody(jsonBody);
    }

    public T jsonContent(JSONObject jsonBody) {
        return setJsonBody(jsonBody);
    }

    /** Whether the raw body (see content) is what gets sent. */
    public T setJson(boolean json) {
        return setUseRawBody(json);
    }

    public T content(String rawBody) {
        return setRawBody(rawBody);
    }

    /** Sends the given JSON text as the body. */
    public T setBody(String rawBody) {
        setUseRawBody(true);
        return setRawBody(rawBody);
    }

    /** The POST builders always post; the flag is taken as given. */
    public T setPost(boolean post) {
        return (T) this;
    }

    public void enqueue(HttpCallback2 component) {
        execute(component);
    }

    /**
     * Builds the request and sends it asynchronously.
     *
     * @param component receives the result of the call
     */
    public abstract void execute(HttpCallback2 component);

}
