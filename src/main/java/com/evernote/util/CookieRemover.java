/*
 * Clears the WebView cookie store when run: it asks for session cookies to be removed, then all
 * cookies, and then flushes the store to persistent storage. Both removals are asynchronous, so
 * either callback may arrive after run() returns. Each callback logs whether cookies were removed.
 * When showToast is set, it also shows that result as a toast.
 */
package com.evernote.util;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import logging.Logger2;

class CookieRemover implements Runnable {
    static final Logger2 LOG = Logger2.forClass(CookieRemover.class);

    final CookieManager cookieManager;
    final boolean showToast;

    CookieRemover(CookieManager cookieManager, boolean showToast) {
        this.cookieManager = cookieManager;
        this.showToast = showToast;
    }

    @Override
    public void run() {
        ValueCallback<Boolean> removeSessionCookiesCallback = new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                // A null callback value is reported as false, so the log and the toast never print
                // null.
                LOG.info("removeAllCookies/onReceiveValue - removeSessionCookies value = "+ (value != null && value), null);
                if (showToast) {
                    ToastUtils.showText("removeSessionCookies callback value removed cookies: " + (value != null && value), Toast.LENGTH_LONG);
                }
            }
        };
        cookieManager.removeSessionCookies(removeSessionCookiesCallback);

        ValueCallback<Boolean> removeAllCookiesCallback = new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                LOG.info("removeAllCookies/onReceiveValue - removeAllCookies value = "+ (value != null && value), null);
                if (showToast) {
                    ToastUtils.showText("removeAllCookies callback value removed cookies: " + (value != null && value), Toast.LENGTH_LONG);
                }
            }
        };
        cookieManager.removeAllCookies(removeAllCookiesCallback);
        // flush is called straight after both removal requests and does not wait for their
        // callbacks.
        cookieManager.flush();
    }
}
