/*
 * Opens DarkModelActivity from the fragment's host activity on click, using an explicit intent
 * with no extras.
 */
package com.obnevio.task

import android.content.Intent
import android.view.View

internal class DarkModeClickListener(private val fragment: TaskProfileFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.mActivity.let {
            it.startActivity(Intent(it, DarkModelActivity::class.java))
        }
    }
}
