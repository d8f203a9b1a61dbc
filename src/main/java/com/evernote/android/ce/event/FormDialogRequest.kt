/*
 * Describes a form dialog request (title, form elements, button labels, correlation id and
 * version) that is both mapped to JSON and passed through Android Parcels. equals and hashCode are
 * overridden so that the element array counts by content rather than by identity. writeToParcel
 * and Creator.createFromParcel must handle the fields in exactly the same order, with the element
 * count written before the elements.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.FormDialogElement
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormDialogRequest(
    val isModal: Boolean,
    val titleText: String,
    val titleIcon: String,
    val formElements: Array<FormDialogElement>,
    val submitText: String,
    val cancelText: String,
    val correlationId: String,
    val version: String
) : CeEvent(), Parcelable {

    // Arrays are compared and hashed by content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FormDialogRequest) return false
        if (isModal != other.isModal) return false
        if (titleText != other.titleText) return false
        if (titleIcon != other.titleIcon) return false
        // contentEquals compares the arrays element by element using each element's equals.
        if (!formElements.contentEquals(other.formElements)) return false
        if (submitText != other.submitText) return false
        if (cancelText != other.cancelText) return false
        if (correlationId != other.correlationId) return false
        return version == other.version
    }

    override fun hashCode(): Int {
        // Uses contentHashCode for the array, so two requests that are equal under equals also
        // produce equal hashes.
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
    
    /**
     * Returns 0 because no special contents such as file descriptors are flagged.
     */
    override fun describeContents(): Int = 0
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Boolean is stored as 1 or 0, and createFromParcel treats any nonzero int as true.
        dest.writeInt(if (isModal) 1 else 0)
        dest.writeString(titleText)
        dest.writeString(titleIcon)
        // The count comes first so the reader knows how many readParcelable calls to make; e.g.
        // three elements are written as the int 3 followed by three parcelables.
        dest.writeInt(formElements.size)
        formElements.forEach { element ->
            dest.writeParcelable(element, flags)
        }
        dest.writeString(submitText)
        dest.writeString(cancelText)
        dest.writeString(correlationId)
        dest.writeString(version)
    }

    /**
     * Reads the fields back in the exact order that writeToParcel wrote them.
     */
    class Creator : Parcelable.Creator<FormDialogRequest> {
        override fun createFromParcel(source: Parcel): FormDialogRequest {
            val isModal = source.readInt() != 0
            // The !! throws if a null string is read, and writeToParcel writes only non-null
            // properties.
            val titleText = source.readString()!!
            val titleIcon = source.readString()!!
            val formElementsSize = source.readInt()
            // readParcelable is typed as nullable, so the built array is cast to the non-null
            // element type. The class loader of FormDialogRequest is passed so that the element
            // class can be resolved.
            @Suppress("UNCHECKED_CAST")
            val formElements = Array(formElementsSize) {
                source.readParcelable<FormDialogElement>(FormDialogRequest::class.java.classLoader)
            } as Array<FormDialogElement>
            val submitText = source.readString()!!
            val cancelText = source.readString()!!
            val correlationId = source.readString()!!
            val version = source.readString()!!
            
            return FormDialogRequest(
                isModal,
                titleText,
                titleIcon,
                formElements,
                submitText,
                cancelText,
                correlationId,
                version
            )
        }
        
        /**
         * Required by Parcelable.Creator for typed arrays, and every slot starts as null.
         */
        override fun newArray(size: Int): Array<FormDialogRequest?> = arrayOfNulls(size)
    }
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FormDialogRequest> = Creator()
    }
}
