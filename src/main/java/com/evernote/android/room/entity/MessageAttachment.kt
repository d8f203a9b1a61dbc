/*
 * Stores one attachment of a message as a row of the Room table message_attachments and lets the
 * same row pass between Android components as a Parcelable. Rows are keyed by id, with one index
 * over message_id and message_thread_id together, and the type column is converted through
 * RoomTypeConverters. writeToParcel and createFromParcel must stay in lockstep: each field is
 * written and read in constructor order, so adding, removing or reordering a field means changing
 * both.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import app.message.AttachmentType

@Entity(indices = [Index(value = ["message_id", "message_thread_id"])], tableName = "message_attachments")
@TypeConverters(RoomTypeConverters::class)
data class MessageAttachment(
    @PrimaryKey val id: Int,
    val guid: String?,
    @ColumnInfo(name = "message_id") val messageId: Int,
    @ColumnInfo(name = "message_thread_id") val messageThreadId: Int,
    @ColumnInfo(name = "ordering") val ordering: Int,
    @ColumnInfo(name = "shard_id") val shardId: String?,
    val type: AttachmentType,
    val title: String?,
    @ColumnInfo(name = "user_id") val userId: Int,
    @ColumnInfo(name = "note_store_url") val noteStoreUrl: android.net.Uri?,
    @ColumnInfo(name = "web_prefix_url") val webPrefixUrl: android.net.Uri?,
    val snippet: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<MessageAttachment> {
        /**
         * Reads the fields in exactly the order writeToParcel wrote them; the type is rebuilt from
         * its enum name through valueOf, so a name that matches no AttachmentType constant throws
         * IllegalArgumentException.
         */
        override fun createFromParcel(parcel: Parcel): MessageAttachment {
            return MessageAttachment(
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                AttachmentType.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readInt(),
                parcel.readParcelable(MessageAttachment::class.java.classLoader),
                parcel.readParcelable(MessageAttachment::class.java.classLoader),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<MessageAttachment?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "MessageAttachment(id=$id, guid=$guid, messageId=$messageId, messageThreadId=$messageThreadId, order=$ordering, shardId=$shardId, type=$type, title=$title, userId=$userId, noteStoreUrl=$noteStoreUrl, webPrefixUrl=$webPrefixUrl, snippet=$snippet)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(guid)
        dest.writeInt(messageId)
        dest.writeInt(messageThreadId)
        dest.writeInt(ordering)
        dest.writeString(shardId)
        // The enum is written by name rather than by ordinal, so reordering the AttachmentType
        // constants does not change what a parcel decodes to; the name is always non-null here,
        // which the reader relies on when it force-unwraps it.
        dest.writeString(type.name)
        dest.writeString(title)
        dest.writeInt(userId)
        // Uri is itself Parcelable; a null Uri is written as a null parcelable and comes back as
        // null from readParcelable.
        dest.writeParcelable(noteStoreUrl, flags)
        dest.writeParcelable(webPrefixUrl, flags)
        dest.writeString(snippet)
    }
}
