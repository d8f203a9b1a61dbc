/*
 * Immutable width-by-height pair that can be ordered by pixel area, compared by exact dimensions
 * and passed through a Parcel. writeToParcel writes width and then height, and CREATOR reads them
 * back in that same order.
 */
package com.evernote.android.bitmap;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Comparator;

public final class BitmapSize implements Comparable, Parcelable {
    public static final Parcelable.Creator<BitmapSize> CREATOR = new Parcelable.Creator<BitmapSize>() {
        public BitmapSize createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readInt becomes the width,
            // which matches the order writeToParcel used.
            return new BitmapSize(source.readInt(), source.readInt());
        }

        public BitmapSize[] newArray(int size) {
            return new BitmapSize[size];
        }
    };
    private final int height;
    private final int width;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public int describeContents() {
        return 0;
    }

    public int hashCode() {
        // Width is rotated by 16 bits before the XOR with height, so swapped sizes hash
        // differently: 1x2 gives 0x10000 ^ 2 = 0x10002, but 2x1 gives 0x20001.
        return this.height ^ ((this.width << 16) | (this.width >>> 16));
    }

    /**
     * Ordering uses area only, so 100x200 and 200x100 compare as 0 even though equals treats them
     * as different.
     */
    public int compareTo(@NonNull Object o) {
        return COMPARATOR.compare(this, (BitmapSize) o);
    }

    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BitmapSize)) {
            return false;
        }
        BitmapSize bs = (BitmapSize) obj;
        if (this.width == bs.width && this.height == bs.height) {
            equal = true;
        }
        return equal;
    }

    public String toString() {
        return this.width + "x" + this.height;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public static final Comparator<BitmapSize> COMPARATOR = new Comparator<BitmapSize>() {
        public int compare(BitmapSize lhs, BitmapSize rhs) {
            // The products are computed in long because 50000x50000 = 2,500,000,000 overflows int.
            // signum turns the difference into -1, 0 or 1.
            return Long.signum(((long) lhs.getWidth()) * ((long) lhs.getHeight()) - ((long) rhs.getWidth()) * ((long) rhs.getHeight()));
        }
    };
}
