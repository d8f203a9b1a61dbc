package com.evernote.android.ce.formdialogrequest

/**
 * Hands out builders of the form dialog's component; the account component provides it.
 */
interface FormDialogRequestComponentProvider {
    fun formDialogRequestComponentBuilder(): FormDialogRequestSubcomponent.Builder
}
