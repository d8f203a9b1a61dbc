/*
 * Maps a tag row to tags_table and copies it through an Android Parcel in a fixed field order that
 * createFromParcel reads back in the same sequence.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index covers name alone, so two tags cannot share a name even under different
 * parents, and an insert with a name already present conflicts.
 */
@Entity(tableName = "tags_table", indices = [Index(value = ["name"], name = "index_tags_table_unique_name", unique = true)])
data class Tag(
    @PrimaryKey val guid: String,
    @ColumnInfo(name = "parent_guid") val parentGuid: String?,
    val name: String,
    val usn: Int,
    @ColumnInfo(name = "dirty") val isDirty: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(parentGuid)
        parcel.writeString(name)
        parcel.writeInt(usn)
        // Booleans travel as 1 or 0; the reader treats any nonzero Int as true.
        parcel.writeInt(if (isDirty) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Tag> {
            override fun createFromParcel(parcel: Parcel): Tag = Tag(
                guid = parcel.readString()!!,
                parentGuid = parcel.readString(),
                name = parcel.readString()!!,
                usn = parcel.readInt(),
                isDirty = parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<Tag?> = arrayOfNulls(size)
        }
    }
}
