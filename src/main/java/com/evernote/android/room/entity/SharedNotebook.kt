/*
 * Records that a user row has access to a notebook, one row per notebook_guid and user_row_id pair
 * in shared_nb. Both strings are parcelled in the same order in which they are read back.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "shared_nb",
    primaryKeys = ["notebook_guid", "user_row_id"],
    indices = [Index("notebook_guid", name = "index_shared_notebooks_notebook_guid")]
)
data class SharedNotebook(
    @ColumnInfo(name = "notebook_guid") val notebookGuid: String,
    @ColumnInfo(name = "user_row_id") val userRowId: String
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(notebookGuid)
        writeString(userRowId)
    }

    companion object {
        @JvmField
        val CREATOR = SharedNotebookParcelCreator()
    }

    class SharedNotebookParcelCreator : Parcelable.Creator<SharedNotebook> {

        override fun createFromParcel(`in`: Parcel) = `in`.run {
            SharedNotebook(
                readString(),
                readString()
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<SharedNotebook>(size)
    }
}
