/*
 * Parcelable pair of flags that an email screen sends back inside an intent extra. fromIntent
 * reads the "EXTRA_RESULT" extra and falls back to a result with both flags false when the intent
 * or the extra is missing. Each flag is written as 1 or 0, and CREATOR reads them back in the same
 * order.
 */
package com.evernote.ui

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

data class EmailActivityResult(val isSendFailed: Boolean, val isSuccess: Boolean) : Parcelable {

    override fun describeContents() = 0

    /**
     * The write order must match the read order in createFromParcel, or the two flags come back
     * swapped.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isSendFailed) 1 else 0)
        parcel.writeInt(if (isSuccess) 1 else 0)
    }

    companion object {

        private val EMPTY = EmailActivityResult(false, false)

        @JvmStatic
        fun fromIntent(intent: Intent?): EmailActivityResult = if (intent == null) {
            EMPTY
        } else {
            intent.getParcelableExtra("EXTRA_RESULT") ?: EMPTY
        }

        @JvmField
        val CREATOR : Parcelable.Creator<EmailActivityResult> = object : Parcelable.Creator<EmailActivityResult> {
            override fun createFromParcel(parcel: Parcel) =
                    EmailActivityResult(
                            isSendFailed = parcel.readInt() != 0,
                            isSuccess = parcel.readInt() != 0
                    )

            override fun newArray(size: Int) = arrayOfNulls<EmailActivityResult>(size)
        }
    }
}
