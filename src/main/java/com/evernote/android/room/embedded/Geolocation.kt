/*
 * Parcelable latitude, longitude and altitude, each nullable, written and read back in that fixed
 * order.
 */
package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Ignore

data class Geolocation(
  val latitude: Double?,
  val longitude: Double?,
  val altitude: Double?
) : Parcelable {

  @Ignore
  constructor() : this(null, null, null)

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Each coordinate is written as a 1 flag plus the double, or as a lone 0 when null; the elvis
    // branch runs only for null, because the let block yields Unit, not null.
    latitude?.let {
      parcel.writeInt(1)
      parcel.writeDouble(it)
    } ?: parcel.writeInt(0)
    longitude?.let {
      parcel.writeInt(1)
      parcel.writeDouble(it)
    } ?: parcel.writeInt(0)
    altitude?.let {
      parcel.writeInt(1)
      parcel.writeDouble(it)
    } ?: parcel.writeInt(0)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Geolocation> = object : Parcelable.Creator<Geolocation> {
      // Each flag read decides whether a double follows, so a flag of 0 consumes nothing further.
      override fun createFromParcel(parcel: Parcel): Geolocation = Geolocation(
        parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
        parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
        parcel.readInt().let { if (it != 0) parcel.readDouble() else null }
      )
      override fun newArray(size: Int): Array<Geolocation?> = arrayOfNulls(size)
    }
  }
}
