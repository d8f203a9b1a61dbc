// Stand-in for Google Tag Manager (play-services-tagmanager is not served): the values of a loaded container.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {
    private final String containerId;
    private final JSONObject values;
    private final boolean isDefault;
    private final long lastRefreshTime;

    Container(String containerId, JSONObject values, boolean isDefault) {
        this.containerId = containerId;
        this.values = values;
        this.isDefault = isDefault;
        this.lastRefreshTime = System.currentTimeMillis();
    }

    public String getContainerId() {
        return containerId;
    }

    /** Whether the values are the app's bundled default rather than fetched ones. */
    public boolean isDefault() {
        return isDefault;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    /** The value of a key, or "" as GTM answers for a missing one. */
    public String getString(String key) {
        return values.optString(key, "");
    }

    public long getLong(String key) {
        return values.optLong(key, 0L);
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key, false);
    }

    public double getDouble(String key) {
        return values.optDouble(key, 0d);
    }
}
