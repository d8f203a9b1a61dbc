/*
 * Represents a row of outbound_message_attachments that carries an outbound_message_id and an
 * ordering value, and makes that row Parcelable. The Parcel constructor reads back exactly the
 * sequence that writeToParcel produces. The type crosses as its AttachmentType name, and privilege
 * and userId are each preceded by a presence flag.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import app.message.AttachmentType

@Entity(tableName = "outbound_message_attachments")
@TypeConverters(RoomTypeConverters::class)
data class OutboundMessageAttachment (
        @PrimaryKey(autoGenerate = true) private val id: Int,
        private val guid: String?,
        @ColumnInfo(name = "outbound_message_id") private val outboundMessageId: Int,
        @ColumnInfo(name = "ordering") private val order: Int,
        @ColumnInfo(name = "shard_id") private val shardId: String?,
        private val type: AttachmentType,
        private val title: String?,
        private val snippet: String?,
        private val privilege: Int?,
        @ColumnInfo(name = "user_id") private val userId: Int?
) : Parcelable {

    /**
     * A null or unknown type name makes either the !! or AttachmentType.valueOf throw, so only
     * parcels written by writeToParcel can be read.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString().let { AttachmentType.valueOf(it!!) },
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().let { if(it != 0) parcel.readInt() else null },
            parcel.readInt().let { if(it != 0) parcel.readInt() else null }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(guid)
        parcel.writeInt(outboundMessageId)
        parcel.writeInt(order)
        parcel.writeString(shardId)
        parcel.writeString(type.name)
        parcel.writeString(title)
        parcel.writeString(snippet)

        // privilege and userId are each written as flag 1 followed by the value, or as a lone 0
        // for null, which the reader turns back into null.
        if(privilege != null) {
            parcel.writeInt(1)
            parcel.writeInt(privilege)
        } else {
            parcel.writeInt(0)
        }

        if(userId != null) {
            parcel.writeInt(1)
            parcel.writeInt(userId)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OutboundMessageAttachment> {
        override fun createFromParcel(parcel: Parcel): OutboundMessageAttachment {
            return OutboundMessageAttachment(parcel)
        }

        override fun newArray(size: Int): Array<OutboundMessageAttachment?> {
            return arrayOfNulls(size)
        }
    }
}
