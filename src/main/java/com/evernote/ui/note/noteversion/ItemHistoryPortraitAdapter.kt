/*
 * Shows up to four user avatars for a history entry, with the fourth slot a count badge instead of
 * a portrait. Users without a userID are drawn as a tinted placeholder with a visitor icon. Known
 * users get their avatar loaded with Glide, or, when the avatar URL is missing, a public-profile
 * request is sent whose result goes to PortraitDataCallback with this adapter. Both item kinds
 * report taps through OnItemClickListener with their adapter position.
 */
package com.evernote.ui.note.noteversion

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.ce.event.UserInfo
import com.evernote.util.Global
import com.evernote.widget.CircleImageView
import com.obnevio.oldEverTask.R
import httpclient.HttpClient

class ItemHistoryPortraitAdapter(
    private val context: Context
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list does not notify the adapter; the caller must do that.
     */
    var users: List<UserInfo> = ArrayList()

    var listener: OnItemClickListener? = null

    /**
     * The ordinals (NORMAL 0, MORE 1) are the view-type ints shared by getItemViewType and
     * onCreateViewHolder.
     */
    private enum class ViewType { NORMAL, MORE }

    override fun getItemCount(): Int {
        // Caps the count at four: 2 users give 2 items, while 7 users give 4, the last being the
        // badge.
        return if(users.size < 4) users.size else 4
    }

    // the fourth item shows the total count instead of a portrait
    override fun getItemViewType(position: Int): Int {
        // Only index 3 is MORE, so with exactly 4 users the fourth user's portrait is replaced by
        // a badge reading 4.
        return if(position + 1 == 4) ViewType.MORE.ordinal else ViewType.NORMAL.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            ViewType.NORMAL.ordinal -> {
                val normalHolder = holder as ViewNormalHolder
                val userInfo = users[position]
                // A null userID marks a visitor; userInfo.color must be a color string that
                // Color.parseColor accepts, or it throws IllegalArgumentException.
                if(userInfo.userID == null) {
                    normalHolder.apply {
                        portrait.setColorFilter(Color.parseColor(userInfo.color))
                        portraitVisitor.visibility = View.VISIBLE
                    }
                } else {
                    normalHolder.apply {
                        // Holders are recycled, so a holder that last showed a visitor must have
                        // its tint and visitor icon cleared here.
                        portrait.colorFilter = null
                        portraitVisitor.visibility = View.GONE
                        // A userID of "0" always takes the Glide branch, even without an avatar
                        // URL.
                        if(userInfo.avatarUrl == null && "0" != userInfo.userID) {
                            //userID = 0 时, 不调接口
                            val appAccount = Global.accountManager().account
                            val accessToken: String? = appAccount.authToken
                            HttpClient.getInstance().newRequest().apply {
                                addHeader("auth", accessToken)
                                addParam("userId", userInfo.userID)
                                url(appAccount.info().serviceUrl + "/third/profile/public/restful/public-user-profile")
                                // The request is asynchronous; this bind does not wait for the
                                // profile to arrive.
                                enqueue(PortraitDataCallback(this@ItemHistoryPortraitAdapter))
                            }
                        } else {
                            Glide.with(context).load(userInfo.avatarUrl)
                                .placeholder(R.drawable.ic_profile_default)
                                .into(portrait)
                        }
                    }
                }

                // Visitors and known users both get a border in their own color.
                normalHolder.portrait.setBorderColor(Color.parseColor(userInfo.color))

                normalHolder.itemView.setOnClickListener {
                    // The click reports the position captured when this item was bound.
                    listener?.onItemClick(position)
                }
            }
            ViewType.MORE.ordinal -> {
                val moreHolder = holder as ViewMoreHolder
                moreHolder.apply {
                    // Shows the total number of users, not the number hidden; 9 users show "9".
                    moreCount.text = users.size.toString()
                }
                moreHolder.itemView.setOnClickListener {
                    listener?.onItemClick(position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.MORE.ordinal -> {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_version_history_child_more, parent, false)
                ViewMoreHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_version_history_portrait_child, parent, false)
                ViewNormalHolder(itemView)
            }
        }
    }

    /**
     * Avatar slot: portrait holds the image or the tint, and portraitVisitor is the overlay shown
     * only for users without a userID.
     */
    class ViewNormalHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val portrait: CircleImageView = itemView.findViewById(R.id.portrait)
        val portraitVisitor: ImageView = itemView.findViewById(R.id.portraitVisitor)
    }

    /**
     * Badge slot showing the user count.
     */
    class ViewMoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val portrait: ImageView = itemView.findViewById(R.id.portrait)
        val moreCount: TextView = itemView.findViewById(R.id.moreCount)
    }

    interface OnItemClickListener {
        /**
         * View.OnClick callback
         * @param position The clicked item's position
         */
        fun onItemClick(position: Int)
    }

}
