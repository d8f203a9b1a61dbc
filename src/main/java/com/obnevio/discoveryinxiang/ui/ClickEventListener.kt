/*
 * Passes every click straight to the callback given at construction, along with the clicked view.
 */
package com.obnevio.discoveryinxiang.ui

import android.view.View

internal class ClickEventListener(
    view: ScrollShareView,
    textRes: Int,
    iconRes: Int,
    private val callback: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View) {
        callback.invoke(view)
    }
}
