/*
 * Keeps sync progress counters as a row in usn_state and copies them through an Android Parcel.
 * Each of the three nullable Ints is written as a presence flag followed by the value only when
 * non-null. createFromParcel reads each flag before deciding whether to read a value, so the two
 * methods must list the fields in the same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "usn_state")
data class UsnState(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val usn: Int?,
    @ColumnInfo(name = "business_usn") val businessUsn: Int?,
    @ColumnInfo(name = "msg_max_event_id") val messageMaxEventId: Int?,
    @ColumnInfo(name = "initial_update_count") val initialUpdateCount: Int,
    @ColumnInfo(name = "is_backfilling_business") val isBackfillingBusiness: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // For example usn null and businessUsn 7 write 0, 1, 7; reading the first 0 yields null
        // and moves straight on to the next flag.
        usn?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        businessUsn?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        messageMaxEventId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeInt(initialUpdateCount)
        parcel.writeInt(if (isBackfillingBusiness) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UsnState> {
            override fun createFromParcel(parcel: Parcel): UsnState = UsnState(
                id = parcel.readInt(),
                usn = if (parcel.readInt() != 0) parcel.readInt() else null,
                businessUsn = if (parcel.readInt() != 0) parcel.readInt() else null,
                messageMaxEventId = if (parcel.readInt() != 0) parcel.readInt() else null,
                initialUpdateCount = parcel.readInt(),
                isBackfillingBusiness = parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<UsnState?> = arrayOfNulls(size)
        }
    }
}
