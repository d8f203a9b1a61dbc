/*
 * Ties each WorkspaceFlag to a tag GUID or notebook GUID in smart_tags_table. Each row also notes
 * whether that tag is linked and whether the notebook is linked or business, and the row can be
 * parcelled. Because sticker_id alone is the primary key, at most one row exists per WorkspaceFlag
 * value.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import app.workspace.flags.WorkspaceFlag

@Entity(
    tableName = "smart_tags_table",
    primaryKeys = ["sticker_id"]
)
@TypeConverters(RoomTypeConverters::class)
data class SmartTag(
    @ColumnInfo(name = "sticker_id") val stickerId: WorkspaceFlag,
    @ColumnInfo(name = "tag_guid") val tagGuid: String?,
    @ColumnInfo(name = "notebook_guid") val notebookGuid: String?,
    @ColumnInfo(name = "tag_linked") val isLinkedTag: Boolean,
    @ColumnInfo(name = "notebook_linked") val isLinkedNotebook: Boolean,
    @ColumnInfo(name = "notebook_business") val isBusinessNotebook: Boolean
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag is written by its enum name and rebuilt with valueOf, which throws
        // IllegalArgumentException for an unknown name.
        parcel.writeString(stickerId.name)
        parcel.writeString(tagGuid)
        parcel.writeString(notebookGuid)
        // The three booleans go out as 1 or 0 in tag, linked-notebook, business order. The creator
        // reads them back positionally in that same order, treating nonzero as true.
        parcel.writeInt((if (isLinkedTag) 1 else 0))
        parcel.writeInt((if (isLinkedNotebook) 1 else 0))
        parcel.writeInt((if (isBusinessNotebook) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR = SmartTagParcelCreator()
    }

    class SmartTagParcelCreator : Parcelable.Creator<SmartTag> {

        override fun createFromParcel(`in`: Parcel) = `in`.run {
            SmartTag(
                WorkspaceFlag.valueOf(readString()),
                readString(),
                readString(),
                readInt() != 0,
                readInt() != 0,
                readInt() != 0
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<SmartTag>(size)
    }
}
