/*
 * Holds the fields of a form dialog event that Moshi reads and writes through a generated adapter.
 * Equality and hashing are overridden so that two events holding equal form elements compare
 * equal.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElement
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateTemplateFormDialogEvent (
        val isModal: Boolean,
        val titleText: String,
        val titleIcon: String,
        val formElements: Array<FormDialogElement>,
        val submitText: String,
        val cancelText: String,
        val correlationId: String,
        val version: String
) : CeEvent() {

    // The form elements are compared and hashed by content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateTemplateFormDialogEvent) return false
        if (isModal != other.isModal) return false
        if (titleText != other.titleText) return false
        if (titleIcon != other.titleIcon) return false
        // contentEquals compares the elements pairwise with equals. Default array equality
        // compares references, so two decoded copies of one payload would otherwise differ.
        if (!formElements.contentEquals(other.formElements)) return false
        if (submitText != other.submitText) return false
        if (cancelText != other.cancelText) return false
        if (correlationId != other.correlationId) return false
        return version == other.version
    }

    /**
     * Combines every field with the multiplier 31 and uses contentHashCode for the array, so
     * events that are equal as defined above hash alike.
     */
    override fun hashCode(): Int {
        var result = isModal.hashCode()
        result = 31 * result + titleText.hashCode()
        result = 31 * result + titleIcon.hashCode()
        result = 31 * result + formElements.contentHashCode()
        result = 31 * result + submitText.hashCode()
        result = 31 * result + cancelText.hashCode()
        result = 31 * result + correlationId.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }
}
