package com.evernote.note.composer.richtext.Views;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved state of one rich-text view group: its type name, whether it had focus, and its
 * timestamp id. Subclasses write these three first, in this order, then their own fields.
 */
public abstract class RVGSavedInstance implements Parcelable {

    public String type;
    public boolean focused;
    public long timestamp;

    public RVGSavedInstance(long timestamp, boolean focused) {
        this.timestamp = timestamp;
        this.focused = focused;
    }

    protected RVGSavedInstance(Parcel in) {
        type = in.readString();
        focused = in.readInt() == 1;
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(focused ? 1 : 0);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
