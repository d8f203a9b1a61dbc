/*
 * WorkspaceToNotebook is a Room link row that pairs a workspace guid with a notebook guid, and it
 * can be passed through a Parcel as two strings in a fixed order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Both columns together form the key, so a given workspace and notebook pair can appear only once,
 * while either guid may appear in many rows.
 */
@Entity(tableName = "workspaces_to_notebook",
        primaryKeys = ["workspace_guid", "notebook_guid"])
data class WorkspaceToNotebook(
        @ColumnInfo(name = "workspace_guid") val workspaceGuid: String,
        @ColumnInfo(name = "notebook_guid") val notebookGuid: String
) : Parcelable {

    /**
     * Reads the workspace guid first and the notebook guid second, matching writeToParcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(workspaceGuid)
        parcel.writeString(notebookGuid)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<WorkspaceToNotebook> {
        override fun createFromParcel(parcel: Parcel): WorkspaceToNotebook {
            return WorkspaceToNotebook(parcel)
        }

        override fun newArray(size: Int): Array<WorkspaceToNotebook?> {
            return arrayOfNulls(size)
        }
    }

}
