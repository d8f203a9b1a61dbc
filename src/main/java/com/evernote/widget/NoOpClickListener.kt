/*
 * Shared click listener whose handler ignores every tap on the view it is set on.
 */
package com.evernote.widget

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(
    v: View
  ) {
        // NO-OP
    }
}
