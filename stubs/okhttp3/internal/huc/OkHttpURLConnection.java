// Stand-in for okhttp-urlconnection's HttpURLConnection (its okhttp3.internal.huc is gone from the version that
// matches the served OkHttp 3.14): runs the request with the given OkHttpClient. The request body is buffered.
package okhttp3.internal.huc;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

public class OkHttpURLConnection extends HttpURLConnection {
    private final OkHttpClient client;
    private ByteArrayOutputStream requestBody;
    private Response response;
    private IOException failure;

    public OkHttpURLConnection(URL url, OkHttpClient client) {
        super(url);
        this.client = client;
    }

    @Override
    public void connect() throws IOException {
        execute();
    }

    Response execute() throws IOException {
        if (response != null) {
            return response;
        }
        if (failure != null) {
            throw failure;
        }
        Headers.Builder headers = new Headers.Builder();
        for (Map.Entry<String, List<String>> entry : getRequestProperties().entrySet()) {
            if (entry.getKey() != null) {
                for (String value : entry.getValue()) {
                    headers.add(entry.getKey(), value);
                }
            }
        }
        String method = this.method;
        RequestBody body = null;
        if (requestBody != null) {
            if ("GET".equals(method)) {
                method = "POST";
            }
            String contentType = getRequestProperty("Content-Type");
            body = RequestBody.create(contentType == null ? null : MediaType.parse(contentType), requestBody.toByteArray());
        } else if (HttpMethod.requiresRequestBody(method)) {
            body = RequestBody.create(null, new byte[0]);
        }
        // The connection's useCaches setting is never applied here, so the client's cache stays in
        // use. okhttp-urlconnection instead drops the cache when useCaches is false.
        OkHttpClient callClient = client.newBuilder()
                .followRedirects(getInstanceFollowRedirects())
                .connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder().url(url).headers(headers.build()).method(method, body).build();
        connected = true;
        try {
            response = callClient.newCall(request).execute();
        } catch (IOException e) {
            failure = e;
            throw e;
        }
        responseCode = response.code();
        responseMessage = response.message();
        return response;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (!doOutput) {
            throw new ProtocolException("set doOutput to true to write a request body");
        }
        if (connected) {
            throw new ProtocolException("can't write the request body after the request was sent");
        }
        if (requestBody == null) {
            requestBody = new ByteArrayOutputStream();
        }
        return requestBody;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        Response r = execute();
        if (r.code() >= HTTP_BAD_REQUEST) {
            throw new FileNotFoundException(url.toString());
        }
        return r.body().byteStream();
    }

    @Override
    public InputStream getErrorStream() {
        return response != null && response.code() >= HTTP_BAD_REQUEST ? response.body().byteStream() : null;
    }

    @Override
    public int getResponseCode() throws IOException {
        return execute().code();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return execute().message();
    }

    private Response responseOrNull() {
        try {
            return execute();
        } catch (IOException e) {
            return null;
        }
    }

    private static String statusLine(Response r) {
        return (r.protocol() == okhttp3.Protocol.HTTP_1_0 ? "HTTP/1.0 " : "HTTP/1.1 ") + r.code() + ' ' + r.message();
    }

    @Override
    public String getHeaderField(String name) {
        Response r = responseOrNull();
        if (r == null) {
            return null;
        }
        return name == null ? statusLine(r) : r.header(name);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        Response r = responseOrNull();
        return r == null || n <= 0 || n > r.headers().size() ? null : r.headers().name(n - 1);
    }

    @Override
    public String getHeaderField(int n) {
        Response r = responseOrNull();
        if (r == null || n < 0 || n > r.headers().size()) {
            return null;
        }
        return n == 0 ? statusLine(r) : r.headers().value(n - 1);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        Response r = responseOrNull();
        if (r == null) {
            return Collections.emptyMap();
        }
        Map<String, List<String>> fields = new LinkedHashMap<>();
        fields.put(null, Collections.singletonList(statusLine(r)));
        for (String name : r.headers().names()) {
            fields.put(name, new ArrayList<>(r.headers(name)));
        }
        return Collections.unmodifiableMap(fields);
    }

    @Override
    public void disconnect() {
        // Closes only a response already received. A request still running on another thread goes
        // on, unlike okhttp-urlconnection, which cancels the call.
        if (response != null) {
            response.close();
        }
    }

    @Override
    public boolean usingProxy() {
        Proxy proxy = client.proxy();
        return proxy != null && proxy.type() != Proxy.Type.DIRECT;
    }
}
