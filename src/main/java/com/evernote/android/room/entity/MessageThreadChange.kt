/*
 * Records one change made to a message thread as a row of message_thread_changes, whose primary
 * key is the pair of id and message_thread_id, so the same id can recur once per thread.
 * changeType is stored through RoomTypeConverters and, like the numeric columns other than id and
 * threadId, is optional. Parceling uses a presence-flag scheme: a 1 followed by the value, or a
 * lone 0 for null.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import app.message.ChangeType

@Entity(primaryKeys = ["id", "message_thread_id"], tableName = "message_thread_changes")
@TypeConverters(RoomTypeConverters::class)
data class MessageThreadChange(
    val id: Int,
    @ColumnInfo(name = "change_type") val changeType: ChangeType?,
    @ColumnInfo(name = "message_thread_id") val threadId: Int,
    @ColumnInfo(name = "changed_by_user_id") val changedByUserId: Int?,
    @ColumnInfo(name = "changed_at") val changedAtTimestamp: Long?,
    @ColumnInfo(name = "event_id") val eventId: Int?,
    @ColumnInfo(name = "string_value") val stringValue: String?,
    @ColumnInfo(name = "identity_id") val identityId: Int?,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<MessageThreadChange> {
        override fun createFromParcel(parcel: Parcel): MessageThreadChange {
            // Reads in writeToParcel order; changed_at is read with readLong because it was
            // written as a long, and a mismatched width would misalign every later field.
            return MessageThreadChange(
                parcel.readInt(),
                if (parcel.readInt() != 0) ChangeType.valueOf(parcel.readString()!!) else null,
                parcel.readInt(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                )
        }

        override fun newArray(size: Int): Array<MessageThreadChange?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "MessageThreadChange(id=$id, changeType=$changeType, threadId=$threadId, changedByUserId=$changedByUserId, changedAtTimestamp=$changedAtTimestamp, eventId=$eventId, stringValue=$stringValue, identityId=$identityId)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        // changeType gets its own flag because the reader force-unwraps the string before calling
        // valueOf; with the flag, a null type is sent as a lone 0 and restored as null.
        if (changeType != null) {
            dest.writeInt(1)
            dest.writeString(changeType.name)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(threadId)
        if (changedByUserId != null) {
            dest.writeInt(1)
            dest.writeInt(changedByUserId)
        } else {
            dest.writeInt(0)
        }
        if (changedAtTimestamp != null) {
            dest.writeInt(1)
            dest.writeLong(changedAtTimestamp)
        } else {
            dest.writeInt(0)
        }
        if (eventId != null) {
            dest.writeInt(1)
            dest.writeInt(eventId)
        } else {
            dest.writeInt(0)
        }
        // stringValue needs no flag, because writeString and readString already carry null
        // themselves.
        dest.writeString(stringValue)
        if (identityId != null) {
            dest.writeInt(1)
            dest.writeInt(identityId)
        } else {
            dest.writeInt(0)
        }
    }
}
