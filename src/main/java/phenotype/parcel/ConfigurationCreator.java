/*
 * Rebuilds a Configuration from a safe-parcel by reading field headers up to the object's end
 * position. It keeps an int, a zzi array built through that type's CREATOR, and a string array,
 * then passes them to the constructor. Fields never written keep their defaults of 0 or null, and
 * unknown field numbers are skipped.
 */
package phenotype.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.phenotype.Configuration;
import com.google.android.gms.phenotype.zzi;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.validateObjectHeader(parcel);
        String[] strings = null;
        zzi[] flags = null;
        int intValue = 0;
        while (parcel.dataPosition() < validate) {
            int header = parcel.readInt();
            // The low 16 bits of the header are the field number, and the full header is passed on
            // so the reader knows how far to read or skip.
            int field = 0xffff & header;
            if (field != 2) {
                if (field != 3) {
                    if (field != 4) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        strings = SafeParcelReader.createStringArray(parcel, header);
                    }
                } else {
                    flags = SafeParcelReader.createTypedArray(parcel, header, zzi.CREATOR);
                }
            } else {
                intValue = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validate);
        return new Configuration(intValue, flags, strings);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Configuration[size];
    }
}
