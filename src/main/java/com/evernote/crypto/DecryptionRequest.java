/*
 * Carries the three strings of a decryption job (cipher text, key id and salt) across Android
 * Parcels. writeToParcel writes them in field order and CREATOR reads them back in that same
 * order, so the two must change together.
 */
package com.evernote.crypto;

import android.os.Parcel;
import android.os.Parcelable;

public class DecryptionRequest implements Parcelable {

    public static final Creator<DecryptionRequest> CREATOR = new Creator() {
        @Override
        public DecryptionRequest createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so the three reads fill cipherText, keyId
            // and salt in that order.
            return new DecryptionRequest(parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public DecryptionRequest[] newArray(int size) {
            return new DecryptionRequest[size];
        }
    };
    public final String cipherText;
    public final String keyId;
    public final String salt;

    public DecryptionRequest(String cipherText, String keyId, String salt) {
        this.cipherText = cipherText;
        this.keyId = keyId;
        this.salt = salt;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.cipherText);
        parcel.writeString(this.keyId);
        parcel.writeString(this.salt);
    }
}
