/*
 * Parcelable contact record whose nullable fields map to named Room columns, with
 * RoomTypeConverters registered for the non-primitive ones. writeToParcel and CREATOR must walk
 * the fields in the same order: id, name, a flagged type name, photo URL, then a flagged
 * timestamp.
 */
package com.evernote.android.room.embedded

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import app.account.ContactType

@TypeConverters(RoomTypeConverters::class)
data class Contact(
  @ColumnInfo(name = "contact_id") val id: String?,
  val name: String?,
  @ColumnInfo(name = "contact_type") val type: ContactType?,
  @ColumnInfo(name = "photo_url") val photoUrl: Uri?,
  @ColumnInfo(name = "photo_last_updated") val photoLastUpdatedTimestamp: Long?
) : Parcelable {

  @Ignore
  constructor() : this(null, null, null, null, null)

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(name)
    // The enum is sent by name behind a 1/0 presence flag; on reading, valueOf throws if the name
    // matches no ContactType constant.
    if (type != null) {
      parcel.writeInt(1)
      parcel.writeString(type.name)
    } else {
      parcel.writeInt(0)
    }

    parcel.writeParcelable(photoUrl, flags)
    // A flag precedes the Long because Parcel has no nullable long; for example, null writes only
    // 0, while 5 writes 1 and then 5.
    if (photoLastUpdatedTimestamp != null) {
      parcel.writeInt(1)
      parcel.writeLong(photoLastUpdatedTimestamp)
    } else {
      parcel.writeInt(0)
    }
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Contact> = object : Parcelable.Creator<Contact> {
      override fun createFromParcel(parcel: Parcel): Contact = Contact(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it != 0) ContactType.valueOf(parcel.readString()!!) else null },
        parcel.readParcelable(Contact::class.java.classLoader),
        parcel.readInt().let { if (it != 0) parcel.readLong() else null }
      )
      override fun newArray(size: Int): Array<Contact?> = arrayOfNulls(size)
    }
  }
}
