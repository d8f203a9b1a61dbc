/*
 * Returns the outcome of a form dialog as an event: the correlation id, a FormSubmitResult and an
 * optional map of values keyed by String. It can travel as a Parcelable and through Moshi.
 * Equality and hashing use all three properties, and a null values map hashes as 0.
 */
package com.evernote.android.ce.event

import android.os.Parcelable
import com.evernote.android.ce.binding.Element
import com.evernote.android.ce.binding.FormSubmitResult
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
class FormDialogResponse(

    val correlationId: String,

    val result: FormSubmitResult,

    val values: Map<String, Element>?

) : CeEvent(), Parcelable {

    override fun equals(other: Any?): Boolean =
        this === other || other is FormDialogResponse &&
                correlationId == other.correlationId &&
                result == other.result &&
                values == other.values

    override fun hashCode(): Int {
        var result1 = correlationId.hashCode()
        result1 = 31 * result1 + result.hashCode()
        result1 = 31 * result1 + (values?.hashCode() ?: 0)
        return result1
    }

    override fun toString(): String =
            "FormDialogResponse(correlationId=$correlationId, result=$result, values=$values)"
}
