/*
 * Stores key and value pairs attached to a linked resource in the linked_resource_app_data table,
 * and copies them through a Parcel as four strings in a fixed order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The key spans guid, key and linked notebook guid, so each resource in each linked notebook holds
 * at most one value per key. Only value may be null.
 */
@Entity(
        tableName = "linked_resource_app_data",
        primaryKeys = ["guid", "key", "linked_notebook_guid"]
)
internal class LinkedResourceAppData(
        val guid: String,

        @ColumnInfo(name = "linked_notebook_guid")
        val linkedNotebookGuid: String,

        val key: String,
        val value: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The strings are written in constructor order, and the creator reads them back in that order.
     * writeString handles a null value without a separate flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(linkedNotebookGuid)
        dest.writeString(key)
        dest.writeString(value)
    }

    /**
     * The objects are equal only when all four fields match, value included.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other is com.evernote.android.room.entity.LinkedResourceAppData) {
            if (guid != other.guid) {
                return false
            } else if (linkedNotebookGuid != other.linkedNotebookGuid) {
                return false
            } else if (key != other.key) {
                return false
            } else {
                return value == other.value
            }
        } else {
            return false
        }
    }

    /**
     * For guid "a", linkedNotebookGuid "b", key "c" and a null value: 97*31+98 = 3105, then
     * 3105*31+99 = 96354, then 96354*31+0 = 2986974.
     */
    override fun hashCode(): Int {
        var result: Int = guid.hashCode()
        result = result * 31 + linkedNotebookGuid.hashCode()
        result = result * 31 + key.hashCode()
        result = result * 31 + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LinkedResourceAppData(" +
                "guid=" + guid + ", " +
                "linkedNotebookGuid=" + linkedNotebookGuid + ", " +
                "key=" + key + ", " +
                "value=" + value +
                ")"
    }

    class LinkedResourceAppDataCreator : Parcelable.Creator<com.evernote.android.room.entity.LinkedResourceAppData> {
        override fun createFromParcel(source: Parcel): com.evernote.android.room.entity.LinkedResourceAppData {
            return com.evernote.android.room.entity.LinkedResourceAppData(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
            )
        }
        override fun newArray(size: Int): Array<com.evernote.android.room.entity.LinkedResourceAppData?> {
            return arrayOfNulls(size)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<com.evernote.android.room.entity.LinkedResourceAppData> = LinkedResourceAppDataCreator()
    }
}
