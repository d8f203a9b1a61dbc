/*
 * Holds one conversation thread as a row of the message_threads Room table, keyed by
 * message_thread_id and indexed on original_outbound_thread_id, and makes it Parcelable. Most id
 * columns are nullable Ints, which Parcel cannot write directly, so writeToParcel puts a presence
 * flag before each one and createFromParcel reads that flag before deciding whether to read a
 * value. Both methods walk the fields in constructor order and must change together.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(indices = [Index("original_outbound_thread_id")], tableName = "message_threads")
data class MessageThread(
    @PrimaryKey @ColumnInfo(name = "message_thread_id") val threadId: Int,
    val snippet: String?,
    @ColumnInfo(name = "max_message_id") val maxMessageId: Int?,
    @ColumnInfo(name = "last_read_message_id") val lastReadMessageId: Int?,
    @ColumnInfo(name = "max_deleted_message_id") val maxDeletedMessageId: Int?,
    @ColumnInfo(name = "local_last_read_message_id") val localLastReadMessageId: Int?,
    @ColumnInfo(name = "local_max_deleted_message_id") val localMaxDeletedMessageId: Int?,
    val name: String?,
    @ColumnInfo(name = "group_thread") val isGroupThread: Boolean,
    @ColumnInfo(name = "event_id") val eventId: Int?,
    @ColumnInfo(name = "original_outbound_thread_id") val originalOutboundThreadId: Int?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<MessageThread> {
        override fun createFromParcel(parcel: Parcel): MessageThread {
            // Each nullable argument reads its flag first and only then its value; Kotlin
            // evaluates arguments left to right, so reads happen in the order they were written.
            // For example, a null maxMessageId was written as a single 0 and consumes one int,
            // while 42 was written as 1 then 42 and consumes two.
            return MessageThread(
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<MessageThread?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "MessageThread(id=$threadId, snippet=$snippet, maxMessageId=$maxMessageId, lastReadMessageId=$lastReadMessageId, maxDeletedMessageId=$maxDeletedMessageId, localLastReadMessageId=$localLastReadMessageId, localMaxDeletedMessageId=$localMaxDeletedMessageId, name=$name, isGroupThread=$isGroupThread, eventId=$eventId, originalOutboundThreadId=$originalOutboundThreadId)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(threadId)
        dest.writeString(snippet)
        // The flag is needed because a bare writeInt cannot carry null; writing a lone 0 for a
        // missing value keeps the reader from consuming an extra int, which would shift every
        // later field.
        if (maxMessageId != null) {
            dest.writeInt(1)
            dest.writeInt(maxMessageId)
        } else {
            dest.writeInt(0)
        }
        if (lastReadMessageId != null) {
            dest.writeInt(1)
            dest.writeInt(lastReadMessageId)
        } else {
            dest.writeInt(0)
        }
        if (maxDeletedMessageId != null) {
            dest.writeInt(1)
            dest.writeInt(maxDeletedMessageId)
        } else {
            dest.writeInt(0)
        }
        if (localLastReadMessageId != null) {
            dest.writeInt(1)
            dest.writeInt(localLastReadMessageId)
        } else {
            dest.writeInt(0)
        }
        if (localMaxDeletedMessageId != null) {
            dest.writeInt(1)
            dest.writeInt(localMaxDeletedMessageId)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(name)
        // The non-null isGroupThread is sent as 1 or 0, and the reader treats any non-zero int as
        // true.
        dest.writeInt(if (isGroupThread) 1 else 0)
        if (eventId != null) {
            dest.writeInt(1)
            dest.writeInt(eventId)
        } else {
            dest.writeInt(0)
        }
        if (originalOutboundThreadId != null) {
            dest.writeInt(1)
            dest.writeInt(originalOutboundThreadId)
        } else {
            dest.writeInt(0)
        }
    }
}
