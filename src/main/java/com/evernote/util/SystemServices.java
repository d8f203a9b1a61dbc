/*
 * Each method casts the result of Context.getSystemService for one service constant to that
 * service's manager type, so callers avoid repeating the lookup and the cast. The input-method
 * service is also wrapped in KeyboardUtils.InputMethodBridge.
 */
package com.evernote.util;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Typed accessors for the system services obtained from a context.
 */
public final class SystemServices {

    /**
     * TargetApi only silences lint warnings for API 21; it does not check the version the app runs
     * on.
     */
    @TargetApi(21)
    public static AppWidgetManager getAppWidgetManager(Context context) {
        return (AppWidgetManager) context.getSystemService(Context.APPWIDGET_SERVICE);
    }

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static ClipboardManager getClipboardManager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        // Unlike the other lookups, this one goes through the application context, so the returned
        // manager is not tied to the passed context, such as an activity.
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static KeyboardUtils.InputMethodBridge getInputMethodManagerWrapper(Context context) {
        // A new bridge object is created on each call.
        return new KeyboardUtils.InputMethodBridge((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        // The inflater comes from the passed context, so an activity context gives views inflated
        // with that activity's theme.
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
