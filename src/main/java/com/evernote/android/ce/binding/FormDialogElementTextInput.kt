/*
 * Holds a text-input element of a form dialog, with a required flag and a starting value, and lets
 * it be passed as a Parcel. writeToParcel and Creator.createFromParcel use the same order: type,
 * id, label, flag, initial value. The two must change together. equals and hashCode cover all five
 * properties, type included.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FormDialogElementTextInput(
  override val type: String = "textInput",
  /**
   * Identifier of the element.
   */
  val id: String,
  /**
   * Label to display for the input.
   */
  val label: String,
  /**
   * Whether the input is required.
   */
  val isRequired: Boolean,
  /**
   * Initial input value.
   */
  val initialValue: String
) : FormDialogElement(type) {
  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(type)
    dest.writeString(id)
    dest.writeString(label)
    // The flag goes into the parcel as an Int; Creator maps any nonzero value back to true.
    dest.writeInt(if (isRequired) 1 else 0)
    dest.writeString(initialValue)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FormDialogElementTextInput) return false

    if (type != other.type) return false
    if (id != other.id) return false
    if (label != other.label) return false
    if (isRequired != other.isRequired) return false
    if (initialValue != other.initialValue) return false

    return true
  }

  override fun hashCode(): Int {
    var result = type.hashCode()
    result = 31 * result + id.hashCode()
    result = 31 * result + label.hashCode()
    // true adds 1 and false adds 0 to the running hash.
    result = 31 * result + (if (isRequired) 1 else 0)
    result = 31 * result + initialValue.hashCode()
    return result
  }

  override fun toString(): String {
    return "FormDialogElementTextInput(type=$type, id=$id, label=$label, isRequired=$isRequired, initialValue=$initialValue)"
  }

  class Creator : Parcelable.Creator<FormDialogElementTextInput> {
    override fun createFromParcel(source: Parcel): FormDialogElementTextInput {
      // Named arguments still run top to bottom, matching writeToParcel's order; readString()!!
      // throws if a null string comes back.
      return FormDialogElementTextInput(
        type = source.readString()!!,
        id = source.readString()!!,
        label = source.readString()!!,
        isRequired = source.readInt() != 0,
        initialValue = source.readString()!!
      )
    }

    override fun newArray(size: Int): Array<FormDialogElementTextInput?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FormDialogElementTextInput> = Creator()
  }
}
