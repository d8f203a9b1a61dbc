/*
 * Stores one change to an outbound message thread as a Room row, and lets that row be passed
 * between Android components as a Parcelable. Only changeId is required; every other column may be
 * null. writeToParcel writes the fields in constructor order and puts an int flag (1 present, 0
 * absent) before each nullable non-string value. CREATOR.createFromParcel reads the same sequence
 * back, so the two methods must always change together. equals and hashCode cover all eight
 * fields, so two rows that share a changeId but differ in any column are not equal.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.message.ChangeType
import com.evernote.android.room.types.RoomTypeConverters

/**
 * Room row for one outbound message thread change; RoomTypeConverters supplies the type converters
 * Room needs for the non-primitive columns such as changeType.
 */
@Entity(tableName = "outbound_message_thread_changes")
@TypeConverters(RoomTypeConverters::class)

class OutboundMessageThreadChange (
        @PrimaryKey
        val changeId : Int,
        @ColumnInfo(name = "change_type")
        val changeType : ChangeType?,
        @ColumnInfo(name = "destination_message_thread_id")
        val destinationThreadId : Int?,
        @ColumnInfo(name = "outbound_message_thread_id")
        val outboundThreadId : Int?,
        @ColumnInfo(name = "string_value")
        val stringValue : String?,
        @ColumnInfo(name = "sent_at")
        val sentAt : Long?,
        @ColumnInfo(name = "event_id")
        val eventId : Int?,
        @ColumnInfo(name = "identity_id")
        val identityId : Int?) : Parcelable {

    override fun describeContents()= 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OutboundMessageThreadChange) return false

        // Every field takes part in equality, so a row reloaded after any column changes no longer
        // equals the copy held before.
        if (changeId != other.changeId) return false
        if (changeType != other.changeType) return false
        if (destinationThreadId != other.destinationThreadId) return false
        if (outboundThreadId != other.outboundThreadId) return false
        if (stringValue != other.stringValue) return false
        if (sentAt != other.sentAt) return false
        if (eventId != other.eventId) return false
        if (identityId != other.identityId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = changeId
        // Each step multiplies the running value by 31 and adds the field hash, and null adds 0;
        // for example, changeId 2 with a null changeType gives 62 here. Int overflow wraps
        // silently.
        result = 31 * result + (changeType?.hashCode() ?: 0)
        result = 31 * result + (destinationThreadId?.hashCode() ?: 0)
        result = 31 * result + (outboundThreadId?.hashCode() ?: 0)
        result = 31 * result + (stringValue?.hashCode() ?: 0)
        result = 31 * result + (sentAt?.hashCode() ?: 0)
        result = 31 * result + (eventId?.hashCode() ?: 0)
        result = 31 * result + (identityId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The labels differ from the property names (id, destinationId, outboundId,
        // createdTimestamp for sentAt), which matters when searching logs.
        return "OutboundMessageThreadChange(id=$changeId, changeType=$changeType, destinationId=$destinationThreadId, outboundId=$outboundThreadId, stringValue=$stringValue, createdTimestamp=$sentAt, eventId=$eventId, identityId=$identityId)"
    }

    /**
     * The flags argument is ignored. The write order here is the exact read order in
     * createFromParcel below.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(changeId)
        if (changeType != null) {
            writeInt(1)
            // The enum is written by its constant name and read back with ChangeType.valueOf, so
            // renaming a constant makes older parcels throw IllegalArgumentException on read.
            writeString(changeType.name)
        } else
            writeInt(0)
        if (destinationThreadId != null) {
            writeInt(1)
            writeInt(destinationThreadId)
        } else
            writeInt(0)
        if (outboundThreadId != null) {
            writeInt(1)
            writeInt(outboundThreadId)
        } else
            writeInt(0)
        // No presence flag is needed because Parcel.writeString accepts null and readString
        // returns it, keeping stringValue's null in the round trip.
        writeString(stringValue)
        if (sentAt != null) {
            writeInt(1)
            // sentAt is a Long, so it is written with writeLong, and the reader must use readLong
            // at this position.
            writeLong(sentAt)
        } else
            writeInt(0)
        if (eventId != null) {
            writeInt(1)
            writeInt(eventId)
        } else
            writeInt(0)
        if (identityId != null) {
            writeInt(1)
            writeInt(identityId)
        } else
            writeInt(0)
    }

    companion object {
        @JvmField @Suppress("unused")
        val CREATOR: Parcelable.Creator<OutboundMessageThreadChange> = object: Parcelable.Creator<OutboundMessageThreadChange> {
            // Kotlin evaluates constructor arguments left to right, so the reads happen in the
            // listed order. Each `readInt() != 0` consumes the flag, and the value that follows is
            // read only when the flag is set.
            override fun createFromParcel(source: Parcel): OutboundMessageThreadChange = source.run {
                OutboundMessageThreadChange (
                        readInt(),
                        if (readInt() != 0) ChangeType.valueOf(readString()!!) else null,
                        if (readInt() != 0) readInt() else null,
                        if (readInt() != 0) readInt() else null,
                        readString(),
                        if (readInt() != 0) readLong() else null,
                        if (readInt() != 0) readInt() else null,
                        if (readInt() != 0) readInt() else null
                )
            }

            // The array is filled with nulls; callers fill it in.
            override fun newArray(size: Int): Array<OutboundMessageThreadChange?> {
                return arrayOfNulls(size)
            }
        }
    }
}
