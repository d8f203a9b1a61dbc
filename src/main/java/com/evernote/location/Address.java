/*
 * Holds an immutable city, state and country triple for a place and moves it between Android
 * storage forms: a Parcel, a database Cursor row and ContentValues. Instances come from the
 * constructor, a cursor row, a parcel, or reverseGeocode, which asks the platform Geocoder for one
 * match and maps it to the three fields.
 */
package com.evernote.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.util.List;

import query.Converter;

public final class Address implements Parcelable {

    /**
     * All three fields are null, so hasLocation returns false; reverseGeocode returns this shared
     * instance when it finds nothing.
     */
    public static final Address EMPTY = new Address(null, null, null);

    public final String city;
    public final String state;
    public final String country;

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {

        @Override
        public Address createFromParcel(Parcel parcel)
        {
            // Reads in the same city, state, country order that writeToParcel writes; changing one
            // side alone shifts every field.
            return new Address(parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public Address[] newArray(int size)
        {
            return new Address[size];
        }
    };

    public static final Converter<Address> CURSOR_CONVERTER = new Converter<Address>() {
        @Nullable
        @Override
        public Address convert(@NonNull Cursor c) {
            // Expects the query to select city, state and country as columns 0, 1 and 2, in that
            // order.
            return new Address(c.getString(0), c.getString(1), c.getString(2));
        }
    };

    /**
     * Each value is trimmed, so " Paris " is stored as "Paris"; null stays null.
     */
    public Address(String city, String state, String country) {
        this.city = city != null ? city.trim() : null;
        this.state = state != null ? state.trim() : null;
        this.country = country != null ? country.trim() : null;
    }

    /**
     * The Geocoder lookup can block on I/O, so this belongs on a background thread; an IOException
     * from the lookup reaches the caller.
     */
    @NonNull
    @WorkerThread
    public static Address reverseGeocode(Context ctx, double latitude, double longitude) throws IOException {
        List<android.location.Address> addresses = null;
        // Without a Geocoder on the device the list stays null and the method returns EMPTY.
        if (Geocoder.isPresent()) {
            Geocoder geocoder = new Geocoder(ctx);
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        }
        if (addresses == null || addresses.isEmpty()) {
            return EMPTY;
        }
        // At most one match is requested; its locality, admin area and country name become city,
        // state and country.
        android.location.Address address = addresses.get(0);
        return new Address(address.getLocality(),
                address.getAdminArea(),
                address.getCountryName());
    }

    public void writeToValues(ContentValues values, boolean forFTSTable) {
        values.put("city", city);
        values.put("state", state);
        values.put("country", country);
    }

    public boolean hasLocation() {
        return (city != null || state != null || country != null);
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("Address{");
        sb.append("city=").append(city);
        sb.append(", state=").append(state);
        sb.append(", country=").append(country);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(city);
        parcel.writeString(state);
        parcel.writeString(country);
    }
}
