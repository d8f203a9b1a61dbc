/*
 * Stores a user identity with an embedded contact as a Room row and parcels it field by field.
 * Each nullable field is written as an int flag, 1 for present or 0 for absent, followed by the
 * value only when present; IdentityCreator reads the flag first and only then the value, so both
 * sides must keep the same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evernote.android.room.embedded.Contact

@Entity(tableName = "identities")
data class Identity(
    @PrimaryKey
    @ColumnInfo(name = "identity_id")
    val id: Int,
    @Embedded
    val contact: Contact?,
    @ColumnInfo(name = "user_id")
    val userId: Int?,
    @ColumnInfo(name = "deactivated")
    val isDeactivated: Boolean,
    @ColumnInfo(name = "same_business")
    val isSameBusiness: Boolean,
    @ColumnInfo(name = "blocked_timestamp")
    val blockedTimestamp: Long?,
    @ColumnInfo(name = "event_id")
    val eventId: Int?,
    @ColumnInfo(name = "blocked")
    val isBlocked: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        if (contact != null) {
            writeInt(1)
            // Contact writes itself into the same parcel, and Contact.CREATOR must consume exactly
            // what it wrote or every later field is misread.
            contact.writeToParcel(this, 0)
        } else writeInt(0)
        if (userId != null) {
            writeInt(1)
            writeInt(userId)
        } else writeInt(0)
        writeInt(if (isDeactivated) 1 else 0)
        writeInt(if (isSameBusiness) 1 else 0)
        if (blockedTimestamp != null) {
            writeInt(1)
            writeLong(blockedTimestamp)
        } else writeInt(0)
        if (eventId != null) {
            writeInt(1)
            writeInt(eventId)
        } else writeInt(0)
        writeInt(if (isBlocked) 1 else 0)
    }

    class IdentityCreator : Parcelable.Creator<Identity> {
        override fun createFromParcel(source: Parcel) = with(source) {
            // Kotlin evaluates arguments left to right, so each flag read is directly followed by
            // its value read; for example userId 42 is parcelled as 1, 42 and read back as 42,
            // while null is a lone 0 that yields null.
            Identity(
                readInt(),
                if (readInt() != 0) Contact.CREATOR.createFromParcel(this) as Contact
                else null,
                if (readInt() != 0) readInt()
                else null,
                readInt() != 0,
                readInt() != 0,
                if (readInt() != 0) readLong()
                else null,
                if (readInt() != 0) readInt()
                else null,
                readInt() != 0
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<Identity?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Identity> = IdentityCreator()
    }
}
