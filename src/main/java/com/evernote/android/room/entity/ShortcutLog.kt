/*
 * Logs a shortcut change in shortcuts_log. Each row holds an item type, an optional identifier, an
 * optional linked notebook GUID, and whether the change caused a local modification. The row is
 * parcelled field by field, so the creator's reads must stay in the same order as writeToParcel's
 * writes.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import com.evernote.android.room.types.ItemType

@Entity(tableName = "shortcuts_log")
@TypeConverters(RoomTypeConverters::class)
data class ShortcutLog(
    @PrimaryKey(autoGenerate = true) val id: Int,
    @ColumnInfo(name = "shortcut_type") val type: ItemType,
    val identifier: String?,
    @ColumnInfo(name = "linked_notebook_guid") val linkedNotebookGuid: String?,
    @ColumnInfo(name = "caused_local_modification") val didCauseLocalModification: Boolean
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) =
        parcel.run {
            writeInt(id)
            writeString(type.name)
            writeString(identifier)
            writeString(linkedNotebookGuid)
            // The flag goes out as 1 or 0, and the reader turns any nonzero int back into true.
            writeInt(if (didCauseLocalModification) 1 else 0)
        }

    companion object {
        @JvmField
        val CREATOR = ShortcutLogParcelCreator()
    }

    class ShortcutLogParcelCreator : Parcelable.Creator<ShortcutLog> {

        override fun createFromParcel(`in`: Parcel) = `in`.run {
            ShortcutLog(
                id = readInt(),
                type = ItemType.valueOf(readString()),
                identifier = readString(),
                linkedNotebookGuid = readString(),
                didCauseLocalModification = readInt() != 0
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<ShortcutLog>(size)
    }
}
