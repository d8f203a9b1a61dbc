/*
 * Holds a remote notebook as a Room row indexed by notebook guid, and parcels it as nine fields in
 * a fixed order. writeToParcel and DuplicateRemoteNotebookCreator mirror each other field by
 * field, so adding or moving a property means changing both in step.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import app.model.NotebookRestrictions
import app.sharing.model.LinkedNotebookType

/**
 * The index on notebook_guid lets lookups by that column avoid a full table scan.
 */
@Entity(
    tableName = "duplicate_remote_notebooks",
    indices = [Index("notebook_guid")]
)
@TypeConverters(RoomTypeConverters::class)
data class DuplicateRemoteNotebook(
    @PrimaryKey
    val guid: String,
    val usn: Int,
    @ColumnInfo(name = "share_name")
    val name: String?,
    @ColumnInfo(name = "share_key")
    val globalId: String?,
    @ColumnInfo(name = "stack")
    val stackName: String?,
    @ColumnInfo(name = "notebook_guid")
    val notebookGuid: String,
    @ColumnInfo(name = "permissions")
    val restrictions: NotebookRestrictions,
    @ColumnInfo(name = "remote_source")
    val remoteSource: LinkedNotebookType,
    @ColumnInfo(name = "notebook_usn")
    val notebookUsn: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(guid)
        writeInt(usn)
        writeString(name)
        writeString(globalId)
        writeString(stackName)
        writeString(notebookGuid)
        // Uses Java serialization, so NotebookRestrictions must be Serializable; the creator casts
        // the result back and fails with ClassCastException on any other type.
        writeSerializable(restrictions)
        writeString(remoteSource.name)
        writeInt(notebookUsn)

    }

    class DuplicateRemoteNotebookCreator : Parcelable.Creator<DuplicateRemoteNotebook> {
        override fun createFromParcel(source: Parcel) = with(source) {
            // Argument order matches writeToParcel; guid and notebookGuid are asserted non-null,
            // the three strings before notebookGuid may be null, and remoteSource is rebuilt with
            // LinkedNotebookType.valueOf.
            DuplicateRemoteNotebook(
                readString()!!,
                readInt(),
                readString(),
                readString(),
                readString(),
                readString()!!,
                readSerializable() as NotebookRestrictions,
                LinkedNotebookType.valueOf(readString()!!),
                readInt()
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<DuplicateRemoteNotebook?>(size)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DuplicateRemoteNotebook> = DuplicateRemoteNotebookCreator()
    }
}
