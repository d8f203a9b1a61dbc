/*
 * Applies a follow-status response to the follow screen by computing one state from both follow
 * flags. It then styles the invite text and background for that state and records whether the user
 * follows.
 */
package com.obnevio.discoveryinxiang

import android.widget.FrameLayout
import android.widget.TextView

import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.oldEverTask.R

/**
 * Updates the invite button from the follow status response and hides the progress afterwards.
 */
internal class FollowStatusHandler(
    private val activity: EverHubFollowActivity
) : (EverHubGetFollowStatusResponse?) -> Unit {

    /**
     * A null response skips all updates, but the progress indicator is hidden in every case.
     */
    override fun invoke(data: EverHubGetFollowStatusResponse?) {
        data?.let {
            val finalStatus = EverHubFollowButton.computeFollowState(
                it.isFollowing, it.isFollowed
            )
            activity.findViewById<TextView>(R.id.tv_invite)?.let { tv ->
                with(EverHubFollowButton) { tv.setFollowTextStyleByState(finalStatus) }
            }
            activity.findViewById<FrameLayout>(R.id.fr_invite).setBackgroundResource(
                EverHubFollowButton.pickBackground(
                    finalStatus, R.drawable.ic_bg_ever_hub_default,
                    R.drawable.ic_bg_ever_hub_invite
                )
            )
            // States 2 and 4 count as following; any other state records not following.
            EverHubFollowActivity.setFollowing(
                activity, finalStatus == 2 || finalStatus == 4
            )
        }

        EverHubFollowActivity.setProgressVisible(activity, false)
    }
}
