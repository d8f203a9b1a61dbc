/*
 * Holds one notebook entry as an immutable, parcelable value that can be built from raw fields,
 * from a NotebookModel or from a NotebookQuery.NotebookFilterState. The two source-based
 * constructors map their input onto the ten-field primary constructor, filling in defaults where
 * the source gives none. writeToParcel and the private Parcel constructor must keep the same field
 * order and types, and the CREATOR companion sends Android's unparceling to that constructor.
 * equals, hashCode and toString all cover the same ten fields, so two items match only when every
 * field matches.
 */
package com.evernote.ui

import android.os.Parcel
import android.os.Parcelable
import com.evernote.ui.notebook.NotebookQuery
import app.sync.model.NotebookModel

class NotebookItem : Parcelable {
    val guid: String?
    val remoteGuid: String?
    val isBusiness: Boolean
    val isRemote: Boolean
    val name: String?
    val isWorkspaceGuid: Boolean
    val noteCount: Int
    /**
     * Filled from NotebookModel.getPermissions() or from NotebookFilterState.count, depending on
     * which constructor built the item.
     */
    val notebookRestrictions: Int
    val notebookItemSelectionType: DisplayState
    val isCooperationSpace: Boolean

    constructor(
        isBusiness: Boolean,
        guid: String?,
        remoteGuid: String?,
        isRemote: Boolean,
        name: String?,
        isWorkspaceGuid: Boolean,
        noteCount: Int,
        notebookRestrictions: Int,
        notebookItemSelectionType: DisplayState,
        isCooperationSpace: Boolean,
    ) {
        this.isBusiness = isBusiness
        this.guid = guid
        this.remoteGuid = remoteGuid
        this.isRemote = isRemote
        this.name = name
        this.isWorkspaceGuid = isWorkspaceGuid
        this.noteCount = noteCount
        this.notebookRestrictions = notebookRestrictions
        this.notebookItemSelectionType = notebookItemSelectionType
        this.isCooperationSpace = isCooperationSpace
    }

    /**
     * Null isRemote, note count and permissions from the model become false, 0 and 0.
     * isCooperationSpace is always false here.
     */
    constructor(
        notebookModel: NotebookModel,
        isBusiness: Boolean,
        isWorkspaceGuid: Boolean,
        itemSelectionType: DisplayState,
    ) : this(
        isBusiness,
        notebookModel.getGuid(),
        notebookModel.getRemoteGuid(),
        notebookModel.getIsRemote() ?: false,
        notebookModel.getName(),
        isWorkspaceGuid,
        notebookModel.getNoteCount() ?: 0,
        notebookModel.getPermissions() ?: 0,
        itemSelectionType,
        false,
    )

    /**
     * guid takes parentGuid when it is non-null, else the state's own guid, and remoteGuid always
     * takes the state's guid. For example, parentGuid "p" with guid "g" gives guid "p" and
     * remoteGuid "g", while a null parentGuid makes both "g". isCooperationSpace is always false.
     */
    constructor(
        notebookFilterState: NotebookQuery.NotebookFilterState,
        isWorkspaceGuid: Boolean,
        noteCount: Int,
        itemSelectionType: DisplayState,
    ) : this(
        notebookFilterState.showShared,
        notebookFilterState.parentGuid ?: notebookFilterState.guid,
        notebookFilterState.guid,
        notebookFilterState.showBusiness,
        notebookFilterState.name,
        isWorkspaceGuid,
        noteCount,
        notebookFilterState.count,
        itemSelectionType,
        false,
    )

    // Arguments are read in the same order writeToParcel writes them
    private constructor(parcel: Parcel) : this(
        1 == parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        1 == parcel.readInt(),
        parcel.readString(),
        1 == parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        DisplayState.valueOf(parcel.readString()!!),
        1 == parcel.readInt(),
    )

    /**
     * Returns 0 because only ints and strings are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans are written as 1 or 0 and read back as 1 == readInt(). Any change to the order or
     * type of a write needs the same change in the private Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isBusiness) 1 else 0)
        dest.writeString(guid)
        dest.writeString(remoteGuid)
        dest.writeInt(if (isRemote) 1 else 0)
        dest.writeString(name)
        dest.writeInt(if (isWorkspaceGuid) 1 else 0)
        dest.writeInt(noteCount)
        dest.writeInt(notebookRestrictions)
        // The enum goes in by name and is read back with DisplayState.valueOf. A name missing on
        // the reading side throws IllegalArgumentException.
        dest.writeString(notebookItemSelectionType.name)
        dest.writeInt(if (isCooperationSpace) 1 else 0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotebookItem) return false

        return isBusiness == other.isBusiness &&
            guid == other.guid &&
            remoteGuid == other.remoteGuid &&
            isRemote == other.isRemote &&
            name == other.name &&
            isWorkspaceGuid == other.isWorkspaceGuid &&
            noteCount == other.noteCount &&
            notebookRestrictions == other.notebookRestrictions &&
            notebookItemSelectionType == other.notebookItemSelectionType &&
            isCooperationSpace == other.isCooperationSpace
    }

    /**
     * Combines fields in the same order as equals, multiplying by 31 at each step. A null guid,
     * remoteGuid or name hashes to 0 through Kotlin's nullable hashCode.
     */
    override fun hashCode(): Int {
        var result: Int = if (isBusiness) 1 else 0
        result = 31 * result + guid.hashCode()
        result = 31 * result + remoteGuid.hashCode()
        result = 31 * result + if (isRemote) 1 else 0
        result = 31 * result + name.hashCode()
        result = 31 * result + if (isWorkspaceGuid) 1 else 0
        result = 31 * result + noteCount
        result = 31 * result + notebookRestrictions
        result = 31 * result + notebookItemSelectionType.hashCode()
        return 31 * result + if (isCooperationSpace) 1 else 0
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("NotebookItem(isBusiness=").append(isBusiness)
        builder.append(", guid=").append(guid)
        builder.append(", remoteGuid=").append(remoteGuid)
        builder.append(", isRemote=").append(isRemote)
        builder.append(", name=").append(name)
        builder.append(", isWorkspaceGuid=").append(isWorkspaceGuid)
        builder.append(", noteCount=").append(noteCount)
        builder.append(", notebookRestrictions=").append(notebookRestrictions)
        builder.append(", notebookItemSelectionType=").append(notebookItemSelectionType)
        builder.append(", isCooperationSpace=").append(isCooperationSpace)
        builder.append(")")
        return builder.toString()
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when it rebuilds items from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<NotebookItem> {
        override fun createFromParcel(parcel: Parcel) = NotebookItem(parcel)

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int) = arrayOfNulls<NotebookItem>(size)
    }
}
