/*
 * A warning-text element of a form dialog, holding a type tag that defaults to "warningText" and a
 * content string. Its generated Moshi adapter reads it from JSON, and it passes between Android
 * components as a Parcelable through the CREATOR below.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormDialogElementWarningText(
    override val type: String = "warningText",
    val content: String
) : FormDialogElement(type), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<FormDialogElementWarningText> {
        override fun createFromParcel(parcel: Parcel): FormDialogElementWarningText {
            // Fields are read back in the order writeToParcel wrote them, type then content, so
            // the two methods must change together.
            return FormDialogElementWarningText(
                type = parcel.readString(),
                content = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FormDialogElementWarningText?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<FormDialogElementWarningText> = Creator()
    }
}
