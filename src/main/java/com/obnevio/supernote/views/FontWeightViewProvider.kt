/*
 * Function object that builds a new FontWeightView on each call. The dialog's callback must be
 * non-null, and a null onResult becomes a no-op.
 */
package com.obnevio.supernote.views

import android.content.Context

internal class FontWeightViewProvider(private val fontStyleDialog: FontStyleDialog, private val context: Context) : () -> FontWeightView {
    override fun invoke(): FontWeightView = FontWeightView(context, null, 0, fontStyleDialog.callback!!, fontStyleDialog.param, fontStyleDialog.onResult ?: {})
}
