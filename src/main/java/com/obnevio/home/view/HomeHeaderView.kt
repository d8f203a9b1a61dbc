package com.obnevio.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.evernote.task.helper.TaskRepository
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.Global2
import com.obnevio.discoveryinxiang.util.DiscoveryUtils
import com.obnevio.oldEverTask.R
import display.DisplayUtils
import queries.TaskFilters

/**
 * The header of the home tab: the user's avatar and name, the task button with a red dot while
 * tasks are overdue (as the task home's reminder badge counts them), and a row of cards whose
 * images load through HeaderImageTarget.
 */
class HomeHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val avatar = AvatarImageView(context).apply { id = R.id.home_header_view_avatar }
    private val name = TextView(context).apply { id = R.id.home_header_view_name }
    private val taskRedDot = View(context).apply {
        setBackgroundResource(R.drawable.ic_red_round)
        visibility = View.GONE
    }
    private val cards = LinearLayout(context)

    init {
        orientation = VERTICAL
        val row = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        val avatarSize = DisplayUtils.dpToPx(context, 40f)
        row.addView(avatar, LayoutParams(avatarSize, avatarSize))
        row.addView(name, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val task = FrameLayout(context).apply { id = R.id.home_header_view_task }
        val dotSize = DisplayUtils.dpToPx(context, 8f)
        task.addView(taskRedDot, FrameLayout.LayoutParams(dotSize, dotSize, Gravity.END or Gravity.TOP))
        row.addView(task, LayoutParams(avatarSize, avatarSize))
        addView(row, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(cards, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /** Shows the user's name, avatar and task dot again. */
    fun refresh() {
        name.text = "Hi " + DiscoveryUtils.getInstance().nickname
        setAvatar()
        refreshTaskRedDot()
    }

    /** The discovery profile's avatar while logged in there, else the account's photo. */
    fun setAvatar() {
        avatar.loadUrl(
                if (DiscoveryUtils.isLoggedIn()) DiscoveryUtils.getInstance().avatarUrl
                else Global2.accountManager().account.info().photoUrl
        )
    }

    /** The red dot shows while any task is overdue. */
    fun refreshTaskRedDot() {
        TaskRepository().getCompleteTasksByQuery(TaskFilters.EXPIRED).subscribe({ tasks ->
            taskRedDot.visibility = if (tasks.isEmpty()) View.GONE else View.VISIBLE
        }, { taskRedDot.visibility = View.GONE })
    }

    /** Fits the cards to the header's width again: each card takes an equal share. */
    fun setCardLP() {
        for (i in 0 until cards.childCount) {
            cards.getChildAt(i).layoutParams = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        }
        cards.requestLayout()
    }
}
