/*
 * Stores one row per note and recipient identity in shared_notes. Each row records the sharing
 * user and the SharePrivilege granted. The row can also travel between Android components as a
 * Parcel. writeToParcel and createFromParcel must agree on field order, because Parcel values
 * carry no names.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import app.account.SharePrivilege

/**
 * The composite key allows one privilege row per recipient per note. The separate
 * recipient_identity index serves lookups by recipient alone, which the key, led by note_guid,
 * does not cover.
 */
@Entity(
    tableName = "shared_notes",
    primaryKeys = ["note_guid", "recipient_identity"],
    indices = [Index("recipient_identity", name = "index_shared_notes_recipient_identity_id")]
)
@TypeConverters(RoomTypeConverters::class)
data class SharedNote(
    @ColumnInfo(name = "note_guid") val noteGuid: String,
    @ColumnInfo(name = "user_id") val sharerUserId: Int,
    @ColumnInfo(name = "recipient_identity") val recipientIdentityId: Int,
    val privilege: SharePrivilege
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(noteGuid)
        writeInt(sharerUserId)
        writeInt(recipientIdentityId)
        // The privilege is written by its enum name. valueOf on read throws
        // IllegalArgumentException for a name that SharePrivilege does not contain.
        writeString(privilege.name)
    }

    companion object {
        @JvmField
        val CREATOR = SharedNoteParcelCreator()
    }

    class SharedNoteParcelCreator : Parcelable.Creator<SharedNote> {

        override fun createFromParcel(`in`: Parcel) = `in`.run {
            SharedNote(
                readString(),
                readInt(),
                readInt(),
                SharePrivilege.valueOf(readString())
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<SharedNote>(size)
    }
}
