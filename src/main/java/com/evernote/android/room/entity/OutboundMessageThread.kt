package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import app.codes.ThreadFailState

@Entity(tableName = "outbound_message_threads")
@TypeConverters(RoomTypeConverters::class)
data class OutboundMessageThread (
        @PrimaryKey(autoGenerate = true) private val id: Int,
        @ColumnInfo(name = "group_thread") private val isGroupThread: Boolean,
        @ColumnInfo(name = "fail_type") private val failType: ThreadFailState
) : Parcelable {

    /**
     * failType comes back through ThreadFailState.valueOf on the written name, so a null or
     * unmatched name throws instead of yielding a default.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readString().let { ThreadFailState.valueOf(it!!) })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // The flag is written as 1 or 0 and is read back as true for any nonzero int.
        parcel.writeInt(if (isGroupThread) 1 else 0)
        parcel.writeString(failType.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OutboundMessageThread> {
        override fun createFromParcel(parcel: Parcel): OutboundMessageThread {
            return OutboundMessageThread(parcel)
        }

        override fun newArray(size: Int): Array<OutboundMessageThread?> {
            return arrayOfNulls(size)
        }
    }
}
