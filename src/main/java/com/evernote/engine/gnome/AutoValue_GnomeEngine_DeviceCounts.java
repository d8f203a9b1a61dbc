/*
 * Holds GnomeEngine.DeviceCounts as two fixed ints, set by the package-private constructor and
 * read through the accessors. equals and hashCode both use only these two ints, so equal objects
 * always hash alike.
 */
package com.evernote.engine.gnome;

/**
 * The value class of GnomeEngine.DeviceCounts, in the form AutoValue generates.
 */
final class AutoValue_GnomeEngine_DeviceCounts extends GnomeEngine.DeviceCounts {

    private final int currentDevicesUsed;
    private final int advertisedDeviceLimit;

    AutoValue_GnomeEngine_DeviceCounts(int currentDevicesUsed, int advertisedDeviceLimit) {
        this.currentDevicesUsed = currentDevicesUsed;
        this.advertisedDeviceLimit = advertisedDeviceLimit;
    }

    @Override
    public int currentDevicesUsed() {
        return currentDevicesUsed;
    }

    @Override
    public int advertisedDeviceLimit() {
        return advertisedDeviceLimit;
    }

    @Override
    public String toString() {
        return "DeviceCounts{currentDevicesUsed=" + currentDevicesUsed + ", advertisedDeviceLimit="
                + advertisedDeviceLimit + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any DeviceCounts subtype compares through its accessors, not only this class.
        if (o instanceof GnomeEngine.DeviceCounts) {
            GnomeEngine.DeviceCounts that = (GnomeEngine.DeviceCounts) o;
            return currentDevicesUsed == that.currentDevicesUsed()
                    && advertisedDeviceLimit == that.advertisedDeviceLimit();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // * binds tighter than ^, so this is ((1000003 ^ used) * 1000003) ^ limit in wrapping int
        // arithmetic. For (0, 0), 1000006000009 wraps to -721379959.
        return (1000003 ^ currentDevicesUsed) * 1000003 ^ advertisedDeviceLimit;
    }
}
