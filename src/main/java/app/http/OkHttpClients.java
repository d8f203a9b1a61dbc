package app.http;

import androidx.annotation.Nullable;

import com.evernote.PreferenceRegistry;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.obnevio.privacy.PrivacyInterceptor;
import com.obnevio.privacy.PrivacyManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.internal.http.RealInterceptorChain;
import logging.Logger2;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpClients {
  
  public static final int DEFAULT_FLAGS = 0;
  
  protected static final Logger2 LOG = new Logger2(OkHttpClients.class.getSimpleName(), null);
  
  static {
    // Set at class load, so it affects only code that reads the property afterwards.
    System.setProperty("http.keepAliveDuration", "40000");
  }

  private static Map<String, OkHttpClient> clientCache = new HashMap<>();
  private static Interceptor interceptor = new PrivacyInterceptor();
  private static Interceptor userAgentInterceptor = new UserAgentInterceptor();
  private static Interceptor connectionSpecInterceptor = new Interceptor() {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      RealInterceptorChain realChain = (RealInterceptorChain) chain;
      Request request = realChain.request();
      Request.Builder requestBuilder = request.newBuilder();
      requestBuilder.cacheControl(okhttp3.CacheControl.FORCE_NETWORK);
      return realChain.proceed(requestBuilder.build());
    }
  };

  /**
   * A null argument is not an IOException, so the cause check below is safe when there is no
   * cause.
   */
  private static boolean isUnexpectedEndOfStream(Throwable error) {
    if (error instanceof IOException) {
      String message = error.getMessage();
      if (message != null && message.contains("unexpected end of stream")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Whether the error is an SSL connection closed or reset by the peer, or an
   * "unexpected end of stream" either at the top level or as the direct cause.
   */
  public static boolean isRetryableException(Throwable throwable) {
    boolean result;

    boolean isSSLConnectionClosedByPeer = false;
    if (throwable instanceof SSLException) {
      String msg = throwable.getMessage();
      if (msg != null && (msg.contains("Connection closed by peer") || msg.contains("Connection reset by peer"))) {
        isSSLConnectionClosedByPeer = true;
      }
    }

    // Only one level of cause is examined; a deeper match is not retryable.
    result = isSSLConnectionClosedByPeer || isUnexpectedEndOfStream(throwable) || isUnexpectedEndOfStream(throwable.getCause());
    return result;
  }


  public static void closeResponse(@Nullable Response response) {
    try {
      // Exceptions from closing are logged, never thrown, so callers can use this in finally
      // blocks.
      if (null != response && null != response.body()) response.body().close();
    } catch (Exception e) {
      LOG.warn("closeResponse - exception thrown: ", e);
    }
  }

  /**
   *
   * @return the cached client with the default settings and a 20 second connect timeout
   */
  public static OkHttpClient buildDefaultClient() {
    return getClient(false, true, true, 20, 0, 0);
  }

  /**
   *
   * @param noConnectionSpecs when false, the network interceptor that rewrites each request is added
   * @param retryOnConnectionFailure configuration variable, whether to retry when there is a connection failure or not.
   * @param followSslRedirects configuration variable, whether to follow ssl redirects
   * @param connectTimeout connect timeout in seconds
   * @param readTimeout read timout in seconds
   * @param writeTimeout write timeout in seconds
   * @return a client for this combination of settings, built once and then cached
   */
  public static OkHttpClient getClient(boolean noConnectionSpecs, boolean retryOnConnectionFailure,
                                  boolean followSslRedirects, long connectTimeout, long readTimeout,
                                  long writeTimeout) {

    // The timeouts are concatenated without separators, so connect 20 read 0 write 0 gives
    // "011200" just as connect 2 read 0 write 0 does, and both share one client.
    String clientCacheKey = (noConnectionSpecs ? "1" : "0") +
        (retryOnConnectionFailure ? "1" : "0") +
        (followSslRedirects ? "1" : "0") +
        connectTimeout +
        readTimeout +
        writeTimeout;

    // The map is not synchronized, so concurrent first calls may each build a client and the last
    // put wins.
    if (clientCache.containsKey(clientCacheKey)) {
      return clientCache.get(clientCacheKey);
    }

    // Derive from an already built client when there is one
    OkHttpClient.Builder builder = clientCache.size() == 0 ? new OkHttpClient.Builder()
            : clientCache.values().iterator().next().newBuilder();
    builder.interceptors().clear();
    builder.networkInterceptors().clear();
    
    builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
    builder.readTimeout(readTimeout, TimeUnit.SECONDS);
    builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);

    // Privacy interceptor only when both checks are false
    if (!Global2.accountManager().isLoggedIn() && !PrivacyManager.isPrivacyAgreed()) {
      builder.addInterceptor(interceptor);
    }

    // Added as a network interceptor while the privacy interceptor is an application one, so the two go into different
    // interceptor lists of the builder.
    builder.addNetworkInterceptor(userAgentInterceptor);

    // Stetho interceptor, loaded by class name
    try {
      if (Global2.features().isDebugBuild()) {
        builder.addNetworkInterceptor((Interceptor) Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor").newInstance());
      }
    } catch (Throwable t) {
      ErrorReporter.report(t);
    }

    try {
      // Only logs; no interceptor is added here.
      if (Global2.features().isTestingEnabled() && PreferenceRegistry.TestPrefs.installLocalhostInterceptor.value()) {
        LOG.info("Installing interceptor for testing", null);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t);
    }

    if (!noConnectionSpecs) {
      builder.addNetworkInterceptor(connectionSpecInterceptor);
    }

    // Both values are set explicitly, so nothing is inherited from a copied client.
    builder.retryOnConnectionFailure(retryOnConnectionFailure);

    builder.followSslRedirects(followSslRedirects);

    // build and cache the client
    OkHttpClient client = builder.build();
    clientCache.put(clientCacheKey, client);
    return client;
  }

  /**
   * evict all clients in cache so that new client objects will be built
   */
  public static void clearClientCache() {
    clientCache.clear();
  }

}
