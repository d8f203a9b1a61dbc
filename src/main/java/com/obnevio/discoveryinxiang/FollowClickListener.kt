/*
 * Sends every click, whichever view it comes from, to the follow activity's share handler.
 */
package com.obnevio.discoveryinxiang

import android.view.View

internal class FollowClickListener(
    private val activity: EverHubFollowActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        EverHubFollowActivity.onShareClicked(activity)
    }
}
