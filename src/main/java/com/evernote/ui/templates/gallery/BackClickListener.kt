/*
 * A click on the view triggers a back press on the fragment's activity; it does nothing when that
 * activity is null.
 */
package com.evernote.ui.templates.gallery

import android.view.View

internal class BackClickListener(
    private val fragment: TemplateGalleryFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.activity?.onBackPressed()
    }
}
