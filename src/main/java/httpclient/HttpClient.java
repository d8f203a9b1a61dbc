package httpclient;

import net.jalvovia.HttpRequest2;
import net.jalvovia.RequestBuilderWithBody;

import logging.Logger2;
import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The app's HTTP client for its JSON calls to the service's /third/... paths: one shared OkHttp
 * client that hands out request builders (a GET that puts its parameters in the query, a POST
 * that sends them as a JSON body) and cancels the calls made under a tag.
 */
public class HttpClient {

    private static final Logger2 LOG = Logger2.getLogger(HttpClient.class);

    private static final HttpClient INSTANCE = new HttpClient();

    /** Reports the failures that happen while a request is built, before it is sent. */
    public static ErrorHandler errorHandler = new ErrorHandler() {
        @Override
        public void handleError(Exception e, Object request) {
            LOG.error("could not send request " + request, e);
        }
    };

    private final OkHttpClient client = new OkHttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public static HttpClient instance() {
        return INSTANCE;
    }

    public static HttpClient client() {
        return INSTANCE;
    }

    /** A GET request: its parameters go to the URL's query. */
    public RequestBuilderWithBody get() {
        return new RequestBuilderWithBody(client);
    }

    /** A POST request: its body is the raw, JSON or text content set, else the parameters as JSON. */
    public HttpRequest2 post() {
        return new HttpRequest2(client);
    }

    public HttpRequest2 newRequest() {
        return post();
    }

    public HttpRequest2 newPost() {
        return post();
    }

    public RequestBuilderWithBody newGet() {
        return get();
    }

    public RequestBuilderWithBody newQuery() {
        return get();
    }

    public RequestBuilderWithBody newRequestWithBody() {
        return get();
    }

    public RequestBuilderWithBody newRequestBuilder() {
        return get();
    }

    public RequestBuilderWithBody getNewRequestBuilder() {
        return get();
    }

    /** Cancels the queued and running calls whose request carries the given tag. */
    public void cancel(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelTag(Object tag) {
        cancel(tag);
    }

    public interface ErrorHandler {
        void handleError(Exception e, Object request);
    }
}
