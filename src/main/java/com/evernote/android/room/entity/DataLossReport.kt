/*
 * Stores a data loss report as a Room row and lets it be passed around as a Parcelable.
 * writeToParcel and DataLossReportCreator must handle the same four fields in the same order, or
 * later fields are read from the wrong slots.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import errors.ErrorCode

/**
 * Room row for one data loss report, keyed by guid. The error code is stored through the
 * converters in RoomTypeConverters.
 */
@Entity(tableName = "data_loss_reports")
@TypeConverters(RoomTypeConverters::class)
data class DataLossReport(
    @PrimaryKey
    val guid: String,
    @ColumnInfo(name = "error_code")
    val errorCode: ErrorCode,
    @ColumnInfo(name = "param")
    val parameter: String?,
    @ColumnInfo(name = "do_not_prompt_user")
    val doNotPromptUser: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(guid)
        // Written as the enum constant name; the creator maps it back with ErrorCode.valueOf,
        // which throws if no constant has that name.
        writeString(errorCode.name)
        writeString(parameter)
        // Encoded as 1 or 0, and the creator treats any nonzero int as true.
        writeInt(if (doNotPromptUser) 1 else 0)
    }


    class DataLossReportCreator : Parcelable.Creator<DataLossReport> {
        override fun createFromParcel(source: Parcel) = with(source) {
            // Reads fields in writeToParcel order; guid and the error code name are asserted
            // non-null, while parameter may come back null.
            DataLossReport(
                readString()!!,
                ErrorCode.valueOf(readString()!!),
                readString(),
                readInt() != 0
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<DataLossReport?>(size)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataLossReport> = DataLossReportCreator()
    }
}
