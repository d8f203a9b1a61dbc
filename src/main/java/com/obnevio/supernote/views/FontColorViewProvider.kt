/*
 * Function object that builds a new FontColorView on each call, passing the dialog's callback.
 */
package com.obnevio.supernote.views

import android.content.Context

internal class FontColorViewProvider(private val fontStyleDialog: FontStyleDialog, private val context: Context) : () -> FontColorView {
    override fun invoke(): FontColorView = FontColorView(context, null, 0, fontStyleDialog.callback)
}
