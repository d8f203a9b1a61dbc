/*
 * Links a reshare recipient to an outbound thread as a Room row whose contact columns come from
 * OutboundReshareRecipientContact, and makes the row Parcelable. The parcel layout is recipientId,
 * threadId, then the contact's own fields, then a presence flag followed by identityId when it is
 * set. createFromParcel reads in that same order and hands the middle section to the contact's
 * CREATOR, so the contact's own write and read must stay in step as well.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evernote.android.room.embedded.OutboundReshareRecipientContact

@Entity(tableName = "outbound_reshare_recipients")

class OutboundReshareRecipient(
        @PrimaryKey
        val recipientId : Int,
        @ColumnInfo(name = "thread_id")
        val threadId : Int,
        @Embedded
        val contact : OutboundReshareRecipientContact,
        @ColumnInfo(name = "identity_id")
        val identityId : Int?) : Parcelable {

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OutboundReshareRecipient) return false

        if (recipientId != other.recipientId) return false
        if (threadId != other.threadId) return false
        // Contact equality depends on OutboundReshareRecipientContact's own equals.
        if (contact != other.contact) return false
        if (identityId != other.identityId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = recipientId
        // threadId is non-null, so it is added directly; only identityId needs the null-to-0
        // fallback.
        result = 31 * result + threadId
        result = 31 * result + contact.hashCode()
        result = 31 * result + (identityId?.hashCode() ?: 0)
        return result
    }

    override fun toString() = "OutboundReshareRecipient(id=$recipientId, messageThreadId=$threadId, contact=$contact, identityId=$identityId)"

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        dest.writeInt(recipientId)
        dest.writeInt(threadId)
        // The contact is non-null, so it needs no presence flag; its fields are written inline at
        // this position.
        contact.writeToParcel(dest, 0)
        if (identityId != null) {
            dest.writeInt(1)
            dest.writeInt(identityId)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField @Suppress("unused")
        val CREATOR: Parcelable.Creator<OutboundReshareRecipient> = object: Parcelable.Creator<OutboundReshareRecipient> {
            override fun createFromParcel(source: Parcel): OutboundReshareRecipient = source.run {
                OutboundReshareRecipient(
                        readInt(),
                        readInt(),
                        OutboundReshareRecipientContact.CREATOR.createFromParcel(source),
                        if (readInt() != 0) readInt() else null
                )
            }

            override fun newArray(size: Int): Array<OutboundReshareRecipient?> {
                return arrayOfNulls(size)
            }
        }
    }
}
