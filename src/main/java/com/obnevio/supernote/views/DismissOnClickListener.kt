/*
 * Click listener that closes the given FontStyleDialog on any click.
 */
package com.obnevio.supernote.views

import android.view.View

internal class DismissOnClickListener(private val dialog: FontStyleDialog) : View.OnClickListener {
    override fun onClick(v: View?) = dialog.dismiss()
}
