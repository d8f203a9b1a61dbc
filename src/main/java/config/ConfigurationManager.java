package config;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;

import java.util.Map;

/**
 * The settings that the service hands the app from its configuration center (entrance and popup
 * switches, paywall discounts, privacy rules, links), kept in the app's "remote_config"
 * preferences; a setting that is not there reads as the caller's default.
 */
public final class ConfigurationManager {

    private static final String PREFERENCES = "remote_config";

    private static volatile ConfigurationManager instance;

    private final SharedPreferences preferences;

    /** The changes gathered while tracking, or null when each change is written at once. */
    private SharedPreferences.Editor batch;

    private ConfigurationManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ConfigurationManager getInstance() {
        if (instance == null) {
            synchronized (ConfigurationManager.class) {
                if (instance == null) {
                    instance = new ConfigurationManager(Evernote.getAppContext());
                }
            }
        }
        return instance;
    }

    public String getConfig(String key, String defaultValue) {
        Object value = preferences.getAll().get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    /** A switch: true for a stored true, or for the text "true" or "1". */
    public boolean getConfig(String key, boolean defaultValue) {
        Object value = preferences.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            return defaultValue;
        }
        String text = String.valueOf(value).trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    public int getConfig(String key, int defaultValue) {
        Object value = preferences.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String get(String key, String defaultValue) {
        return getConfig(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        return getConfig(key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        return getConfig(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return getConfig(key, defaultValue);
    }

    /** The setting in the type of the default: a switch, a number or a text. */
    public Object getValue(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return getConfig(key, (boolean) (Boolean) defaultValue);
        }
        if (defaultValue instanceof Integer) {
            return getConfig(key, (int) (Integer) defaultValue);
        }
        Object value = preferences.getAll().get(key);
        return value == null ? defaultValue : value;
    }

    /** Drops the settings of a group: the key itself and the keys under it. */
    public synchronized void clearConfig(String group) {
        SharedPreferences.Editor editor = batch != null ? batch : preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().equals(group) || entry.getKey().startsWith(group + ".")) {
                editor.remove(entry.getKey());
            }
        }
        if (batch == null) {
            editor.apply();
        }
    }

    /** From here on, changes are gathered and written together at {@link #stopTracking()}. */
    public synchronized void startTracking() {
        if (batch == null) {
            batch = preferences.edit();
        }
    }

    /** Writes the changes gathered since {@link #startTracking()}. */
    public synchronized void stopTracking() {
        if (batch != null) {
            batch.apply();
            batch = null;
        }
    }

    /** Writes the gathered and pending changes to disk now (the app goes to the background). */
    public synchronized void flush() {
        (batch != null ? batch : preferences.edit()).commit();
    }
}
