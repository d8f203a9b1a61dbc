package com.evernote.eninkcontrol.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

/**
 * Settings of the ink control, one instance per process. The user settings live in the
 * "ENInkControl_prefs" preferences that ConfigActivity edits; the touch distances are in view
 * pixels, taken from the display.
 */
public class ConfigStore {
    private static ConfigStore instance;

    private final SharedPreferences preferences;

    public int shapesReco;
    public int pageScroll;
    public boolean rated;
    public boolean lockToPortrait;
    public boolean createIosSizedNotebooks;
    /** Strokes whose bounds fit in this size, in pixels, are taken as taps. */
    public int smallStrokeSize;
    public int lastPenColor;
    public int lastPenStyle;

    /** 1 scrolls the pages vertically, 2 horizontally. */
    public int defaultScrollMode = 1;
    public float touchSlop;
    public float hitRadius;
    public float snapRadius;
    public int touchRadius;

    private ConfigStore(Context context) {
        preferences = context.getSharedPreferences("ENInkControl_prefs", Context.MODE_PRIVATE);
        shapesReco = listValue("ShapesReco");
        pageScroll = listValue("PageScroll");
        rated = preferences.getBoolean("Rated", false);
        lockToPortrait = preferences.getBoolean("LockToPortrait", false);
        createIosSizedNotebooks = preferences.getBoolean("CreateIosSizedNotebooks", false);
        smallStrokeSize = preferences.getInt("SmallStrokeSize", 3);
        lastPenColor = preferences.getInt("LastPenColor", 0xFF222222);
        lastPenStyle = preferences.getInt("LastPenStyle", 0);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        hitRadius = 12 * metrics.density;
        snapRadius = 16 * metrics.density;
        touchRadius = (int) (24 * metrics.density);
    }

    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context.getApplicationContext());
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** List settings are stored as strings; "1" and "2" stand for themselves, anything else for 0. */
    private int listValue(String key) {
        String value = preferences.getString(key, "0").trim();
        return "1".equals(value) ? 1 : "2".equals(value) ? 2 : 0;
    }

    public void save() {
        preferences.edit()
                .putString("ShapesReco", Integer.toString(shapesReco))
                .putString("PageScroll", Integer.toString(pageScroll))
                .putBoolean("Rated", rated)
                .putBoolean("LockToPortrait", lockToPortrait)
                .putBoolean("CreateIosSizedNotebooks", createIosSizedNotebooks)
                .putInt("SmallStrokeSize", smallStrokeSize)
                .putInt("LastPenColor", lastPenColor)
                .putInt("LastPenStyle", lastPenStyle)
                .apply();
    }
}
