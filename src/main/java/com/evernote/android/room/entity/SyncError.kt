/*
 * Records one sync failure per guid and linked notebook guid pair as a Room row, and copies it
 * through an Android Parcel. writeToParcel and CREATOR.createFromParcel must keep one field order
 * and one encoding, since a Parcel holds no field names. The enum travels as its name, each
 * nullable number as a 0 or 1 flag followed by the value only when present, and the Boolean as an
 * Int.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import app.sharing.model.ResourceKind

/**
 * Rows are unique on the pair, so one guid can hold a separate row for each linked notebook guid.
 */
@Entity(tableName = "sync_errors", primaryKeys = ["guid", "linked_notebook_guid"])
@TypeConverters(RoomTypeConverters::class)
data class SyncError(
    val guid: String,
    @ColumnInfo(name = "linked_notebook_guid") val linkedNotebookGuid: String,
    val type: ResourceKind,
    @ColumnInfo(name = "date") val lastSyncAttemptTimestamp: Long,
    @ColumnInfo(name = "count") val attemptsCount: Int,
    val error: String?,
    val usn: Int?,
    @ColumnInfo(name = "time") val updatedAtTimestamp: Long?,
    @ColumnInfo(name = "content_hash") val contentHash: String?,
    @ColumnInfo(name = "title_hash") val titleHash: String?,
    @ColumnInfo(name = "recoverable_err") val isErrorRecoverable: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(linkedNotebookGuid)
        // Sent by name, so valueOf on read throws if ResourceKind has no constant with that name.
        parcel.writeString(type.name)
        parcel.writeLong(lastSyncAttemptTimestamp)
        parcel.writeInt(attemptsCount)
        parcel.writeString(error)
        // For example usn 42 writes 1 then 42, while null writes only 0, and the reader reads the
        // Int value only after a nonzero flag.
        usn?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        updatedAtTimestamp?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(contentHash)
        parcel.writeString(titleHash)
        parcel.writeInt(if (isErrorRecoverable) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SyncError> {
            override fun createFromParcel(parcel: Parcel): SyncError = SyncError(
                guid = parcel.readString()!!,
                linkedNotebookGuid = parcel.readString()!!,
                type = ResourceKind.valueOf(parcel.readString()!!),
                lastSyncAttemptTimestamp = parcel.readLong(),
                attemptsCount = parcel.readInt(),
                error = parcel.readString(),
                usn = if (parcel.readInt() != 0) parcel.readInt() else null,
                updatedAtTimestamp = if (parcel.readInt() != 0) parcel.readLong() else null,
                contentHash = parcel.readString(),
                titleHash = parcel.readString(),
                isErrorRecoverable = parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<SyncError?> = arrayOfNulls(size)
        }
    }
}
