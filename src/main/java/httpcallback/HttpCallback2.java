package httpcallback;

/**
 * Receives the outcome of a request sent through the app's HTTP client: the status code and the
 * response body as text. A 2xx answer goes to onSuccess; any other answer, and a request that
 * could not be sent or read, goes to onFailure (status -1 when no answer came).
 */
public abstract class HttpCallback2 {

    public abstract void onSuccess(int statusCode, String response);

    public abstract void onFailure(int statusCode, String response);
}
