/*
 * Builds a User-Agent string from a prefix, the app revision and version code, the locale and
 * device details, caches it per prefix, and puts it on every outgoing request. The string is
 * computed once in the constructor, so a later change of locale is not reflected in it.
 */
package app.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.props.BuildProperties;

import com.evernote.Evernote;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.internal.http.RealInterceptorChain;
import logging.Logger2;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

/**
 * Replaces the User-Agent header of every request.
 */

public class UserAgentInterceptor implements Interceptor {

  public static final int FLAG_NONE = 0;

  private final String userAgent;

  static {
    new Logger2(UserAgentInterceptor.class.getSimpleName(), null);
  }

  /**
   * Static and keyed by prefix, so later calls with the same prefix return the first string built,
   * even if the locale has since changed.
   */
  private static Map<String, String> userAgentCache = new HashMap<>();

  public UserAgentInterceptor() {
    this.userAgent = defaultUserAgent();
  }

  public static String defaultUserAgent() {
    return buildUserAgent("YXBJ");
  }

  /**
   * Build the user agent:
   *   "<prefix> EverTask Android/<revision>.<versionCode> (<locale>); Android/<release>; <model>/<sdk>; EDAMVersion=V2;"
   */
  public static String buildUserAgent(String prefix) {
    // Empty or null prefixes skip the cache here and at the put below, so they are rebuilt on
    // every call; a null prefix is appended as the text null.
    if (!TextUtils.isEmpty(prefix) && userAgentCache.containsKey(prefix)) {
      return userAgentCache.get(prefix);
    }

    Context context = Evernote.getAppContext();
    StringBuilder userAgentBuilder = new StringBuilder();
    userAgentBuilder.append(prefix)
        .append(" ").append("EverTask").append(" ").append("Android").append("/")
        .append(BuildProperties.getInstance(context)
            .getInfo(BuildProperties.InfoKey.REVISION));

    String userAgent = userAgentBuilder.toString();

    String versionCode;
    // If the package lookup throws, the version code is left out; with prefix P, revision r1 and
    // version code 42 the string starts P EverTask Android/r1.42.
    try {
      versionCode = String.valueOf(context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionCode);
      if (!TextUtils.isEmpty(versionCode)) {
        userAgent += '.' + versionCode;
      }
    } catch (Exception e) { /* version code left out */}
    userAgentBuilder.setLength(0);

    Locale locale = Locale.getDefault();
    if (locale == null) {
      userAgent += " (" + Locale.US + ");";
    } else {
      userAgent += " (" + locale.toString() + "); ";
    }

    userAgentBuilder.append(userAgent)
        .append("Android").append("/")
        .append(Build.VERSION.RELEASE).append("; ")
        .append(Build.MODEL).append("/")
        .append(Build.VERSION.SDK_INT).append("; ")
        .append("EDAMVersion=V2;");

    userAgent = userAgentBuilder.toString();
    if (!TextUtils.isEmpty(prefix)) {
      userAgentCache.put(prefix, userAgent);
    }

    return userAgent;
  }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            RealInterceptorChain realChain = (RealInterceptorChain) chain;
            Request request = realChain.request();
            Request.Builder requestBuilder = request.newBuilder();
            // Removing before adding leaves exactly one User-Agent header, replacing any that the
            // caller set.
            requestBuilder.removeHeader("User-Agent");
            requestBuilder.addHeader("User-Agent", userAgent);
            return realChain.proceed(requestBuilder.build());
        }
}
