/*
 * Click listener that closes the bookmark dialog it was given, whichever view was tapped.
 */
package com.obnevio.supernote.views

import android.view.View

internal class DismissClickListener(private val bookmarkInsertDialog: BookmarkInsertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        bookmarkInsertDialog.dismiss()
    }

}
