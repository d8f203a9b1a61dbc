/*
 * Holds one row per start_char in string_grouping_lookup, pairing it with an optional group_char.
 * Both strings are parcelled in the same order in which they are read back.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "string_grouping_lookup")
data class StringGroupingLookup(
    @PrimaryKey @ColumnInfo(name = "start_char") val startCharacter: String,
    @ColumnInfo(name = "group_char") val groupCharacter: String?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) =
        parcel.run {
            writeString(startCharacter)
            // writeString accepts null, so a missing groupCharacter survives the round trip as
            // null.
            writeString(groupCharacter)
        }

    companion object {
        @JvmField
        val CREATOR = StringGroupingLookupParcelCreator()
    }

    class StringGroupingLookupParcelCreator : Parcelable.Creator<StringGroupingLookup> {

        override fun createFromParcel(`in`: Parcel) = `in`.run {
            StringGroupingLookup(
                readString(),
                readString()
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, as Parcelable.Creator needs
         * for typed arrays.
         */
        override fun newArray(size: Int) = arrayOfNulls<StringGroupingLookup>(size)
    }
}
