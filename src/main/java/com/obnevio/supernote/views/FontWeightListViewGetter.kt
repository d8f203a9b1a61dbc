/*
 * Function object that looks up the font weight list inside the given FontWeightView and returns
 * null when no such view is found.
 */
package com.obnevio.supernote.views

import android.view.View
import android.widget.ListView
import com.obnevio.oldEverTask.R

internal class FontWeightListViewGetter(private val fontWeightView: FontWeightView) : () -> ListView? {
    override fun invoke(): ListView? {
        return fontWeightView.findViewById<View>(R.id.listview_font_weight) as ListView?
    }
}
