/*
 * Decides whether the current account is new to the discovery feed, asking the server only while a
 * per-account preference still says so. A stored false answers at once through
 * onFreshmanSkipped(false); otherwise the reply's "isFreshman" value is stored and passed to
 * onFreshmanChecked, and a failed request reaches onFreshmanCheckFailed.
 */
package com.obnevio.discoveryinxiang.util;

import com.evernote.util.Global2;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.AppPreferences;
import com.evernote.util.AppServices;

import httpclient.HttpClient;
import httpcallback.HttpCallback2;
import net.jalvovia.HttpRequest2;

import org.json.JSONException;
import org.json.JSONObject;

public class FreshmanChecker {

    /**
     * Set by each checkFreshman call and written by that call's response handler.
     */
    private SharedPreferences freshmanPrefs;

    public void checkFreshman(final FreshmanCallback callback) {

        String authToken = "";
        try {
            authToken = AppServices.accountManager().getAccount().getAccountInfo().getAuthToken();
        } catch (Exception ignore) {

        }

        // The user id is part of the file name, so each account keeps its own flag.
        freshmanPrefs = AppPreferences.getPreferencesByName("pref_freshman_checker" +
                AppServices.accountManager().getAccount().getAccountInfo().getUserId());

        // Defaults to true, so an unchecked account, or one last reported as new, goes to the
        // network; only a stored false stops the requests.
        boolean isFreshman = freshmanPrefs.getBoolean("pref_key_is_freshman", true);

        if (!isFreshman) {
            callback.onFreshmanSkipped(false);
            return;
        }

        String url = Global2.accountManager().getAccount().getInfo().getServiceUrl();
        // Without a service URL the method returns and no callback method runs.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        HttpRequest2 requestBody = HttpClient.getInstance().newRequest();
        requestBody.setUrl(url.concat("/third/discovery/client/restful/public/blog-user/freshman"));
        requestBody.addHeader("auth", authToken);

        requestBody.enqueue(new HttpCallback2() {
            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFreshmanCheckFailed();
                }
            }

            @Override
            public void onSuccess(int code, String message) {
                JSONObject object = null;
                try {
                    object = new JSONObject(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (object == null) {
                    return;
                }
                // A missing key reads as false and is stored, ending future checks; an unparsable
                // body above returns with nothing stored and no callback.
                boolean isFreshman = object.optBoolean("isFreshman");
                freshmanPrefs.edit().putBoolean("pref_key_is_freshman", isFreshman).apply();
                if (callback != null) {
                    callback.onFreshmanChecked(isFreshman);
                }
            }
        });
    }

    public interface FreshmanCallback {
        /**
         * @param isFreshman 是否是新用户，true：是新人，false：不是新人
         */
        void onFreshmanChecked(boolean isFreshman);

        void onFreshmanCheckFailed();

        void onFreshmanSkipped(boolean isFreshman);
    }
}
