/*
 * Form element view that inflates the text input layout into itself on construction; reading id
 * before it is assigned throws.
 */
package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.obnevio.oldEverTask.R

class FormDialogTextInput @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FormElement(context, attrs, defStyleAttr) {

  lateinit var id: String

  init {
    FrameLayout.inflate(context, R.layout.ce_form_dialog_text_input, this)
  }
}
