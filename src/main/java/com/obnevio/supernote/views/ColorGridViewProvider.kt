/*
 * Function object that, on each call, returns the color GridView found inside the given
 * FontColorView.
 */
package com.obnevio.supernote.views

import android.widget.GridView
import com.obnevio.oldEverTask.R

internal class ColorGridViewProvider(private val fontColorView: FontColorView) : () -> GridView {
    override fun invoke(): GridView = fontColorView.findViewById(R.id.color)
}
