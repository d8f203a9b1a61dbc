/*
 * Represents a latitude/longitude fix with an optional altitude, or the UNSET marker for no fix,
 * and converts it to a Parcel, to ContentValues and to a degrees-minutes-seconds string. A set
 * flag and a hasAltitude flag decide which doubles mean anything; unused ones hold NaN. The public
 * constructors always produce a set position, fromLocation maps a platform Location, and the
 * getters throw when the position is unset.
 */
package com.evernote.location;

import android.content.ContentValues;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public final class Position implements Parcelable {

    /**
     * NaN fills the unused values; because equals compares with Double.compare, NaN matches NaN,
     * so two unset positions are equal.
     */
    public static final Position UNSET =
            new Position(false, Double.NaN, Double.NaN, false, Double.NaN);

    private final boolean set;
    private final double latitude;
    private final double longitude;
    private final boolean hasAltitude;
    private final double altitude;

    public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {

        @Override
        public Position createFromParcel(Parcel parcel)
        {
            // Parcel layout: one byte for set, then latitude and longitude, then one byte for
            // hasAltitude and the altitude only when present, as writeToParcel writes it.
            final boolean set = (1 == parcel.readByte());
            if (!set) {
                // An unset parcel yields the shared UNSET instance.
                return Position.UNSET;
            } else {
                final double latitude = parcel.readDouble();
                final double longitude = parcel.readDouble();
                final boolean hasAltitude = (1 == parcel.readByte());
                return hasAltitude
                        ? new Position(latitude, longitude, parcel.readDouble())
                        : new Position(latitude, longitude);
            }
        }

        @Override
        public Position[] newArray(int size)
        {
            return new Position[size];
        }
    };

    public Position(double latitude, double longitude) {
        this(latitude, longitude, null);
    }

    /**
     * A null or zero altitude counts as no altitude and is stored as NaN, so an altitude of
     * exactly 0 metres is dropped.
     */
    public Position(double latitude, double longitude, @Nullable Double altitude) {
        this(
                true,
                latitude,
                longitude,
                altitude != null && altitude != 0,
                (altitude != null && altitude != 0) ? altitude : Double.NaN);
    }

    private Position(
            boolean set,
            double latitude,
            double longitude,
            boolean hasAltitude,
            double altitude) {
        this.set = set;
        this.latitude = latitude;
        this.longitude = longitude;
        // Keeps the rule that an altitude exists only on a set position.
        if (!set && hasAltitude)
            throw new IllegalArgumentException("Cannot set only altitude");
        this.hasAltitude = hasAltitude;
        this.altitude = altitude;
    }

    private void checkSet() {
        if (!set)
            throw new IllegalStateException("You should not query for values of unset position");
    }

    public boolean isSet() {
        return set;
    }

    /**
     * A null location gives UNSET; an altitude is passed only when the Location reports one.
     */
    public static Position fromLocation(@Nullable Location location) {
        return location == null ? UNSET :
                new Position(location.getLatitude(), location.getLongitude(),
                        location.hasAltitude() ? location.getAltitude() : null);
    }

    /**
     * Converts decimal degrees to degrees, minutes and seconds: the sign picks the letter and the
     * absolute value gives the digits. Example: latitude 40.7128 gives 'N' and 40 degrees; 0.7128
     * * 60 = 42.768, so 42 minutes; 0.768 * 60 = 46.08 seconds, giving 40°42'46.1"N.
     */
    private String formatCoordinate(double latlng, boolean latFlag) {
        char nors = latFlag ? (latlng > 0 ? 'N' : 'S') : (latlng > 0 ? 'E' : 'W');
        latlng = Math.abs(latlng);
        int degree = (int)Math.floor(latlng);
        latlng = (latlng - degree) * 60;
        int minute = (int)Math.floor(latlng);
        latlng = (latlng - minute) * 60;
        return "" + degree + "\u00b0" + String.format("%02d'", minute) + String.format("%04.1f\"", latlng) + nors;
    }

    public double getLatitude() {
        checkSet();
        return latitude;
    }

    public double getLongitude() {
        checkSet();
        return longitude;
    }

    public void writeToValues(ContentValues values, boolean forFTSTable) {
        // Latitude and longitude are written as null when unset and altitude as null when absent,
        // so stored rows never carry NaN.
        values.put("latitude", set ? latitude : null);
        values.put("longitude", set ? longitude : null);
        values.put("altitude", hasAltitude ? altitude : null);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Position position = (Position) o;

        if (set != position.set) return false;
        if (Double.compare(position.latitude, latitude) != 0) return false;
        if (Double.compare(position.longitude, longitude) != 0) return false;
        if (hasAltitude != position.hasAltitude) return false;
        if (Double.compare(position.altitude, altitude) != 0) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same five fields that equals compares, using the raw bits of each double, so
        // equal positions hash alike.
        int result;
        long temp;
        result = (set ? 1 : 0);
        temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (hasAltitude ? 1 : 0);
        temp = Double.doubleToLongBits(altitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Shows UNSET for an unset position; otherwise it shows both coordinates and, if present,
        // the altitude to one decimal with an "m" suffix.
        return "Position{" +
                (set ? (formatCoordinate(latitude, true) + " " +
                        formatCoordinate(longitude, false) +
                        (hasAltitude ? String.format(" %.1fm", altitude) : "")) : "UNSET") +
                '}';
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Flags are written as 0 or 1 bytes; the reader treats only 1 as true.
        parcel.writeByte((byte)(set ? 1 : 0));
        if (set) {
            parcel.writeDouble(latitude);
            parcel.writeDouble(longitude);
            parcel.writeByte((byte)(hasAltitude ? 1 : 0));
            if (hasAltitude) {
                parcel.writeDouble(altitude);
            }
        }
    }
}
