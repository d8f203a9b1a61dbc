/*
 * Fills the header of a user's homepage list: toolbar, avatar, background, nickname, introduction,
 * follow, fan and like counts, public note count, comment-permission switch and empty state. init
 * sets up the toolbar once and casts the proxy listener to HomePageActivity for back and menu
 * clicks. bind refills the views for each user and branches on whether the viewer is on their own
 * page. Every other click goes through onClick to the ProxyClickListener, so clicks do nothing
 * until setProxyClickListener is called. On another user's page, bind fetches the follow status,
 * and the companion functions then show the follow button and keep the fans count in step with
 * follow taps.
 */
package com.obnevio.discoveryinxiang.ui.item

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.ui.HomePageActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.LocaleHelper
import com.obnevio.discoveryinxiang.model.BlogUser
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest
import com.obnevio.discoveryinxiang.net.EverHubFollowApi
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.oldEverTask.R
import com.bumptech.glide.request.RequestOptions
import config.ConfigurationManager

open class HomePageHeaderHolder(view: View)
    : RecyclerView.ViewHolder(view), View.OnClickListener {

    private val backgroundImage: ImageView = view.findViewById(R.id.background)
    internal val toolbar: Toolbar = view.findViewById(R.id.scrollable_toolbar)
    private val avatar: AvatarImageView = view.findViewById(R.id.user_img)
    private val nickName: TextView = view.findViewById(R.id.nick_name)
    private val introduction: TextView = view.findViewById(R.id.introduction)
    private val editButton: TextView = view.findViewById(R.id.edit)


    private val openNotesTitle: TextView = view.findViewById(R.id.open_notes_title)//公开笔记的个数

    private val commentSwitch: ImageView = view.findViewById(R.id.comment_switch)
    private val followButton: EverHubFollowButton = view.findViewById(R.id.btn_follow)

    private val emptyStateLogo: ImageView = view.findViewById(R.id.empty_state_logo)
    private val emptyStateDesc: TextView = view.findViewById(R.id.empty_state_desc)

    private val focusTitle: TextView = view.findViewById(R.id.tv_focus_title)//关注
    private val focusNum: TextView = view.findViewById(R.id.tv_focus_num)

    private val fansTitle: TextView = view.findViewById(R.id.tv_fans_title)//粉丝
    private val fansNum: TextView = view.findViewById(R.id.tv_fans_num)

    private val likeNum: TextView = view.findViewById(R.id.tv_like_num)//点赞

    private var proxyClickListener: ProxyClickListener? = null

    init {
        val avatarForeground: ImageView = view.findViewById(R.id.avatar_foreground)

        // The logo stays hidden until bind decides whether the empty state applies.
        emptyStateLogo.visibility = View.GONE

        val menuBackIc = Evernote.getAppContext().getDrawable(R.drawable.ic_back_white)
        toolbar.navigationIcon = menuBackIc
        toolbar.inflateMenu(R.menu.home_page_menu)
        toolbar.setOnClickListener(this@HomePageHeaderHolder)
        toolbar.setNavigationOnClickListener {
            // The cast means the listener must be a HomePageActivity, otherwise a
            // ClassCastException is thrown.
            if (proxyClickListener != null) {
                (proxyClickListener as HomePageActivity).finish()
            }
        }
        toolbar.setOnMenuItemClickListener { item ->
            if (proxyClickListener != null) {
                (proxyClickListener as HomePageActivity).onShareMenuItemClick(item)
            }
            // Returning true marks the menu click as handled.
            true
        }
    }

    fun bind(isViewerHomepage: Boolean, user: BlogUser, permission: SetReplyPermissionRequest.Permission?, shouldShowEmptyState: Boolean) {

        // On the viewer's own page the background and edit button are clickable and there is no
        // follow button.
        if (isViewerHomepage) {
            backgroundImage.setOnClickListener(this@HomePageHeaderHolder)
            editButton.visibility = View.VISIBLE
            editButton.setOnClickListener(this@HomePageHeaderHolder)
            followButton.visibility = View.GONE
            introduction.setHint(R.string.home_page_self_introduction_hint)
            emptyStateLogo.setImageResource(R.drawable.publish_notes_logo)
            emptyStateDesc.visibility = View.GONE
        } else {
            editButton.visibility = View.GONE
            introduction.setHint(R.string.home_page_introduction_hint)
            emptyStateLogo.setImageResource(R.drawable.unpublish_notes_logo)
            emptyStateDesc.visibility = View.VISIBLE

            // The follow button is only resolved when an encrypted id exists; the response
            // callback decides its visibility.
            user.encryptedUserId?.let {
                EverHubFollowApi.getFollowStatus(it) { response -> bindFollowStatus(this@HomePageHeaderHolder, user, response) }
            }
        }

        focusTitle.setOnClickListener(this)
        focusNum.setOnClickListener(this)

        val followingCounter = user.followingCounter
        // Counts are capped for display: null shows "0", 123456 shows "99999+", and 99999 stays
        // "99999".
        val followingText = if (followingCounter == null) "0" else if (followingCounter > 99999) "99999+" else followingCounter.toString()
        focusNum.text = followingText

        fansTitle.setOnClickListener(this)
        fansNum.setOnClickListener(this)

        val followedCounter = user.followedCounter
        val followed = if (followedCounter == null) "0" else if (followedCounter > 99999) "99999+" else followedCounter.toString()
        fansNum.text = followed

        // Likes and saves are shown as one total; likedCounter null with savedCounter 5 gives "5".
        val liked = (user.likedCounter ?: 0) + user.savedCounter
        likeNum.text = if (liked > 99999) "99999+" else liked.toString()

        // This overrides the emptyStateDesc visibility set above; the description shows only for
        // other users' empty pages.
        if (shouldShowEmptyState) {
            emptyStateDesc.visibility = if (isViewerHomepage) View.GONE else View.VISIBLE
            emptyStateLogo.visibility = View.VISIBLE
        } else {
            emptyStateDesc.visibility = View.GONE
            emptyStateLogo.visibility = View.GONE
        }

        // An empty nickname leaves the text the view already had.
        if (!TextUtils.isEmpty(user.nickname)) {
            nickName.text = user.nickname
        }

        // A null introduction keeps the existing text, so the hint set above shows when nothing
        // was ever set.
        if (user.introduction != null) {
            introduction.text = user.introduction
        }

        openNotesTitle.text = itemView.context.getString(R.string.homepage_public_note_title, user.publishCounter)

        // The switch needs all three: the viewer's own page, a known permission, and the
        // "everhub_comment_enable" setting, which defaults to true.
        if (isViewerHomepage && permission != null && ConfigurationManager.getInstance().get("everhub_comment_enable", true)) {
            commentSwitch.visibility = View.VISIBLE
            // The enabled icon is used only for a BLOG_USER target with READ_AND_WRITE level,
            // compared as strings; any other pair shows disabled. The locale picks the Chinese or
            // English artwork.
            if (permission.targetType == SetReplyPermissionRequest.TargetType.BLOG_USER.toString() && permission.permissionLevel == SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString()) {
                commentSwitch.setImageResource(if (LocaleHelper.isChinese()) R.drawable.everhub_comment_enable else R.drawable.everhub_comment_enable_eng)
            } else {
                commentSwitch.setImageResource(if (LocaleHelper.isChinese()) R.drawable.everhub_comment_disable else R.drawable.everhub_comment_disable_eng)
            }
            commentSwitch.setOnClickListener(this)
        } else {
            commentSwitch.visibility = View.GONE
        }

        val roundOptions = RequestOptions().placeholder(R.drawable.ic_list_avatar)

        Glide.with(avatar)
                .load(user.avatarUrl)
                .apply(roundOptions)
                .into(avatar)

        // Without a URL the background keeps its current image; a failed load falls back to the
        // default background.
        if (!TextUtils.isEmpty(user.backgroundImageUrl)) {
            val options = RequestOptions().placeholder(R.drawable.homepage_default_bg).error(R.drawable.homepage_default_bg)
            Glide.with(backgroundImage)
                    .load(user.backgroundImageUrl)
                    .apply(options)
                    .into(backgroundImage)
        }
    }

    fun setProxyClickListener(listener: ProxyClickListener) {
        this@HomePageHeaderHolder.proxyClickListener = listener
    }

    override fun onClick(v: View?) {
        proxyClickListener?.onProxyClick(v)
    }

    interface ProxyClickListener {
        fun onProxyClick(v: View?)
    }

    companion object {

        /**
         * A null response hides the follow button; otherwise the button takes its state from the
         * response and becomes visible.
         */
        fun bindFollowStatus(holder: HomePageHeaderHolder, user: BlogUser, getFollowStatusResponse: EverHubGetFollowStatusResponse?) {
            if (getFollowStatusResponse != null) {
                holder.followButton.setStateByResponse(getFollowStatusResponse, user.encryptedUserId, user.userId.toString())
                holder.followButton.visibility = View.VISIBLE
                // Follow and unfollow taps adjust the fans count locally instead of reloading the
                // user.
                holder.followButton.setFollowClickedEvent { unFollow -> updateFollowCount(holder, user, unFollow) }
            } else {
                holder.followButton.visibility = View.GONE
            }
        }

        fun updateFollowCount(holder: HomePageHeaderHolder, user: BlogUser, unFollow: Boolean) {
            if (unFollow) {
                // The count is built from getFollowedCounter(); for example 10 becomes 9 on
                // unfollow and 11 on follow. It is then shown with the same 99999+ cap as in bind.
                user.followedCounter = user.getFollowedCounter() - 1
            } else {
                user.followedCounter = user.getFollowedCounter() + 1
            }
            holder.fansNum.text = if (user.followedCounter == null) "0" else if (user.followedCounter!! > 99999) "99999+" else user.followedCounter.toString()
        }
    }
}
