/*
 * Event holding a correlation id, title, body, confirm and cancel texts and a ConfirmAlertType
 * that defaults to NORMAL; it is both Parcelable and Moshi-serializable.
 */
package com.evernote.android.ce.event

import android.os.Parcelable
import com.evernote.android.ce.binding.ConfirmAlertType
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class DeleteTemplateConfirmAlertEvent(
        val correlationId: String,
        val titleText: String, val bodyText: String,
        val confirmText: String, val confirmType: ConfirmAlertType = ConfirmAlertType.NORMAL,
        val cancelText: String) : CeEvent(), Parcelable
