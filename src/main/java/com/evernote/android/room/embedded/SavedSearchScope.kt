/*
 * Parcelable trio of non-null search scope flags stored in the is_business,
 * is_personal_linked_notebooks and is_include_account columns, written and read in that order.
 */
package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore

data class SavedSearchScope(
  @ColumnInfo(name = "is_business") val isBusiness: Boolean,
  @ColumnInfo(name = "is_personal_linked_notebooks") val isPersonalLinkedNotebooks: Boolean,
  @ColumnInfo(name = "is_include_account") val includesAccount: Boolean
) : Parcelable {

  @Ignore
  constructor() : this(false, false, false)

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Booleans travel as ints, 1 for true and 0 for false; the reader treats any nonzero value as
    // true.
    parcel.writeInt(if (isBusiness) 1 else 0)
    parcel.writeInt(if (isPersonalLinkedNotebooks) 1 else 0)
    parcel.writeInt(if (includesAccount) 1 else 0)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<SavedSearchScope> {
    override fun createFromParcel(parcel: Parcel): SavedSearchScope {
      return SavedSearchScope(
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0
      )
    }

    override fun newArray(size: Int): Array<SavedSearchScope?> {
      return arrayOfNulls(size)
    }
  }
}
