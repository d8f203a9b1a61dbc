/*
 * Represents a tag whose owner is identified either by a linked notebook id or by a business id,
 * stored in linked_tags_table and passed between components as a Parcel. The single column
 * linked_notebook_guid holds either kind of id, and the id_type flag says which one it is. The
 * init block rejects a business id that is not a whole number. Because both createFromParcel and
 * Room build objects through the constructor, that check also runs whenever a tag is read back.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The key is the tag guid plus the owner id, so one tag guid may appear under several owners.
 * Since the key starts with guid, the separate linked_notebook_guid index serves queries that
 * filter by owner alone.
 */
@Entity(
        tableName = "linked_tags_table",
        indices = [Index("linked_notebook_guid")],
        primaryKeys = ["guid", "linked_notebook_guid"]
)
internal class LinkedTag(
        val guid: String,

        @ColumnInfo(name = "parent_guid")
        val parentGuid: String?,

        val name: String,
        val usn: Int,

        @ColumnInfo(name = "dirty")
        val isDirty: Boolean,

        @ColumnInfo(name = "linked_notebook_guid")
        val linkedNotebookOrBusinessId: String,

        @ColumnInfo(name = "id_type")
        val isTargetBusinessId: Boolean
) : Parcelable {

    /**
     * The check only accepts numbers within Int range. With the flag set, "123" passes, while
     * "abc" or "3000000000" throws and the object is never created.
     */
    init {
        // A business id must be numeric; parsing throws NumberFormatException otherwise
        if (isTargetBusinessId) linkedNotebookOrBusinessId.toInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields go out in constructor order, with the two Booleans as 1 or 0, and the creator reads
     * them back in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(parentGuid)
        dest.writeString(name)
        dest.writeInt(usn)
        dest.writeInt(if (isDirty) 1 else 0)
        dest.writeString(linkedNotebookOrBusinessId)
        dest.writeInt(if (isTargetBusinessId) 1 else 0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other is com.evernote.android.room.entity.LinkedTag) {
            if (guid != other.guid) {
                return false
            } else if (parentGuid != other.parentGuid) {
                return false
            } else if (name != other.name) {
                return false
            } else if (usn != other.usn) {
                return false
            } else if (isDirty != other.isDirty) {
                return false
            } else if (linkedNotebookOrBusinessId != other.linkedNotebookOrBusinessId) {
                return false
            } else {
                return isTargetBusinessId == other.isTargetBusinessId
            }
        } else {
            return false
        }
    }

    /**
     * usn is added as its raw Int value. parentGuid adds 0 when null, which matches equals
     * treating two null parents as equal.
     */
    override fun hashCode(): Int {
        var result: Int = guid.hashCode()
        result = result * 31 + (parentGuid?.hashCode() ?: 0)
        result = result * 31 + name.hashCode()
        result = result * 31 + usn
        result = result * 31 + (if (isDirty) 1 else 0)
        result = result * 31 + linkedNotebookOrBusinessId.hashCode()
        result = result * 31 + (if (isTargetBusinessId) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "LinkedTag(" +
                "guid=" + guid + ", " +
                "parentGuid=" + parentGuid + ", " +
                "name=" + name + ", " +
                "usn=" + usn + ", " +
                "isDirty=" + isDirty + ", " +
                "linkedNotebookOrBusinessId=" + linkedNotebookOrBusinessId + ", " +
                "isTargetBusinessId=" + isTargetBusinessId +
                ")"
    }

    class LinkedTagCreator : Parcelable.Creator<com.evernote.android.room.entity.LinkedTag> {
        override fun createFromParcel(source: Parcel): com.evernote.android.room.entity.LinkedTag {
            return com.evernote.android.room.entity.LinkedTag(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readInt() != 0,
                    source.readString(),
                    source.readInt() != 0
            )
        }
        override fun newArray(size: Int): Array<com.evernote.android.room.entity.LinkedTag?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<com.evernote.android.room.entity.LinkedTag> = LinkedTagCreator()
    }
}
