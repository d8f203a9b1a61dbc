/*
 * Click handler that forwards each tap to the follow activity's onFollowButtonClick and keeps no
 * state of its own.
 */
package com.obnevio.discoveryinxiang

import android.view.View

internal class EverHubFollowRetryListener(private val activity: EverHubFollowActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        EverHubFollowActivity.onFollowButtonClick(activity)
    }
}
