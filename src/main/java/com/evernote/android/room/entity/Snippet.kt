/*
 * Keeps per-note preview data in snippets_table, keyed by note GUID: usn, MIME type, resource
 * count and GUID, snippet text and an optional bitmask. Nullable strings pass straight through
 * writeString. The nullable bitmask needs an explicit presence marker, because a Parcel int cannot
 * be null.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "snippets_table")
data class Snippet(
    @PrimaryKey @ColumnInfo(name = "note_guid") val noteGuid: String,
    val usn: Int,
    @ColumnInfo(name = "mime_type") val mimeType: String?,
    @ColumnInfo(name = "res_count") val resourceCount: Int,
    @ColumnInfo(name = "has_multiple_mime_types") val hasMultipleMimeTypes: Boolean,
    @ColumnInfo(name = "snippet") val content: String?,
    @ColumnInfo(name = "res_guid") val resourceGuid: String?,
    @ColumnInfo(name = "bit_mask") val bitmask: Int?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) =
        parcel.run {
            writeString(noteGuid)
            writeInt(usn)
            writeString(mimeType)
            writeInt(resourceCount)
            writeInt(if (hasMultipleMimeTypes) 1 else 0)
            writeString(content)
            writeString(resourceGuid)
            // For bitmask 5 this writes 1 then 5, and for null it writes only 0. The let block
            // returns a non-null Unit, so the elvis branch runs only when bitmask is null.
            bitmask?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
        }

    companion object {
        @JvmField
        val CREATOR = SnippetParcelCreator()
    }

    class SnippetParcelCreator : Parcelable.Creator<Snippet> {

        override fun createFromParcel(`in`: Parcel) = `in`.run {
            Snippet(
                readString(),
                readInt(),
                readString(),
                readInt(),
                readInt() != 0,
                readString(),
                readString(),
                if (readInt() != 0) readInt() else null
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<Snippet>(size)
    }
}
