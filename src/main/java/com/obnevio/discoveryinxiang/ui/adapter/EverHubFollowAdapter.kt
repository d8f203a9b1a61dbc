/*
 * Shows a list of EverHub users in a RecyclerView, with one trailing footer row after them.
 * getItemCount adds the footer only when the list is not empty. getItemViewType gives user rows
 * type 1 and the footer type 2. onCreateViewHolder picks the holder from that type, and
 * onBindViewHolder dispatches on the holder's class. Each user row shows a nickname, an optional
 * introduction, a rounded avatar that opens the user's homepage, and a follow button that is
 * hidden for the viewer's own entry.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.evernote.ui.HomePageActivity
import com.obnevio.discoveryinxiang.model.EverHubFollowUser
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder
import com.obnevio.oldEverTask.R
import android.utils.dpToPx
import com.bumptech.glide.request.RequestOptions
import app.util.ViewAndStringUtils

class EverHubFollowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items = ArrayList<EverHubFollowUser>()
    private var showFooter = true

    // one extra row at the end for the loading / no-more footer
    override fun getItemCount() = if (items.size == 0) 0 else items.size + 1

    /**
     * Positions inside the list are type 1 and anything after is type 2; with 3 items, positions 0
     * to 2 are users and position 3 is the footer.
     */
    override fun getItemViewType(position: Int) = when {
        items.size > 0 && position < items.size -> 1
        else -> 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EverHubFollowHolder -> {
                holder.bind(items[position])
            }
            is NoteFeedsBtmDescHolder -> {
                // The footer's loading or no-more state follows showFooter.
                holder.setLoading(showFooter)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            EverHubFollowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ever_hub_follow, parent, false))
        } else {
            // The footer holder gets both strings so it can switch between the loading text and
            // the no-more text.
            NoteFeedsBtmDescHolder(ViewAndStringUtils.inflate(parent, R.layout.note_feeds_btm_desc, parent, false), R.string.ever_hub_loading, R.string.ever_hub_follow_no_more)
        }
    }

    class EverHubFollowHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        fun bind(user: EverHubFollowUser) {
            val name: TextView = rootView.findViewById(R.id.tv_name)
            name.text = user.blogUser?.nickname

            // Declared nullable because the inflated layout may not contain tv_desc, so the whole
            // block is skipped then.
            val desc: TextView? = rootView.findViewById(R.id.tv_desc)
            if (desc != null) {
                desc.text = user.blogUser?.introduction
                // A null or empty introduction collapses the view so no blank gap is left in the
                // row.
                desc.visibility = if (desc.text?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }

            val avatar: ImageView = rootView.findViewById(R.id.iv_avatar)
            Glide.with(avatar.context)
                    .load(user.blogUser?.avatarUrl)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.ic_list_avatar)
                            .transform(RoundedCorners(avatar.context.dpToPx(22))))
                    .into(avatar)
            // A new listener is set on each bind so a recycled row opens the user it now shows.
            avatar.setOnClickListener(AvatarClickListener(avatar, user))

            val btn: EverHubFollowButton = rootView.findViewById(R.id.btn_follow)
            // The numeric id is passed as a string, or null when blogUser is missing.
            btn.setStateByFollowState(user.isFollowing, user.isFollowed, user.blogUser?.encryptedUserId, user.blogUser?.let { it.userId.toString() })
            btn.visibility = if (user.isViewer) View.GONE else View.VISIBLE
        }

        private class AvatarClickListener(private val avatarView: ImageView, private val user: EverHubFollowUser) : View.OnClickListener {

            override fun onClick(view: View) {
                // The homepage is opened by encrypted id, so a click does nothing when that id is
                // null or empty.
                if (!TextUtils.isEmpty(user.blogUser?.encryptedUserId)) {
                    HomePageActivity.startWithEncryptedId(avatarView.context, user.blogUser?.encryptedUserId, "")
                }
            }
        }

    }
}
