/*
 * Parcelable note source made of a name, a source URL and the originating application, each
 * nullable and stored in the source, source_url and source_app columns.
 */
package com.evernote.android.room.embedded

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters

/**
 * The converters are registered for the sourceUrl column.
 */
@TypeConverters(RoomTypeConverters::class)
data class NoteSource(
  @ColumnInfo(name = "source") val name: String?,
  @ColumnInfo(name = "source_url") val sourceUrl: Uri?,
  @ColumnInfo(name = "source_app") val sourceApplication: String?
) : Parcelable {

  @Ignore
  constructor() : this(null, null, null)

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(name)
    // The Uri goes through writeParcelable, which records null too, so it needs no separate
    // presence flag; the two strings likewise accept null.
    parcel.writeParcelable(sourceUrl, flags)
    parcel.writeString(sourceApplication)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<NoteSource> = object : Parcelable.Creator<NoteSource> {
      override fun createFromParcel(parcel: Parcel): NoteSource = NoteSource(
        parcel.readString(),
        parcel.readParcelable(NoteSource::class.java.classLoader),
        parcel.readString()
      )
      override fun newArray(size: Int): Array<NoteSource?> = arrayOfNulls(size)
    }
  }
}
