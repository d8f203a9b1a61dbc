package com.evernote.android.ce.formdialogrequest

import android.content.Context
import android.widget.LinearLayout
import com.evernote.android.ce.binding.FormDialogElement
import com.evernote.android.ce.binding.FormDialogElementTextInput
import com.evernote.android.ce.binding.FormDialogElementWarningText
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogTextInput
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogWarningText
import com.evernote.android.ce.formdialogrequest.elementviews.FormElement
import com.google.android.material.textfield.TextInputEditText
import com.obnevio.oldEverTask.R

/**
 * Builds the views of a form dialog's elements into its container, in sort order: text inputs,
 * with their label as hint and their initial value, and warning texts. Other kinds have no view.
 */
object FormDialogViewConverter {

    fun createViewsForRequest(context: Context, elements: Array<FormDialogElement>, container: LinearLayout) {
        elements.sortedWith(SortOrderComparator())
            .mapNotNull { toView(context, it) }
            .forEachIndexed { index, view -> ElementMarginSetter(index, context, container)(view) }
    }

    private fun toView(context: Context, element: FormDialogElement): FormElement? = when (element) {
        is FormDialogElementTextInput -> FormDialogTextInput(context).apply {
            id = element.id
            findViewById<TextInputEditText>(R.id.text_input_edit_text).apply {
                hint = element.label
                setText(element.initialValue)
            }
        }
        is FormDialogElementWarningText -> FormDialogWarningText(context).apply { bindWarningText(element) }
        else -> null
    }
}
