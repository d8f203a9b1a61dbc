/*
 * Represents a row of the outbound_messages table and carries it between Android components as a
 * Parcelable, with writeToParcel and the Parcel constructor mirroring each other field for field.
 * Nullable ids are written with a 1/0 presence flag before the value, and the failure type crosses
 * as the name of its enum constant.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import app.codes.SendFailType

@Entity(tableName = "outbound_messages")
@TypeConverters(RoomTypeConverters::class)
data class OutboundMessage (
        @PrimaryKey private val id: Int,
        @ColumnInfo(name = "destination_message_thread_id") private val destinationMessageThreadId: Int?,
        @ColumnInfo(name = "outbound_message_thread_id") private val outboundMessageThreadId: Int?,
        @ColumnInfo(name = "sent_at") private val createdTimestamp: Long,
        @ColumnInfo(name = "message_body") private val messageBody: String?,
        @ColumnInfo(name = "send_attempt_count") private val sendAttemptCount: Int,
        @ColumnInfo(name = "last_send_attempt") private val lastSendAttemptTimestamp: Long,
        @ColumnInfo(name = "event_id") private val eventId: Int?,
        @ColumnInfo(name = "fail_type") private val failType: SendFailType,
        @ColumnInfo(name = "reshare_message") private val isReshareMessage: Boolean
) : Parcelable {

    /**
     * Reads fields in the order writeToParcel writes them. failType is rebuilt with
     * SendFailType.valueOf, so a null string throws NullPointerException, and a name with no
     * matching constant throws IllegalArgumentException.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt().let { if(it != 0) parcel.readInt() else null },
            parcel.readInt().let { if(it != 0) parcel.readInt() else null },
            parcel.readLong(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readInt().let { if(it != 0) parcel.readInt() else null },
            parcel.readString().let { SendFailType.valueOf(it!!) },
            parcel.readInt() != 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)

        // Each of the two thread ids is written as flag 1 followed by the id, or as a lone 0 when
        // it is null.
        if(destinationMessageThreadId != null) {
            parcel.writeInt(1)
            parcel.writeInt(destinationMessageThreadId)
        } else {
            parcel.writeInt(0)
        }

        if(outboundMessageThreadId != null) {
            parcel.writeInt(1)
            parcel.writeInt(outboundMessageThreadId)
        } else {
            parcel.writeInt(0)
        }

        // The timestamps and the attempt count are non-null, so they are written bare with no
        // flag.
        parcel.writeLong(createdTimestamp)
        parcel.writeString(messageBody)
        parcel.writeInt(sendAttemptCount)
        parcel.writeLong(lastSendAttemptTimestamp)

        if(eventId != null) {
            parcel.writeInt(1)
            parcel.writeInt(eventId)
        } else {
            parcel.writeInt(0)
        }

        // The enum is stored by name rather than by ordinal, so the reader depends on the
        // constant's name staying the same.
        parcel.writeString(failType.name)
        parcel.writeInt(if (isReshareMessage) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android finds it as the class's static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<OutboundMessage> {
        override fun createFromParcel(parcel: Parcel): OutboundMessage {
            return OutboundMessage(parcel)
        }

        override fun newArray(size: Int): Array<OutboundMessage?> {
            return arrayOfNulls(size)
        }
    }
}
