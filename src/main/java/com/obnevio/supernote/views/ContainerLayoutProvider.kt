/*
 * Function object that, on each call, returns the container LinearLayout looked up in the given
 * FontStyleDialog.
 */
package com.obnevio.supernote.views

import android.widget.LinearLayout
import com.obnevio.oldEverTask.R

internal class ContainerLayoutProvider(private val fontStyleDialog: FontStyleDialog) : () -> LinearLayout {
    override fun invoke(): LinearLayout = fontStyleDialog.findViewById<LinearLayout>(R.id.container)
}
