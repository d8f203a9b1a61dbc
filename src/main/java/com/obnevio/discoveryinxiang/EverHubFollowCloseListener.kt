/*
 * Closes the follow screen by finishing the activity it was built with, on any tap.
 */
package com.obnevio.discoveryinxiang

import android.view.View

internal class EverHubFollowCloseListener(private val activity: EverHubFollowActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
