/*
 * Records one failed operation with its time and optional message as a Room row, and parcels it in
 * id, operation, timestamp, message order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "error_log_table")
data class ErrorLog(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val operation: String,
    @ColumnInfo(name = "err_time")
    val timestamp: Long,
    val message: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(operation)
        writeLong(timestamp)
        writeString(message)
    }

    class ErrorLogCreator : Parcelable.Creator<ErrorLog> {
        override fun createFromParcel(source: Parcel) = with(source) {
            // Read order must match writeToParcel; operation is asserted non-null and message may
            // be null.
            ErrorLog(readInt(), readString()!!, readLong(), readString())
        }

        override fun newArray(size: Int) = arrayOfNulls<ErrorLog?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ErrorLog> = ErrorLogCreator()
    }
}
