package com.evernote.util;

import com.evernote.Evernote;
import app.http.OkHttpClients;
import okhttp3.internal.Util;
import logging.Logger2;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestHelper {

    protected static final Logger2 logger = Logger2.forClass(JsonRequestHelper.class);
    private static final boolean debugLogging = AppServices.features().isDebugLoggingEnabled() && !Evernote.isPublicBuild();

    /**
     * Returns an open body that the caller must close. On every failure the body is closed and the
     * error is rethrown wrapped as transport exception c.
     */
    private static ResponseBody executeRequest(Request request, boolean useAuthentication) throws com.evernote.thrift.transport.TTransportException {
        ResponseBody body = null;
        try {
            final Response response;
            if (useAuthentication) {
                response = AppServices.httpClient().newCall(request).execute();
            } else {
                // Unauthenticated calls use the shared client for these settings: no retry on
                // connection failure, SSL redirects followed, a 20 second connect timeout.
                response = OkHttpClients.getClient(false, false, true, 20L, 0L, 0L).newCall(request).execute();
            }
            body = response.body();

            if (!response.isSuccessful()) {
                // Non-2xx responses are thrown inside the try, so the catch below wraps them a
                // second time, with the first exception as the cause.
                throw new com.evernote.thrift.transport.TTransportException("HTTP Response code: " + response.code());
            } else if (body == null) {
                throw new com.evernote.thrift.transport.TTransportException("Response body was null");
            } else {
                return body;
            }
        } catch (Exception e) {
            Util.closeQuietly(body);
            final String errorMessage = "Failure trying to request url: " + request.url() + " : " + e.getMessage();
            logger.warn(errorMessage, e);
            throw new com.evernote.thrift.transport.TTransportException(e);
        }
    }

    public static Request.Builder buildAcceptLanguageRequest(String url) {
        Request.Builder requestBuilder = new Request.Builder().url(url);

        Locale locale = Locale.getDefault();

        // fall back to a fixed locale when no default is available
        if (locale == null) {
            locale = Locale.CHINA;
        }

        logger.debug("locale=" + locale.toString(), null);
        // convert locale to a language tag, the form the header expects. For example, zh_CN_#Hans
        // becomes zh-Hans-CN.
        String localeStr = locale.toLanguageTag();
        // A language tag already uses hyphens; this leaves it unchanged.
        localeStr = localeStr.replace("_", "-");

        logger.debug("locale after modification=" + localeStr, null);

        try {
            // percent-encode the locale string for the header value
            String adjustedLanguage = URLEncoder.encode(localeStr, "UTF-8");
            // A language tag holds only letters, digits and hyphens, so it passes through unchanged.
            requestBuilder.addHeader("Accept-Language", adjustedLanguage);
        } catch (Exception e) {
            logger.error("couldn't set Accept-Language header", e);
        }

        return requestBuilder;
    }

    /**
     * Make a request to the server and return the data as JSON.
     */
    public static JSONObject requestForJSON(Request request) throws com.evernote.thrift.transport.TTransportException, IOException, JSONException {
        ResponseBody responseBody = null;
        try {
            try {
                responseBody = executeRequest(request, true);
                // A body that is not valid JSON throws JSONException after the body has been read.
                return new JSONObject(responseBody.string());
            } catch (Exception e) {
                if (debugLogging) {
                    logger.info("requestForJSON - exception thrown: ", e);
                    // Reading the body a second time after string() has consumed it can throw, and
                    // that exception would replace the original one. This only happens in debug
                    // builds.
                    logger.info("requestForJSON - exception with responseBody = " + (responseBody == null ? "null" : responseBody.string()), null);
                }
                throw e;
            }
        } finally {
            // The body is closed on both success and failure, whichever path is taken above.
            Util.closeQuietly(responseBody);
        }
    }
}
