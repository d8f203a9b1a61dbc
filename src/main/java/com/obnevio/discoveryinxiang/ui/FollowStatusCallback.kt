/*
 * Handles a follow-status reply. The button always shows its controls and updates its state, even
 * for null, but its listener gets the unfollow flag only when a reply arrived.
 */
package com.obnevio.discoveryinxiang.ui

import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse

internal class FollowStatusCallback(
        private val isDoUnFollowed: Boolean,
        private val button: EverHubFollowButton
) : (EverHubGetFollowStatusResponse?) -> Unit {

    override fun invoke(response: EverHubGetFollowStatusResponse?) {
        button.showFollowControls()
        button.setStateByResponse(
                response,
                button.targetId,
                button.trackSource
        )

        response?.also {
            button.followClickListener?.invoke(isDoUnFollowed)
        }
    }
}
