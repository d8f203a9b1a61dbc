package com.evernote.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and edits the query parameters of URLs, including the app's own deep-link schemes.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** The query parameters of a URL, the first value of each name; throws if the URL can't be parsed. */
    public static Map<String, String> getQueryParams(String url) {
        Uri uri = Uri.parse(url);
        Map<String, String> params = new LinkedHashMap<>();
        if (uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /** As getQueryParams, but an empty map for a null or unreadable URL. */
    public static Map<String, String> getQueryParamsSafe(String url) {
        if (TextUtils.isEmpty(url)) {
            return new LinkedHashMap<>();
        }
        try {
            return getQueryParams(url);
        } catch (RuntimeException e) {
            return new LinkedHashMap<>();
        }
    }

    /** The URL without the named query parameters; other parameters keep their order. */
    public static String removeQueryParamsFromUrl(String url, String... names) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            boolean removed = false;
            for (String remove : names) {
                if (name.equals(remove)) {
                    removed = true;
                    break;
                }
            }
            if (!removed) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }

    /** Whether the map holds a web URL under the given key. */
    public static boolean queryParamsMapContainsValidUrl(Map<String, String> params, String key) {
        if (params == null) {
            return false;
        }
        String value = params.get(key);
        return !TextUtils.isEmpty(value) && Patterns.WEB_URL.matcher(value).matches();
    }
}
