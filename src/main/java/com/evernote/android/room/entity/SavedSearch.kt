/*
 * Maps one row of "saved_searches" and makes it Parcelable. The format enum is written by name and
 * restored with RotateOperation.valueOf, which throws for an unknown name. The embedded scope is
 * never null, so it is written with no presence flag and read back through
 * SavedSearchScope.CREATOR right after the dirty flag.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import app.account.RotateOperation
import com.evernote.android.room.embedded.SavedSearchScope

@Entity(tableName = "saved_searches")
@TypeConverters(RoomTypeConverters::class)
data class SavedSearch(
        @PrimaryKey
        val guid: String,

        val name: String,

        val query: String,

        val format: RotateOperation,

        val usn: Int,

        @ColumnInfo(name = "dirty")
        val isDirty: Boolean,

        @Embedded
        val scope: SavedSearchScope
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(guid)
            writeString(name)
            writeString(query)
            writeString(format.name)
            writeInt(usn)
            writeInt(if (isDirty) 1 else 0)
            // The scope must come last because createFromParcel reads it after every other field.
            scope.writeToParcel(parcel, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = SavedSearchCreator()
    }

    class SavedSearchCreator : Parcelable.Creator<SavedSearch> {
        override fun createFromParcel(parcel: Parcel): SavedSearch {
            return SavedSearch(parcel.readString(), parcel.readString(), parcel.readString(),
                    RotateOperation.valueOf(parcel.readString()), parcel.readInt(), parcel.readInt() != 0,
                    SavedSearchScope.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<SavedSearch?> {
            return arrayOfNulls(size)
        }
    }
}
