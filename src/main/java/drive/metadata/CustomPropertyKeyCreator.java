/*
 * Rebuilds a CustomPropertyKey from a safe-parcel Parcel. Field 2 is read as the key string and
 * field 3 as the int value, and any other field is skipped.
 */
package drive.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CustomPropertyKeyCreator implements Parcelable.Creator {
    public Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String key = null;
        int value = 0;
        // Reads field headers until the object's end position. A field that never appears keeps
        // its default of null or 0.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of a field header hold the field id
            int fieldId = 0xffff & header;
            if (fieldId != 2) {
                if (fieldId != 3) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    value = SafeParcelReader.readInt(parcel, header);
                }
            } else {
                key = SafeParcelReader.createString(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the object's recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CustomPropertyKey(key, value);
    }

    public Object[] newArray(int size) {
        return new CustomPropertyKey[size];
    }
}
