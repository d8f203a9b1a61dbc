/*
 * Form element view that inflates the warning text layout into itself on construction and shows a
 * warning's content.
 */
package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.evernote.android.ce.binding.FormDialogElementWarningText
import com.obnevio.oldEverTask.R

class FormDialogWarningText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FormElement(context, attrs, defStyleAttr) {

  init {
    FrameLayout.inflate(context, R.layout.ce_form_dialog_warning_text, this)
  }

  fun bindWarningText(warningText: FormDialogElementWarningText) {
    // The field is looked up on every bind, so the inflated layout must contain
    // ce_warning_text_field.
    findViewById<TextView>(R.id.ce_warning_text_field).text = warningText.content
  }
}
