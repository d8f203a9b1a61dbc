/*
 * Callback that receives the popup option the user picked, along with its key.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.binding.OptionsPopupOption

interface OptionSelectListener {
    fun onOptionSelected(key: String, option: OptionsPopupOption)
}
