/*
 * Parcelable recipient contact with nullable id, name, type and photo URL mapped to named Room
 * columns; it has no photo timestamp, so its parcel layout ends after the photo URL.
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
data class OutboundReshareRecipientContact(
  @ColumnInfo(name = "contact_id") val id: String?,
  val name: String?,
  @ColumnInfo(name = "contact_type") val type: ContactType?,
  @ColumnInfo(name = "photo_url") val photoUrl: Uri?
) : Parcelable {

  @Ignore
  constructor() : this(null, null, null, null)

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(name)
    // The type is written as a 1 flag and the enum name, or as just 0 when null; for example, a
    // null type and no photo give id, name, 0, then a null parcelable.
    if (type != null) {
      parcel.writeInt(1)
      parcel.writeString(type.name)
    } else {
      parcel.writeInt(0)
    }

    parcel.writeParcelable(photoUrl, flags)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<OutboundReshareRecipientContact> = object : Parcelable.Creator<OutboundReshareRecipientContact> {
      override fun createFromParcel(parcel: Parcel): OutboundReshareRecipientContact = OutboundReshareRecipientContact(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it != 0) ContactType.valueOf(parcel.readString()!!) else null },
        parcel.readParcelable(OutboundReshareRecipientContact::class.java.classLoader)
      )
      override fun newArray(size: Int): Array<OutboundReshareRecipientContact?> = arrayOfNulls(size)
    }
  }
}
