/*
 * Routes the swipe-to-refresh gesture to the activity's onLoadMoreRequested, the same entry point
 * EverHubFollowReloadListener calls.
 */
package com.obnevio.discoveryinxiang

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class EverHubFollowRefreshListener(private val activity: EverHubFollowActivity) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        EverHubFollowActivity.onLoadMoreRequested(activity)
    }
}
