package com.evernote.util;

import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.Nullable;

import com.evernote.client.Account;

import io.reactivex.Completable;
import logging.Logger2;

/**
 * Keeps the web views' "auth" cookie in step with the account's token, so pages of the service
 * open signed in.
 */
public class AuthCookies {
    private static final Logger2 LOG = Logger2.forClass(AuthCookies.class);

    public AuthCookies() {
    }

    /** Forgets every web cookie, e.g. once the account's token changes or the user signs out. */
    public static void removeAllCookies(String reason, boolean flush) {
        LOG.debug("removeAllCookies: " + reason, null);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        if (flush) {
            cookieManager.flush();
        }
    }

    /** The Cookie header value that signs a request in as the account. */
    public String getAuthCookieHeader(Account account) {
        return "auth=" + account.info().getAuthToken();
    }

    /** Sets the account's auth cookie for url, or for the account's web address when url is null. */
    public Completable updateCookies(String reason, @Nullable String url, Account account) {
        return Completable.fromAction(() -> {
            String target = url != null ? url : account.info().getWebPrefixUrl();
            String token = account.info().getAuthToken();
            LOG.debug("updateCookies: " + reason, null);
            if (TextUtils.isEmpty(target) || TextUtils.isEmpty(token)) {
                return;
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(target, getAuthCookieHeader(account));
            cookieManager.flush();
        });
    }
}
