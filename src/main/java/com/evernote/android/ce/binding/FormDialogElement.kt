package com.evernote.android.ce.binding

import android.os.Parcelable

/**
 * One element of a form dialog the editor asks for; type names the kind ("textInput",
 * "warningText", "radioInput", "infoText") that FormDialogElementJsonAdapter reads and writes by.
 */
sealed class FormDialogElement(open val type: String, val sortOrder: Int? = null) : Parcelable
