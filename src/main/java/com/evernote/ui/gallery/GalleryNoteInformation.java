/*
 * A parcelable record of one gallery note: its guid, whether it is selected, and its thumbnail
 * path. writeToParcel and the parcel constructor must keep the same field order, because the
 * parcel has no field names.
 */
package com.evernote.ui.gallery;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryNoteInformation implements Parcelable {
    /**
     * Android uses this creator to rebuild instances and arrays from a parcel, for example when
     * they are passed in an intent or a saved state.
     */
    public static final Parcelable.Creator<GalleryNoteInformation> CREATOR = new Parcelable.Creator<GalleryNoteInformation>() {

        @Override
        public GalleryNoteInformation createFromParcel(Parcel parcel) {
            return new GalleryNoteInformation(parcel);
        }

        @Override
        public GalleryNoteInformation[] newArray(int i) {
            return new GalleryNoteInformation[i];
        }
    };
    public final boolean isSelected;
    public final String noteGuid;
    public String thumbnailPath;

    protected GalleryNoteInformation(Parcel parcel) {
        this.noteGuid = parcel.readString();
        // The flag travels as an int, written as 1 or 0. Any positive value reads back as true.
        this.isSelected = parcel.readInt() > 0;
        this.thumbnailPath = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.noteGuid);
        parcel.writeInt(this.isSelected ? 1 : 0);
        parcel.writeString(this.thumbnailPath);
    }
}
