/*
 * Function object that builds a new FontSizeView on each call, passing the dialog's callback.
 */
package com.obnevio.supernote.views

import android.content.Context

internal class FontSizeViewProvider(private val fontStyleDialog: FontStyleDialog, private val context: Context) : () -> FontSizeView {
    override fun invoke(): FontSizeView = FontSizeView(context, null, 0, fontStyleDialog.callback)
}
