/*
 * Records one contact on an outbound thread as a Room row, together with the reason for failure,
 * and makes the row Parcelable. The contact's columns are embedded from
 * OutboundReshareRecipientContact, and every constructor value is non-null, so the parcel carries
 * no presence flags. The order is contactId, threadId, the contact's own fields, then failType as
 * its enum name. createFromParcel reads in that same order and delegates the contact section to
 * the contact's CREATOR.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import com.evernote.android.room.embedded.OutboundReshareRecipientContact
import app.codes.FailType

/**
 * Room row for a contact on an outbound thread; RoomTypeConverters provides the converter Room needs for
 * the failType column.
 */
@Entity(tableName = "outbound_thread_contacts")
@TypeConverters(RoomTypeConverters::class)

class OutboundThreadContact(
        @PrimaryKey
        val contactId : Int,
        @ColumnInfo(name = "outbound_thread_id")
        val threadId : Int,
        @Embedded
        val contact : OutboundReshareRecipientContact,
        @ColumnInfo(name = "fail_type")
        val failType: FailType) : Parcelable {

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OutboundThreadContact) return false

        if (contactId != other.contactId) return false
        if (threadId != other.threadId) return false
        if (contact != other.contact) return false
        if (failType != other.failType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = contactId
        result = 31 * result + threadId
        result = 31 * result + contact.hashCode()
        // Because no field can be null, each one is folded in with the multiplier 31 and no 0
        // fallback.
        result = 31 * result + failType.hashCode()
        return result
    }

    override fun toString() = "OutboundThreadContact(id=$contactId, threadId=$threadId, contact=$contact, failType=$failType)"

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        dest.writeInt(contactId)
        dest.writeInt(threadId)
        contact.writeToParcel(dest, 0)
        // The enum is written by name. Since failType is never null, the `!!` on the reading side
        // will not see a null here.
        dest.writeString(failType.name)
    }

    companion object {

        @JvmField @Suppress("unused")
        val CREATOR: Parcelable.Creator<OutboundThreadContact> = object: Parcelable.Creator<OutboundThreadContact> {
            override fun createFromParcel(source: Parcel): OutboundThreadContact = source.run {
                OutboundThreadContact (
                        readInt(),
                        readInt(),
                        OutboundReshareRecipientContact.CREATOR.createFromParcel(source),
                        FailType.valueOf(readString()!!)
                )
            }

            // The array is filled with nulls for the framework to populate.
            override fun newArray(size: Int): Array<OutboundThreadContact?> = arrayOfNulls(size)
        }
    }
}
