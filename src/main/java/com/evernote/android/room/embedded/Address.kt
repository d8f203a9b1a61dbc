/*
 * Parcelable city, state and country triple with every field nullable; an instance is written as
 * three strings in that order, and CREATOR rebuilds it by reading them back in the same order.
 */
package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Ignore

data class Address(
  val city: String?,
  val state: String?,
  val country: String?
) : Parcelable {

  @Ignore
  constructor() : this(null, null, null)

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(city)
    parcel.writeString(state)
    parcel.writeString(country)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Address> = object : Parcelable.Creator<Address> {
      override fun createFromParcel(parcel: Parcel): Address =
        Address(parcel.readString(), parcel.readString(), parcel.readString())
      override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)
    }
  }
}
