/*
 * Workspace is one row of the Room table "workspaces" that can also be passed through an Android
 * Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because a Parcel holds no field names. Each nullable number is written as an int flag, 1 for
 * present or 0 for null, and the value follows only when the flag is 1. Enums are stored by
 * constant name, and the two restriction objects are stored as Serializable.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import app.model.NotebookRestrictions
import app.model.WorkspaceJoinPolicy

/**
 * guid is the primary key, so each workspace guid maps to exactly one row; RoomTypeConverters maps
 * the NotebookRestrictions and WorkspaceJoinPolicy columns.
 */
@Entity(tableName = "workspaces")
@TypeConverters(RoomTypeConverters::class)
data class Workspace(
        @PrimaryKey val guid: String,
        @ColumnInfo(name = "contact_id") val contactId: Int?,
        val name: String?,
        @ColumnInfo(name = "backing_notebook_guid") val backingNotebookGuid: String,
        @ColumnInfo(name = "service_created") val serviceCreatedTimestamp: Long?,
        @ColumnInfo(name = "service_updated") val serviceUpdatedTimestamp: Long?,
        @ColumnInfo(name = "user_id") val userId: Int?,
        val usn: Int,
        @ColumnInfo(name = "sharing_update_counter") val sharingUpdateCounter: Int,
        @ColumnInfo(name = "workspace_restrictions") val workspaceRestrictions: NotebookRestrictions,
        @ColumnInfo(name = "notebook_restrictions") val notebookRestrictions: NotebookRestrictions,
        @ColumnInfo(name = "workspace_update_count") val workspaceUpdateCount: Int,
        @ColumnInfo(name = "needs_catch_up") val needsCatchUp: Boolean,
        @ColumnInfo(name = "is_dirty") val isDirty: Boolean,
        @ColumnInfo(name = "description_text") val descriptionText: String?,
        @ColumnInfo(name = "workspace_type") val workspaceType: WorkspaceJoinPolicy
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Each flag read decides
     * whether the next value belongs to this field, so reordering a single read shifts every later
     * field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            // ints need to be checked for null explicitly, readInt returns 0 otherwise
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            // longs need to be checked for null explicitly, readLong returns 0 otherwise
            if (parcel.readInt() != 0) parcel.readLong() else null,
            // longs need to be checked for null explicitly, readLong returns 0 otherwise
            if (parcel.readInt() != 0) parcel.readLong() else null,
            // ints need to be checked for null explicitly, readInt returns 0 otherwise
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readSerializable() as NotebookRestrictions,
            parcel.readSerializable() as NotebookRestrictions,
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString(),
            WorkspaceJoinPolicy.valueOf(parcel.readString())) {
    }

    /**
     * Must stay in step with the Parcel constructor field by field: adding, removing or moving a
     * write here needs the same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        // For example, contactId = 42 writes 1 and then 42, while a null contactId writes only 0
        // and no value.
        contactId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(name)
        parcel.writeString(backingNotebookGuid)
        serviceCreatedTimestamp?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        serviceUpdatedTimestamp?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        userId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeInt(usn)
        parcel.writeInt(sharingUpdateCounter)
        // Both restriction objects go through Java serialization and are cast back to
        // NotebookRestrictions on read.
        parcel.writeSerializable(workspaceRestrictions)
        parcel.writeSerializable(notebookRestrictions)
        parcel.writeInt(workspaceUpdateCount)
        // Booleans are stored as 1 or 0 and read back with != 0.
        parcel.writeInt(if (needsCatchUp) 1 else 0)
        parcel.writeInt(if (isDirty) 1 else 0)
        parcel.writeString(descriptionText)
        // The enum is stored by name and rebuilt with valueOf, so renaming a WorkspaceJoinPolicy
        // constant breaks reading of parcels written under the old name.
        parcel.writeString(workspaceType.name)
    }

    override fun describeContents(): Int = 0

    /**
     * The Parcelable framework finds the creator through the companion named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<Workspace> {
        override fun createFromParcel(parcel: Parcel): Workspace {
            return Workspace(parcel)
        }

        override fun newArray(size: Int): Array<Workspace?> {
            return arrayOfNulls(size)
        }
    }
}
