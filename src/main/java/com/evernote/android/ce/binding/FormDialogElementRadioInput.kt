/*
 * Holds a radio-group element of a form dialog and lets it be passed as a Parcel. writeToParcel
 * writes type, id, label, the option count and then each Option's value and label. Creator reads
 * them back in exactly that order, so both sides must change together. Each Option is written
 * inline by calling its own writeToParcel directly. Equality and hashing treat the options array
 * by content.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * Represents a radio group input in a form dialog.
 *
 * @property type The type of the element for discriminated serialization.
 * @property id Identifier of the element.
 * @property label Text to display for the input.
 * @property options Options that can be selected.
 */
@JsonClass(generateAdapter = true)
class FormDialogElementRadioInput(
  override val type: String = "radioInput",
  val id: String,
  val label: String,
  val options: Array<Option>
) : FormDialogElement(type) {
  /**
   * Arrays compare by identity with ==, so options go through contentEquals; type is not among the
   * compared fields.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FormDialogElementRadioInput) return false

    if (id != other.id) return false
    if (label != other.label) return false
    if (!options.contentEquals(other.options)) return false

    return true
  }

  /**
   * Mixes the same fields equals compares, multiplying by 31 at each step, so elements that are
   * equal hash alike.
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + label.hashCode()
    result = 31 * result + options.contentHashCode()
    return result
  }

  /**
   * An option in a radio group.
   *
   * @property value Value of the option.
   * @property label Text to display.
   */
  class Option(val value: String, val label: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other is Option) {
        if (value != other.value) return false
        if (label != other.label) return false
        return true
      }
      return false
    }

    override fun hashCode(): Int {
      var result = value.hashCode()
      result = 31 * result + label.hashCode()
      return result
    }

    /**
     * The order must match Option.Creator.createFromParcel: value, then label.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeString(value)
      dest.writeString(label)
    }

    override fun toString(): String {
      return "Option(value=$value, label=$label)"
    }

    class Creator : Parcelable.Creator<Option> {
      override fun createFromParcel(source: Parcel): Option {
        // readString()!! throws if the parcel yields a null string.
        return Option(source.readString()!!, source.readString()!!)
      }

      override fun newArray(size: Int): Array<Option?> = arrayOfNulls(size)
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<Option> = Creator()
    }
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(type)
    dest.writeString(id)
    dest.writeString(label)
    // The count lets Creator size the array before it reads the options that follow.
    dest.writeInt(options.size)
    for (o in options) {
      o.writeToParcel(dest, 0)
    }
  }

  override fun toString(): String {
    return "FormDialogElementRadioInput(type=$type, id=$id, label=$label, options=${options.contentToString()})"
  }

  class Creator : Parcelable.Creator<FormDialogElementRadioInput> {
    override fun createFromParcel(source: Parcel): FormDialogElementRadioInput =
      with(source) {
        // Arguments run top to bottom, so fields are read in the written order; for example, two
        // options are read as Int 2 followed by four strings.
        FormDialogElementRadioInput(
          type = readString()!!,
          id = readString()!!,
          label = readString()!!,
          options = Array(readInt()) { Option.CREATOR.createFromParcel(source) }
        )
      }

    override fun newArray(size: Int): Array<FormDialogElementRadioInput?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FormDialogElementRadioInput> = Creator()
  }
}
