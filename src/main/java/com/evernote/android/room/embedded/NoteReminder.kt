/*
 * Parcelable set of three nullable task timestamps mapped to the task_date, task_complete_date and
 * task_due_date columns, written and read in that order.
 */
package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore

data class NoteReminder(
  @ColumnInfo(name = "task_date") val timestamp: Long?,
  @ColumnInfo(name = "task_complete_date") val completeTimestamp: Long?,
  @ColumnInfo(name = "task_due_date") val dueTimestamp: Long?
) : Parcelable {

  @Ignore
  constructor() : this(null, null, null)

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Each nullable Long is encoded as a 1 flag followed by the value, or as a single 0 for null;
    // for example, a null completeTimestamp between two set values gives 1, t, 0, 1, d.
    timestamp?.let {
      parcel.writeInt(1)
      parcel.writeLong(it)
    } ?: parcel.writeInt(0)
    completeTimestamp?.let {
      parcel.writeInt(1)
      parcel.writeLong(it)
    } ?: parcel.writeInt(0)
    dueTimestamp?.let {
      parcel.writeInt(1)
      parcel.writeLong(it)
    } ?: parcel.writeInt(0)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<NoteReminder> = object : Parcelable.Creator<NoteReminder> {
      // The reader mirrors the writer: each nonzero flag is followed by a long to consume.
      override fun createFromParcel(parcel: Parcel): NoteReminder = NoteReminder(
        parcel.readInt().let { if (it != 0) parcel.readLong() else null },
        parcel.readInt().let { if (it != 0) parcel.readLong() else null },
        parcel.readInt().let { if (it != 0) parcel.readLong() else null }
      )
      override fun newArray(size: Int): Array<NoteReminder?> = arrayOfNulls(size)
    }
  }
}
