/*
 * Replaces the first newline in edited text with the given replacement, which is a single space by
 * default.
 */
package com.evernote.ui

import android.text.Editable
import com.evernote.ui.widget.SimpleTextWatcher

class NewlineReplacingWatcher(private val replacement: CharSequence = " ") : SimpleTextWatcher() {
    override fun afterTextChanged(editable: Editable) {
        // Each replacement edits the text again, so any further newlines are replaced one per
        // pass.
        val pos = editable.indexOf('\n')
        if (pos >= 0) {
            editable.replace(pos, pos + 1, replacement)
        }
    }
}
