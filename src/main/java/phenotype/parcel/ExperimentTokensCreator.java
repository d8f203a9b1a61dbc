/*
 * Rebuilds an ExperimentTokens from a safe-parcel by walking field headers until the end position
 * returned by the header check. Field 2 is a string, 3 a byte array, 8 an int array, and 4, 5, 6,
 * 7 and 9 are each an array of byte arrays; any other number is skipped. The constructor takes the
 * values in an order that differs from the field numbers: the int array from field 8 comes before
 * the array from field 9.
 */
package phenotype.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.phenotype.ExperimentTokens;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ExperimentTokensCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.validateObjectHeader(parcel);
        int[] ints = null;
        byte[] bytes = null;
        byte[][] firstArrays = null;
        byte[][] secondArrays = null;
        byte[][] thirdArrays = null;
        byte[][] fourthArrays = null;
        byte[][] fifthArrays = null;
        String text = null;
        // A repeated field number overwrites the earlier value, so the last occurrence wins;
        // absent fields stay null.
        while (parcel.dataPosition() < validate) {
            int header = parcel.readInt();
            switch (0xffff & header) {
                case 2:
                    text = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    bytes = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 4:
                    firstArrays = SafeParcelReader.createByteArrayArray(parcel, header);
                    break;
                case 5:
                    secondArrays = SafeParcelReader.createByteArrayArray(parcel, header);
                    break;
                case 6:
                    thirdArrays = SafeParcelReader.createByteArrayArray(parcel, header);
                    break;
                case 7:
                    fourthArrays = SafeParcelReader.createByteArrayArray(parcel, header);
                    break;
                case 8:
                    ints = SafeParcelReader.createIntArray(parcel, header);
                    break;
                case 9:
                    fifthArrays = SafeParcelReader.createByteArrayArray(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the reads did not stop exactly at the object's end, which catches a malformed
        // or misaligned parcel.
        SafeParcelReader.ensureAtEnd(parcel, validate);
        return new ExperimentTokens(text, bytes, firstArrays, secondArrays, thirdArrays, fourthArrays, ints, fifthArrays);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ExperimentTokens[size];
    }
}
