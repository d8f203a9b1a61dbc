/*
 * Supplies the FormDialogRequest for injection by reading it from the Parcelable extra of the
 * activity's starting intent; the activity is resolved through its Provider only when get is
 * called.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity.Companion.EXTRA_FORM_DIALOG_REQUEST
import dagger.internal.Factory
import javax.inject.Provider

/**
 * Provides the FormDialogRequest from the calling intent
 */
class FormDialogRequestProvider(private val activity: Provider<FormDialogRequestActivity>) : Factory<FormDialogRequest> {
    companion object {
        @JvmStatic
        fun provideRequest(activity: FormDialogRequestActivity): FormDialogRequest {
            return activity.intent.run {
                // A launch intent without the extra fails with IllegalArgumentException.
                getParcelableExtra<FormDialogRequest>(EXTRA_FORM_DIALOG_REQUEST)
                    ?: throw IllegalArgumentException("Required value was null.")
            }
        }
    }

    override fun get(): FormDialogRequest {
        return provideRequest(activity.get())
    }
}
