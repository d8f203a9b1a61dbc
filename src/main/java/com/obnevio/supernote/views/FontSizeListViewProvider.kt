/*
 * Function object that, on each call, returns the font size ListView found inside the given
 * FontSizeView.
 */
package com.obnevio.supernote.views

import android.widget.ListView
import com.obnevio.oldEverTask.R

internal class FontSizeListViewProvider(private val fontSizeView: FontSizeView) : () -> ListView {
    override fun invoke(): ListView = fontSizeView.findViewById<ListView>(R.id.listview_font_size)
}
