/*
 * Updates the dialog's clear and insert buttons after each text change, as subscribed in
 * LinkSearchDialog.onCreate.
 */
package com.obnevio.mindmap.link

import android.util.Patterns
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.obnevio.oldEverTask.R
import io.reactivex.functions.Consumer
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent

// The insert button is only shown for web URLs or note links.
internal class SearchVisibilityConsumer<T>(
        val dialog: LinkDialogHolder.LinkSearchDialog,
) : Consumer<T> {
    override fun accept(it: T) {
        dialog.findViewById<ImageView>(R.id.iv_clear)?.isVisible =
                (it as TextViewAfterTextChangeEvent).editable()?.isNotEmpty() == true
        // Insert is visible when the text is non-empty and either matches Patterns.WEB_URL or
        // passes isNoteLink. Otherwise takeIf yields null, which isNullOrEmpty turns into hidden.
        dialog.findViewById<TextView>(R.id.tv_insert)?.isVisible =
                !it.editable().toString().takeIf {
                    it.isNotEmpty() && Patterns.WEB_URL.matcher(it).matches()
                        .or(dialog.isNoteLink(it))
                }.isNullOrEmpty()
    }
}
