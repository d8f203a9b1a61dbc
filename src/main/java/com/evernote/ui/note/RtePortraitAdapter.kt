/*
 * Binds each UserInfo in userList to a round avatar item. A user with no userID is shown as a
 * visitor, tinted with the user's color and marked with an overlay. Any other user gets an image
 * loaded with Glide from avatarUrl. Both kinds get a border in the user's color and are dimmed
 * unless they are online. Clicks report the item's current adapter position to listener.
 */
package com.evernote.ui.note

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.ce.event.AwarenessStatus
import com.evernote.android.ce.event.UserInfo
import com.evernote.widget.CircleImageView
import com.obnevio.oldEverTask.R
import logging.Logger2

class RtePortraitAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The fragment assigns this list directly; assigning it does not notify the adapter of any
     * change.
     */
    var userList: MutableList<UserInfo> = mutableListOf()
    /**
     * When false, every avatar is dimmed to 0.2 whatever its status.
     */
    var onlineStatusEnabled = true
    var listener: ItemClickListener? = null


    override fun getItemCount(): Int {
        return userList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only one view type exists, so every holder is a ViewNormalHolder.
        bindNormalHolder(holder as ViewNormalHolder, position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val baseView = LayoutInflater.from(context).inflate(R.layout.item_rte_portrait, parent, false)
        return ViewNormalHolder(baseView)
    }


    private fun bindNormalHolder(holder: ViewNormalHolder, position: Int) {
        val userID = userList[position]
        if (userID.userID == null) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "###### bindNormalHolder userID = NUll")
            }
            // Visitors get no image load; the avatar is tinted with the user's color instead.
            holder.avatarView.setColorFilter(Color.parseColor(userID.color))
            holder.visitorView.visibility = View.VISIBLE
        } else {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "###### bindNormalHolder userID = ${userID.avatarUrl}")
            }
            // Holders are recycled, so the tint and visitor overlay from an earlier visitor
            // binding must be reset.
            holder.avatarView.colorFilter = null
            holder.visitorView.visibility = View.GONE
            Glide.with(context).load(userID.avatarUrl)
                .placeholder(R.drawable.ic_visit_avator)
                .into(holder.avatarView)
        }
        holder.avatarView.setBorderColor(Color.parseColor(userID.color))
        // Full opacity requires the flag and a status equal to ON_LINE's ordinal; any other status
        // is drawn at 0.2.
        if (onlineStatusEnabled && userID.status == AwarenessStatus.ON_LINE.ordinal) {
            holder.avatarView.alpha = 1.0f
        } else {
            holder.avatarView.alpha = 0.2f
        }
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, so it reflects later moves; it is
            // NO_POSITION (-1) if the item has since been removed.
            listener?.onItemClick(holder.adapterPosition)
        }
    }

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }


    class ViewNormalHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: CircleImageView
        val visitorView: ImageView

        init {
            avatarView = itemView.findViewById(R.id.portrait)
            visitorView = itemView.findViewById(R.id.portraitVisitor)
        }
    }

}
