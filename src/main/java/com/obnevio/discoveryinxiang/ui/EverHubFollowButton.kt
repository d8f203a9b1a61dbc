/*
 * Shows a follow button whose label, colour, icon and background track one of four states, derived
 * from whether the user follows the target and whether the target follows back. Callers must set
 * the target and tracking source with setStateByFollowState or setStateByResponse before a click
 * does anything. A click logs an event, swaps the label for a spinner and calls EverHubFollowApi
 * with a FollowStatusCallback. showFollowControls puts the label back, and isLoading reports
 * whether the spinner is showing.
 */
package com.obnevio.discoveryinxiang.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.core.content.ContextCompat
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.net.EverHubFollowApi
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.oldEverTask.R

/**
 * 关注按钮控件
 */
class EverHubFollowButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Null until one of the state setters runs; onFollowClicked returns early while it is null.
     */
    internal var targetId: String? = null
        private set
    internal var trackSource: String? = null
        private set
    internal var followClickListener: ((isFollowing: Boolean) -> Unit)? = null
        private set
    /**
     * 关注状态，分别为:
     * 1: 未关注
     * 2: 已关注
     * 3: 回关
     * 4: 相互关注
     */
    private var followState = FollowState.ACTION_FOLLOW
    private val tvFollow: TextView
    private val progressLoading: ProgressBar
    private val frameContainer: FrameLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.btn_ever_hub_follow, this, true)
        tvFollow = findViewById(R.id.tv_follow)
        progressLoading = findViewById(R.id.progress_loading)
        frameContainer = findViewById(R.id.fr_follow)
        // Clicks are taken on the label, not on the whole frame.
        tvFollow.setOnClickListener(FollowClickListener(this))
    }

    internal fun showFollowControls() {
        tvFollow.visibility = View.VISIBLE
        progressLoading.visibility = View.GONE
    }

    /**
     * 处理关注/取关按钮点击
     */
    internal fun onFollowClicked() {
        val id = targetId ?: return
        // null falls to the else branch of pickBackground, which gives the followed background
        // while the request runs.
        showFollowBackground(null)
        // INVISIBLE rather than GONE keeps the label's space, so the frame does not resize while
        // the spinner shows.
        tvFollow.visibility = View.INVISIBLE
        progressLoading.visibility = View.VISIBLE
        // States 2 and 4 mean the user already follows, so a click unfollows; states 1 and 3
        // follow instead.
        val isCancel = followState == FollowState.ACTION_CANCEL || followState == FollowState.ACTION_BOTH
        if (isCancel) {
            ShareTracker.logSocialShare("click_button_unfollow", null, trackSource)
            // The two calls differ only in the second argument, which carries the same value as
            // isCancel.
            EverHubFollowApi.updateFollowState(
                id,
                true,
                true,
                FollowStatusCallback(isCancel, this)
            )
        } else {
            ShareTracker.logSocialShare("click_button_follow", null, trackSource)
            EverHubFollowApi.updateFollowState(
                id,
                false,
                true,
                FollowStatusCallback(isCancel, this)
            )
        }
    }

    /**
     * 是否正在加载
     */
    internal fun isLoading(): Boolean = progressLoading.visibility == View.VISIBLE

    /**
     * 显示关注背景
     */
    private fun showFollowBackground(
        state: Int?
    ) {
        frameContainer.setBackgroundResource(
            pickBackground(state, R.drawable.bg_ever_hub_followed, R.drawable.bg_ever_hub_follow)
        )
    }

    /**
     * Keeps the stored state, label and background in step; every assignment of followState goes
     * through here.
     */
    private fun setFollowState(@IntRange(from = 1L, to = 4L) state: Int) {
        followState = state
        tvFollow.setFollowTextStyleByState(state)
        showFollowBackground(state)
    }

    fun setFollowClickedEvent(listener: ((Boolean) -> Unit)?) {
        this.followClickListener = listener
    }

    /**
     * 设置关注状态
     */
    fun setStateByFollowState(
        isFollowing: Boolean,
        isFollowed: Boolean,
        targetId: String?,
        trackSource: String?
    ) {
        this.targetId = targetId
        this.trackSource = trackSource
        // For example, following but not followed back gives 2.
        val newState = computeFollowState(isFollowing, isFollowed)
        setFollowState(newState)
    }

    /**
     * 设置关注状态
     */
    fun setStateByResponse(
        response: EverHubGetFollowStatusResponse?,
        targetId: String?,
        trackSource: String?
    ) {
        this.targetId = targetId
        this.trackSource = trackSource
        // With no response the current state is reapplied, which refreshes the views while keeping
        // the new target and source.
        if (response == null) {
            // 状态为空时沿用当前状态
            setFollowState(followState)
        } else {
            // This sets the target and source again to the same values.
            setStateByFollowState(
                isFollowing = response.isFollowing,
                isFollowed = response.isFollowed,
                targetId = targetId,
                trackSource = trackSource
            )
        }
    }

    /**
     * 关注状态
     * 1: 未关注
     * 2: 已关注
     * 3: 回关
     * 4: 相互关注
     */
    object FollowState {
        /**
         * These values match the 1 to 4 range declared on setFollowState.
         */
        const val ACTION_FOLLOW = 1

        const val ACTION_CANCEL = 2

        const val ACTION_FOLLOW_BACK = 3

        const val ACTION_BOTH = 4
    }

    companion object FollowStateHelper {

        /**
         * Null counts as false. (true, true) gives 4, (true, false) gives 2, (false, true) gives
         * 3, and anything else gives 1.
         */
        fun computeFollowState(isFollowing: Boolean?, isFollowed: Boolean?): Int = when {
            isFollowing == true -> {
                if (isFollowed == true) {
                    FollowState.ACTION_BOTH
                } else {
                    FollowState.ACTION_CANCEL
                }
            }

            isFollowed == true -> FollowState.ACTION_FOLLOW_BACK
            else -> FollowState.ACTION_FOLLOW
        }

        /**
         * States 1 and 3 pick followBackRes, while 2, 4, null and unknown values pick showBackRes.
         * The button passes the followed drawable as showBackRes.
         */
        fun pickBackground(state: Int?, showBackRes: Int, followBackRes: Int): Int =
            when (state) {
                FollowState.ACTION_FOLLOW, FollowState.ACTION_FOLLOW_BACK -> followBackRes
                FollowState.ACTION_CANCEL, FollowState.ACTION_BOTH -> showBackRes
                else -> showBackRes
            }

        fun TextView.setFollowTextStyleByState(state: Int) {
            val res = resources
            val text = res.getString(
                when (state) {
                    FollowState.ACTION_FOLLOW -> R.string.follow_none
                    FollowState.ACTION_FOLLOW_BACK -> R.string.follow_back
                    FollowState.ACTION_CANCEL -> R.string.followed
                    FollowState.ACTION_BOTH -> R.string.follow_both
                    else -> R.string.follow_none
                }
            )
            this.text = text
            // Followed states use the follow colour; states 1 and 3 and unknown states use the
            // white colour.
            val colorId = when (state) {
                FollowState.ACTION_CANCEL, FollowState.ACTION_BOTH -> R.color.ever_hub_follow_color
                FollowState.ACTION_FOLLOW, FollowState.ACTION_FOLLOW_BACK -> R.color.yxcommon_day_ffffff
                else -> R.color.yxcommon_day_ffffff
            }
            setTextColor(ContextCompat.getColor(context, colorId))
            // Only the states that offer a follow action show the leading icon, and 0 clears it.
            val icon = when (state) {
                FollowState.ACTION_FOLLOW, FollowState.ACTION_FOLLOW_BACK -> R.drawable.ic_ever_hub_follow
                FollowState.ACTION_CANCEL, FollowState.ACTION_BOTH -> 0
                else -> 0
            }
            setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        }
    }
}
