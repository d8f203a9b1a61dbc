package location;

/** Limits for the device locations that a new note takes. */
public final class LocationConstants {

    /** A last known location older than this (ms) is too stale to stamp on a new note. */
    public static final long MAX_LOCATION_AGE = 2 * 60 * 1000L;

    private LocationConstants() {
    }
}
