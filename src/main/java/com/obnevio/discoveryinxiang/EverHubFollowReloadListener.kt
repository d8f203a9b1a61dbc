/*
 * Click handler that asks the follow activity to load more, the same call the swipe-refresh
 * listener makes.
 */
package com.obnevio.discoveryinxiang

import android.view.View

internal class EverHubFollowReloadListener(private val activity: EverHubFollowActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        EverHubFollowActivity.onLoadMoreRequested(activity)
    }
}
