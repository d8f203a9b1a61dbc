/*
 * Holds the text and alert type of a confirmation prompt, keyed by a correlation id, as a CeEvent.
 * It converts to JSON through its generated adapter and to an Android Parcel through the methods
 * below. The write and read methods must handle the fields in the same order.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.ConfirmAlertType
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfirmAlertRequest(
    val correlationId: String,
    val titleText: String,
    val bodyText: String,
    val confirmText: String,
    val confirmType: ConfirmAlertType = ConfirmAlertType.NORMAL,
    val cancelText: String
) : CeEvent(), Parcelable {

    /**
     * Writes the fields in constructor order, and createFromParcel reads them back in exactly that
     * order. Reordering either side shifts every later field.
     */
    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeString(correlationId)
        dst.writeString(titleText)
        dst.writeString(bodyText)
        dst.writeString(confirmText)
        // The enum is sent by its constant name, so renaming a ConfirmAlertType constant breaks
        // parcels that are read back.
        dst.writeString(confirmType.name)
        dst.writeString(cancelText)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<ConfirmAlertRequest> {
        override fun createFromParcel(src: Parcel): ConfirmAlertRequest {
            // Each `!!` throws if the parcel holds a null string. valueOf throws
            // IllegalArgumentException for a name that matches no constant.
            return ConfirmAlertRequest(
                correlationId = src.readString()!!,
                titleText = src.readString()!!,
                bodyText = src.readString()!!,
                confirmText = src.readString()!!,
                confirmType = ConfirmAlertType.valueOf(src.readString()!!),
                cancelText = src.readString()!!
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<ConfirmAlertRequest>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfirmAlertRequest> = Creator()
    }
}
