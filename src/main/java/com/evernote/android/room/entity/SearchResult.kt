package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * search_def_id holds the _id of a search_definitions row, and each row pairs that definition with
 * one result guid.
 */
@Entity(tableName = "search_results")
data class SearchResult(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "_id")
        val id: Int,

        @ColumnInfo(name = "search_def_id")
        val searchDefinitionId: Int,

        val guid: String
) : Parcelable {
    override fun describeContents(): Int = 0
    /**
     * Order is id, searchDefinitionId, guid; createFromParcel reads in the same sequence, so both
     * must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(id)
            writeInt(searchDefinitionId)
            writeString(guid)
        }
    }

    companion object {
        @JvmField
        val CREATOR = SearchResultCreator()
    }

    class SearchResultCreator : Parcelable.Creator<SearchResult> {
        override fun createFromParcel(parcel: Parcel): SearchResult {
            return SearchResult(parcel.readInt(), parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<SearchResult?> {
            return arrayOfNulls(size)
        }
    }
}
