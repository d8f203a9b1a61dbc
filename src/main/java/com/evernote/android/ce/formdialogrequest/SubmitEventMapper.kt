/*
 * Maps every Dismissed event to true, the view model's closing flag.
 */
package com.evernote.android.ce.formdialogrequest

import io.reactivex.functions.Function

object SubmitEventMapper : Function<FormDialogRequestEvent.Dismissed, Boolean> {
    override fun apply(t: FormDialogRequestEvent.Dismissed) = true
}
