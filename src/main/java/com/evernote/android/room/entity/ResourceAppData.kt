/*
 * Maps the "resource_app_data" table, where the composite key (guid, key) allows at most one value
 * per key for each guid. Parcel support writes the three strings in order, and the creator reads
 * them back in that same order; value may be null.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity

@Entity(tableName = "resource_app_data", primaryKeys = ["guid", "key"])
data class ResourceAppData(
        val guid: String,

        val key: String,

        val value: String?
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(guid)
            writeString(key)
            writeString(value)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ResourceAppDataCreator()
    }

    class ResourceAppDataCreator : Parcelable.Creator<ResourceAppData> {
        override fun createFromParcel(parcel: Parcel): ResourceAppData {
            return ResourceAppData(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<ResourceAppData?> {
            return arrayOfNulls(size)
        }
    }
}
