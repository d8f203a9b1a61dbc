/*
 * Holds one user's profile in user_profile, keyed by userId, and copies it through an Android
 * Parcel. The Uri column depends on RoomTypeConverters for storage but travels in the Parcel as a
 * nested Parcelable. Nullable timestamps carry a 0 or 1 presence flag ahead of the Long, so
 * writeToParcel and createFromParcel must keep the same order.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters

@Entity(tableName = "user_profile")
@TypeConverters(RoomTypeConverters::class)
data class UserProfile(
    @PrimaryKey @ColumnInfo(name = "user_id") val userId: Int,
    val name: String?,
    val email: String?,
    val username: String?,
    @ColumnInfo(name = "time_joined") val joinedAtTimestamp: Long?,
    @ColumnInfo(name = "photo_last_updated") val photoLastUpdatedAtTimestamp: Long?,
    @ColumnInfo(name = "photo_url") val photoUri: Uri?,
    @ColumnInfo(name = "same_business") val isSameBusiness: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(userId)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(username)
        // For example null writes only 0, while 1500 writes 1 then the Long 1500, so the reader
        // takes a Long only after a nonzero flag.
        joinedAtTimestamp?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        photoLastUpdatedAtTimestamp?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        // A null Uri is written as a null marker that readParcelable turns back into null; the
        // class loader given on read resolves the Uri class.
        parcel.writeParcelable(photoUri, flags)
        parcel.writeInt(if (isSameBusiness) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserProfile> {
            override fun createFromParcel(parcel: Parcel): UserProfile = UserProfile(
                userId = parcel.readInt(),
                name = parcel.readString(),
                email = parcel.readString(),
                username = parcel.readString(),
                joinedAtTimestamp = if (parcel.readInt() != 0) parcel.readLong() else null,
                photoLastUpdatedAtTimestamp = if (parcel.readInt() != 0) parcel.readLong() else null,
                photoUri = parcel.readParcelable<Uri?>(UserProfile::class.java.classLoader),
                isSameBusiness = parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<UserProfile?> = arrayOfNulls(size)
        }
    }
}
