/*
 * Holds one message of a message thread as a row of the messages table and copies it through a
 * Parcel. writeToParcel and MessageCreator.createFromParcel share a fixed field order, with a
 * presence flag before each nullable number, so they must be edited together. equals and hashCode
 * cover all eight fields, so two messages with the same id and thread but a different body or
 * timestamp are not equal.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A message id is unique only within its thread. The key is the pair of message_id and
 * message_thread_id, so the same id may repeat in another thread.
 */
@Entity(tableName = "messages", primaryKeys = ["message_id", "message_thread_id"])
internal class Message(
        @ColumnInfo(name = "message_id")
        val id: Int,

        @ColumnInfo(name = "message_thread_id")
        val messageThreadId: Int,

        @ColumnInfo(name = "sender_id")
        val senderId: Int,

        @ColumnInfo(name = "sent_at")
        val sentAtTimestamp: Long,

        @ColumnInfo(name = "message_body")
        val body: String?,

        @ColumnInfo(name = "received_at")
        val receivedAtTimestamp: Long?,

        @ColumnInfo(name = "reshare_message")
        val isReshareMessage: Boolean,

        @ColumnInfo(name = "event_id")
        val eventId: Int?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * sentAtTimestamp is never null and is written directly, while receivedAtTimestamp and eventId
     * each get a 1 or 0 flag first. A message with no receipt time and event 7 writes 0, then the
     * reshare flag, then 1, 7.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(messageThreadId)
        dest.writeInt(senderId)
        dest.writeLong(sentAtTimestamp)
        dest.writeString(body)
        if (receivedAtTimestamp != null) {
            dest.writeInt(1)
            dest.writeLong(receivedAtTimestamp)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(if (isReshareMessage) 1 else 0)
        if (eventId != null) {
            dest.writeInt(1)
            dest.writeInt(eventId)
        } else {
            dest.writeInt(0)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other is com.evernote.android.room.entity.Message) {
            if (id != other.id) {
                return false
            } else if (messageThreadId != other.messageThreadId) {
                return false
            } else if (senderId != other.senderId) {
                return false
            } else if (sentAtTimestamp != other.sentAtTimestamp) {
                return false
            } else if (body != other.body) {
                return false
            } else if (receivedAtTimestamp != other.receivedAtTimestamp) {
                return false
            } else if (isReshareMessage != other.isReshareMessage) {
                return false
            } else {
                return eventId == other.eventId
            }
        } else {
            return false
        }
    }

    /**
     * id.hashCode() is just id. The Long timestamp hashes as the XOR of its upper and lower 32
     * bits, so 5L adds 5. A null receivedAtTimestamp or eventId adds 0.
     */
    override fun hashCode(): Int {
        var result: Int = id.hashCode()
        result = result * 31 + messageThreadId
        result = result * 31 + senderId
        result = result * 31 + sentAtTimestamp.hashCode()
        result = result * 31 + (body?.hashCode() ?: 0)
        result = result * 31 + (receivedAtTimestamp?.hashCode() ?: 0)
        result = result * 31 + (if (isReshareMessage) 1 else 0)
        result = result * 31 + (eventId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Message(" +
                "id=" + id + ", " +
                "messageThreadId=" + messageThreadId + ", " +
                "senderId=" + senderId + ", " +
                "sentAtTimestamp=" + sentAtTimestamp + ", " +
                "body=" + body + ", " +
                "receivedAtTimestamp=" + receivedAtTimestamp + ", " +
                "isReshareMessage=" + isReshareMessage + ", " +
                "eventId=" + eventId +
                ")"
    }

    class MessageCreator : Parcelable.Creator<com.evernote.android.room.entity.Message> {
        /**
         * Reads in writeToParcel order. Each flag is read before deciding whether a value follows,
         * so a missing value takes one int and a present one takes the flag plus the value.
         */
        override fun createFromParcel(source: Parcel): com.evernote.android.room.entity.Message {
            return com.evernote.android.room.entity.Message(
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readLong(),
                    source.readString(),
                    if (source.readInt() != 0) source.readLong() else null,
                    source.readInt() != 0,
                    if (source.readInt() != 0) source.readInt() else null
            )
        }
        override fun newArray(size: Int): Array<com.evernote.android.room.entity.Message?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<com.evernote.android.room.entity.Message> = MessageCreator()
    }
}
