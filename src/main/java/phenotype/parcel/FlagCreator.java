/*
 * Rebuilds a zzi from a safe-parcel, reading two strings, a long, a boolean, a double, a byte
 * array and two ints by field number. Unknown field numbers are skipped. When a field is absent,
 * primitives default to 0, false or 0.0 and references to null.
 */
package phenotype.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.phenotype.zzi;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FlagCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.validateObjectHeader(parcel);
        String firstString = null;
        String secondString = null;
        byte[] bytes = null;
        long longValue = 0;
        boolean booleanValue = false;
        double doubleValue = 0.0d;
        int firstInt = 0;
        int secondInt = 0;
        while (parcel.dataPosition() < validate) {
            int header = parcel.readInt();
            // Masking keeps the low 16 bits as the field number. For example, a header whose low
            // half is 5 goes to readDouble, while an unlisted number such as 10 is skipped using
            // the header.
            switch (0xffff & header) {
                case 2:
                    firstString = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    longValue = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    booleanValue = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    doubleValue = SafeParcelReader.readDouble(parcel, header);
                    break;
                case 6:
                    secondString = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    bytes = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 8:
                    firstInt = SafeParcelReader.readInt(parcel, header);
                    break;
                case 9:
                    secondInt = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validate);
        // The constructor arguments follow field numbers 2 through 9 in order, so a new field must
        // be added to both the switch and this call.
        return new zzi(firstString, longValue, booleanValue, doubleValue, secondString, bytes, firstInt, secondInt);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzi[size];
    }
}
