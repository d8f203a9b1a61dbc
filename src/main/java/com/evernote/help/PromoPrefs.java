/*
 * Records, in the app's shared preferences, the wall-clock time in milliseconds at which a promo
 * event happened, keyed by a caller-supplied id that promoKey can build with a fixed prefix.
 */
package com.evernote.help;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.AppPreferences;

/**
 * Stores timestamps of promo events.
 */
public class PromoPrefs {
    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs(Context context) {
        // Double-checked lazy initialisation fetches the preferences once under the class lock;
        // later calls reuse them and ignore the context passed in.
        if (prefs == null) {
            synchronized (PromoPrefs.class) {
                if (prefs == null) {
                    prefs = AppPreferences.getAppPreferences(context);
                }
            }
        }
        return prefs;
    }

    public static void recordTimestamp(Context context, String id) {
        getPrefs(context).edit().putLong(id, System.currentTimeMillis()).apply();
    }

    public static String promoKey(String name) {
        return "fd_promo_" + name;
    }
}
