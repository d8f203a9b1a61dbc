/*
 * Carries the user's answer to a confirmation alert, matched to its request by correlationId, as a
 * CeEvent. It converts to JSON through its generated adapter and to an Android Parcel through the
 * methods below.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfirmAlertResponse(
    val correlationId: String,
    val result: ConfirmAlertResult
) : CeEvent(), Parcelable {

    /**
     * The id is written first and the enum's constant name second. createFromParcel must read them
     * in that order.
     */
    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeString(correlationId)
        dst.writeString(result.name)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<ConfirmAlertResponse> {
        /**
         * Throws if either string is null or the name matches no ConfirmAlertResult constant.
         */
        override fun createFromParcel(src: Parcel): ConfirmAlertResponse {
            return ConfirmAlertResponse(
                correlationId = src.readString()!!,
                result = ConfirmAlertResult.valueOf(src.readString()!!)
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<ConfirmAlertResponse>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfirmAlertResponse> = Creator()
    }
}
