/*
 * Builds a popup that lists users, each row showing an avatar, a border colour and a display name.
 * The layout is inflated and its container given a tinted background. A header text reports how
 * many users there are. The rows are filled through PopupAdapter, which gets its whole list before
 * it is attached to the RecyclerView. Rows with a null userID show a tinted default icon and a
 * visitor badge, while the others load an avatar through Glide. The PopupWindow is returned
 * without being shown.
 */
package com.evernote.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.evernote.android.ce.event.AwarenessUserType
import com.evernote.android.ce.event.UserInfo
import com.obnevio.oldEverTask.R

object PortraitPopupWindowUtil {

    @JvmStatic
    fun createPortraitPopup(context: Context, anchorView: View, list: List<UserInfo>): PopupWindow {
        // The root is null, so the root layout parameters declared in the XML are not applied; the
        // PopupWindow later sets the size.
        val view = LayoutInflater.from(context).inflate(
            R.layout.popup_layout_portrait_detail, null, false
        )

        val container = view.findViewById<LinearLayout>(
            R.id.portraitContainer
        )

        run {
            // The non-null assertion makes a missing drawable resource fail here with an exception
            // rather than later.
            val bgDrawable = context.getDrawable(
                R.drawable.ic_popup_portrait_bg
            )!!
            DrawableCompat.setTintList(
                bgDrawable,
                ColorStateList.valueOf(context.resources.getColor(R.color.version_list_empty_bg_color))
            )
            container.background = bgDrawable
        }

        val descText = view.findViewById<TextView>(
            R.id.portraitPopupText
        )

        // The count is passed as text into the format string, so a list of 3 users puts "3" in the
        // message.
        descText.text = context.getString(
            R.string.note_history_popup_tip,
            list.size.toString()
        )

        val popupRv = view.findViewById<RecyclerView>(
            R.id.portraitPopupRV
        )

        popupRv.layoutManager = LinearLayoutManager(
            context
        ).apply {
            this.orientation = LinearLayoutManager.VERTICAL
        }

        popupRv.adapter = PopupAdapter(
            context
        ).also {
            it.setItems(list)
        }

        // The window starts at 0 by 0 pixels and is focusable, so it takes key events such as back
        // while shown.
        return PopupWindow(
            view,
            0,
            0,
            true
        ).apply {
            // A transparent background is set so that outside touches are delivered and can
            // dismiss the window.
            this.setBackgroundDrawable(ColorDrawable(0))
            this.isOutsideTouchable = true
            this.isTouchable = true
        }
    }

    class PopupAdapter(
        private val context: Context
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * It starts empty, so getItemCount returns 0 until setItems is called.
         */
        private var normalList: List<UserInfo> = mutableListOf()

        fun setItems(
            normalList: List<UserInfo>
        ) {
            // Only the reference is stored and no change notification is sent, so this must run
            // before the adapter is attached, as createPortraitPopup does.
            this.normalList = normalList
        }

        override fun getItemCount(
        ): Int {
            return normalList.size
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            // onCreateViewHolder only ever creates ViewNormalHolder, so this cast holds for every
            // row.
            holder as ViewNormalHolder
            val userInfo = normalList[position]

            // users without an id are shown as visitors
            if (userInfo.userID == null) {
                // A recycled row may still have an avatar load pending, and clearing it stops that
                // load from overwriting the default icon.
                Glide.with(context).clear(holder.itemImg)
                holder.itemImg.setImageResource(R.drawable.ic_profile_default)
                // Color.parseColor throws IllegalArgumentException when the colour string cannot
                // be parsed, for example "red-ish" rather than "#FF0000".
                holder.itemImg.setColorFilter(
                    Color.parseColor(
                        userInfo.color
                    )
                )
                holder.itemVisitor.visibility = View.VISIBLE

            } else {
                // The row may be recycled from a visitor row, so the tint and badge left over from
                // that branch are undone here.
                holder.itemImg.colorFilter = null
                holder.itemVisitor.visibility = View.GONE
                (Glide.with(
                    context
                ).load(
                    userInfo.avatarUrl
                ).placeholder(
                    R.drawable.ic_profile_default
                ) as RequestBuilder<*>).into(
                    holder.itemImg
                )
            }

            // Every row gets a border in the user's colour, whichever branch above ran.
            holder.itemImg.setBorderColor(
                Color.parseColor(
                    userInfo.color
                )
            )

            // userType is compared with the ordinal of ANONYMITY. Anonymous users always get the
            // visitor label, even when a name is set, and other users with a null or empty name
            // get the fallback label.
            when (userInfo.userType) {
                AwarenessUserType.ANONYMITY.ordinal -> {
                    holder.itemName.text = context.getString(
                        R.string.note_history_popup_item_visitor_name
                    )
                }
                else -> {

                    if (TextUtils.isEmpty(
                            userInfo.name
                        )) {
                        holder.itemName.text = context.getString(
                            R.string.note_history_popup_item_yx_name
                        )
                    } else {
                        holder.itemName.text = userInfo.name
                    }
                }
            }

            // Setting any listener makes the row clickable, but the shared listener does nothing
            // on a tap.
            holder.itemView.setOnClickListener(
                NoOpClickListener
            )
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // The parent is passed so its layout parameters apply, but attachToRoot is false
            // because RecyclerView adds the view itself.
            val view = LayoutInflater.from(context).inflate(
                R.layout.item_popup_layout_portrait_detail, parent, false
            )

            return ViewNormalHolder(
                view
            )
        }

        class ViewNormalHolder(
            view: View
        ) : RecyclerView.ViewHolder(
            view
        ) {

            val itemImg = view.findViewById<CircleImageView>(
                R.id.portraitImg
            )

            val itemName = view.findViewById<TextView>(
                R.id.nickName
            )

            val itemVisitor = view.findViewById<ImageView>(
                R.id.portraitVisitor
            )

        }
    }

}
