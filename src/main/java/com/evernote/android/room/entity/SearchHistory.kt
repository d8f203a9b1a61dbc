/*
 * Maps one row of "search_history" and makes it Parcelable. The nullable Long and Boolean fields
 * each write an int presence flag first. The nullable isBusiness uses two ints, so true writes
 * 1,1, false writes 1,0 and null writes just 0.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search_history")
data class SearchHistory(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "_id")
        val id: Int,

        val query: String,

        @ColumnInfo(name = "updated")
        val updatedDate: Long?,

        @ColumnInfo(name = "is_business")
        val isBusiness: Boolean?
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(id)
            writeString(query)
            if (updatedDate != null) {
                writeInt(1)
                writeLong(updatedDate)
            } else {
                writeInt(0)
            }
            if (isBusiness != null) {
                writeInt(1)
                writeInt(if (isBusiness) 1 else 0)
            } else {
                writeInt(0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = SearchHistoryCreator()
    }

    class SearchHistoryCreator : Parcelable.Creator<SearchHistory> {
        override fun createFromParcel(parcel: Parcel): SearchHistory {
            // The nested conditionals read the flag first and read the value only when the flag is
            // non-zero, which keeps the reads in step with the writes.
            return SearchHistory(parcel.readInt(), parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null)
        }

        override fun newArray(size: Int): Array<SearchHistory?> {
            return arrayOfNulls(size)
        }
    }
}
