/*
 * Maps a row of the notebooks table, with RoomTypeConverters registered for its columns, and lets
 * the same record travel between Android components as a Parcelable. writeToParcel flattens the
 * fields in a fixed order, the Parcel constructor reads them back in that same order, and the
 * CREATOR companion hands that constructor to the framework. Booleans travel as ints, and each
 * nullable number travels behind a presence flag. The writer and reader must therefore change
 * together whenever a field is added, removed or reordered.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters

/*
******************************************************************************
 * Table with details of the notebooks
 ******************************************************************************
 */
@Entity(tableName = "notebooks", indices = [Index(value = ["name_string_group", "name_num_val", "name", "name"], name = "index_notebooks_name")])
@TypeConverters(RoomTypeConverters::class)
data class Notebook(
    @PrimaryKey private val guid: String,
    private val name: String?,
    private val usn: Int,
    @ColumnInfo(name = "dirty") private val isDirty: Boolean,
    @ColumnInfo(name = "stack") private val stackName: String?,
    @ColumnInfo(name = "offline") private val isOffline: Boolean,
    @ColumnInfo(name = "published") private val isPublished: Boolean,
    @ColumnInfo(name = "published_uri") private val publishedUri: Uri?,
    @ColumnInfo(name = "published_description") private val publishedDescription: String?,
    @ColumnInfo(name = "shared_notebook_ids") private val sharedNotebookIds: String?,
    @ColumnInfo(name = "note_count") private val noteCount: Int,
    @ColumnInfo(name = "nb_order") private val order: Int,
    @ColumnInfo(name = "deleted") private val isDeleted: Boolean,
    @ColumnInfo(name = "size") private val size: Int,
    @ColumnInfo(name = "downloaded") private val isDownloaded: Boolean,
    @ColumnInfo(name = "name_string_group") private val nameStringGroup: String?,
    @ColumnInfo(name = "name_num_val") private val nameNumVal: Int?,
    @ColumnInfo(name = "stack_string_group") private val stackStringGroup: String?,
    @ColumnInfo(name = "stack_num_val") private val stackNumVal: Int?,
    @ColumnInfo(name = "service_created") private val serviceCreatedTimestamp: Long?,
    @ColumnInfo(name = "service_updated") private val serviceUpdatedTimestamp: Long?
) : Parcelable {

    // Rebuilds a Notebook from a parcel produced by writeToParcel, reading fields strictly in the
    // order they were written. The guid is forced non-null with !!, so a parcel holding a null
    // guid throws NullPointerException. For each optional number the leading int is a presence
    // flag: 0 yields null without consuming a value, and any other value means the next int or
    // long is the value.
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readParcelable(Notebook::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readInt().let { if(it != 0) parcel.readInt() else null },
            parcel.readString(),
            parcel.readInt().let { if(it != 0) parcel.readInt() else null },
            parcel.readInt().let { if(it != 0) parcel.readLong() else null },
            parcel.readInt().let { if(it != 0) parcel.readLong() else null }) {
    }

    // Writes fields in the exact order the Parcel constructor reads them, with each Boolean
    // written as 1 or 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(name)
        parcel.writeInt(usn)
        parcel.writeInt(if (isDirty) 1 else 0)
        parcel.writeString(stackName)
        parcel.writeInt(if (isOffline) 1 else 0)
        parcel.writeInt(if (isPublished) 1 else 0)
        // The Uri is written as a Parcelable together with its type information, which the reader
        // restores with readParcelable using this class's loader.
        parcel.writeParcelable(publishedUri, flags)
        parcel.writeString(publishedDescription)
        parcel.writeString(sharedNotebookIds)
        parcel.writeInt(noteCount)
        parcel.writeInt(order)
        parcel.writeInt(if (isDeleted) 1 else 0)
        parcel.writeInt(size)
        parcel.writeInt(if (isDownloaded) 1 else 0)
        parcel.writeString(nameStringGroup)
        // A nullable Int is written as a 1 flag followed by the value, or as a lone 0. For
        // example, a nameNumVal of 5 writes 1 and then 5, while null writes only 0, so the reader
        // sees 0 and returns null without reading further.
        if(nameNumVal != null) {
            parcel.writeInt(1)
            parcel.writeInt(nameNumVal)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(stackStringGroup)
        if(stackNumVal != null) {
            parcel.writeInt(1)
            parcel.writeInt(stackNumVal)
        } else {
            parcel.writeInt(0)
        }

        // The timestamps follow the same flag scheme, but the value is a long that is read back
        // with readLong.
        if(serviceCreatedTimestamp != null) {
            parcel.writeInt(1)
            parcel.writeLong(serviceCreatedTimestamp)
        } else {
            parcel.writeInt(0)
        }

        if(serviceUpdatedTimestamp != null) {
            parcel.writeInt(1)
            parcel.writeLong(serviceUpdatedTimestamp)
        } else {
            parcel.writeInt(0)
        }
    }

    // None of the written fields is a file descriptor, so no content flags are reported.
    override fun describeContents(): Int {
        return 0
    }

    // The companion is named CREATOR so that it compiles to the static CREATOR field that
    // Parcelable unmarshalling looks up.
    companion object CREATOR : Parcelable.Creator<Notebook> {
        override fun createFromParcel(parcel: Parcel): Notebook {
            return Notebook(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, as the Creator contract
         * allows.
         */
        override fun newArray(size: Int): Array<Notebook?> {
            return arrayOfNulls(size)
        }
    }
}
