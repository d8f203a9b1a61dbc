/*
 * WorkspaceMembership records one recipient's membership in a workspace as a Room row in
 * "workspaces_membership", and it can also be passed through a Parcel. The Parcel constructor
 * reads fields in the order writeToParcel writes them. Each nullable field, including the
 * privilege enum, is preceded by an int flag: 1 means present and 0 means null. Enums are written
 * by constant name and rebuilt with valueOf.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import app.model.MembershipPrivilege
import app.sharing2.RecipientType

/**
 * The key has three columns, so a workspace holds at most one row per recipient, where a recipient
 * is a type plus an id; the same id under two recipient types gives two rows.
 */
@Entity(tableName = "workspaces_membership",
        primaryKeys = ["workspace_guid", "recipient_type", "recipient_id"])
@TypeConverters(RoomTypeConverters::class)
data class WorkspaceMembership(
        @ColumnInfo(name = "workspace_guid") val workspaceGuid: String,
        @ColumnInfo(name = "recipient_type") val recipientType: RecipientType,
        @ColumnInfo(name = "recipient_id") val recipientId: Int,
        @ColumnInfo(name = "sharer_user_id") val sharerUserId: Int?,
        @ColumnInfo(name = "entity_owner_id") val entityOwnerId: Int?,
        @ColumnInfo(name = "service_created") val serviceCreatedAtTimestamp: Long?,
        @ColumnInfo(name = "service_updated") val serviceUpdatedAtTimestamp: Long?,
        val privilege: MembershipPrivilege?,
        @ColumnInfo(name = "restrictions_for_manage") val restrictionsForManage: Long?
) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel wrote them; a 0 flag means no value follows
     * for that field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            RecipientType.valueOf(parcel.readString()),
            parcel.readInt(),
            // ints need to be checked for null explicitly, readInt returns 0 otherwise
            if (parcel.readInt() != 0) parcel.readInt() else null,
            // ints need to be checked for null explicitly, readInt returns 0 otherwise
            if (parcel.readInt() != 0) parcel.readInt() else null,
            // longs need to be checked for null explicitly, readLong returns 0 otherwise
            if (parcel.readInt() != 0) parcel.readLong() else null,
            // longs need to be checked for null explicitly, readLong returns 0 otherwise
            if (parcel.readInt() != 0) parcel.readLong() else null,
            if (parcel.readInt() != 0) MembershipPrivilege.valueOf(parcel.readString()) else null,
            // longs need to be checked for null explicitly, readLong returns 0 otherwise
            if (parcel.readInt() != 0) parcel.readLong() else null) {
    }

    /**
     * For example, privilege = null and restrictionsForManage = 5 end the parcel with 0, then 1,
     * then 5.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(workspaceGuid)
        // recipientType is not nullable, so it is written as a bare name with no flag.
        parcel.writeString(recipientType.name)
        parcel.writeInt(recipientId)
        sharerUserId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        entityOwnerId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        serviceCreatedAtTimestamp?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        serviceUpdatedAtTimestamp?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        // The nullable enum gets a flag before its name so that null can be told apart from a
        // written value.
        privilege?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
        restrictionsForManage?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int = 0

    /**
     * The Parcelable framework finds the creator through the companion named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<WorkspaceMembership> {
        override fun createFromParcel(parcel: Parcel): WorkspaceMembership {
            return WorkspaceMembership(parcel)
        }

        override fun newArray(size: Int): Array<WorkspaceMembership?> {
            return arrayOfNulls(size)
        }
    }
}
