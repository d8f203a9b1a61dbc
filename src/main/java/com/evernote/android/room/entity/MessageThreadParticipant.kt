/*
 * Links a thread to one participant as a row of message_thread_participants; the composite key of
 * message_thread_id and participant_id lets a participant appear at most once per thread. The two
 * ints are parceled in constructor order, thread first, and createFromParcel reads them back in
 * that same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(primaryKeys = ["message_thread_id", "participant_id"], tableName = "message_thread_participants")
data class MessageThreadParticipant(
    @ColumnInfo(name = "message_thread_id") val messageThreadId: Int,
    @ColumnInfo(name = "participant_id") val participantId: Int,

    ) : Parcelable {
    companion object CREATOR : Parcelable.Creator<MessageThreadParticipant> {
        override fun createFromParcel(parcel: Parcel): MessageThreadParticipant {
            return MessageThreadParticipant(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<MessageThreadParticipant?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        // The participant id is printed under the label identityId.
        return "MessageThreadParticipant(messageThreadId=$messageThreadId, identityId=$participantId)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(messageThreadId)
        dest.writeInt(participantId)
    }
}
