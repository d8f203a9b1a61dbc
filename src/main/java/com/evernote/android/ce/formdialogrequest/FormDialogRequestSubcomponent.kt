package com.evernote.android.ce.formdialogrequest

/**
 * Injects a FormDialogRequestActivity with its request, view model factory and view converter.
 */
interface FormDialogRequestSubcomponent {
    fun inject(activity: FormDialogRequestActivity)

    interface Builder {
        fun activity(activity: FormDialogRequestActivity?): Builder

        fun build(): FormDialogRequestSubcomponent
    }
}
