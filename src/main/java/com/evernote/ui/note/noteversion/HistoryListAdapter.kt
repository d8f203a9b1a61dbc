/*
 * Backs the version-history RecyclerView with one header row, one row per NoteVersion and a last
 * row. Adapter positions are therefore offset by one from the versions list. With no versions, the
 * last row is an empty-state row instead of the footer. The footer text is a field that the
 * show*Text methods swap and refresh in place. Item clicks report the adapter position through
 * OnPositionClickListener. Each version row builds its own horizontal portrait list and parses the
 * version's desc JSON to show which version it was recovered from.
 */
package com.evernote.ui.note.noteversion

import android.content.Context
import com.evernote.ui.note.ReverseChildDrawingOrder
import com.evernote.ui.note.RtePortraitLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.note.bean.NoteVersion
import com.google.gson.Gson
import com.obnevio.oldEverTask.R
import app.log2.LogRouter
import org.jetbrains.anko.sdk27.coroutines.onClick
import app.ui.ThemeHelper
import java.text.SimpleDateFormat
import java.util.Locale

class HistoryListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A single pattern formats both the version time and the recover-from time, so the two read
     * alike.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /**
     * Holds the footer label; it starts as load-more and is replaced only by the three show*Text
     * methods.
     */
    private var footerText: String = context.resources.getString(R.string.note_history_load_more)

    // The ordinals serve as the RecyclerView view type ids
    private enum class ViewType {
        HEADER_VIEW_TYPE, ITEM_VIEW_TYPE, EMPTY_VIEW_TYPE, FOOTER_VIEW_TYPE
    }

    /**
     * The position given is the adapter position, so subtract one to index versions.
     */
    interface OnPositionClickListener {
        fun onPositionClick(position: Int)
    }

    /**
     * Assigning a new list does not notify the adapter, so callers must trigger a refresh
     * themselves.
     */
    var versions: List<NoteVersion> = ArrayList()
    var listener: OnPositionClickListener? = null

    /**
     * With three versions, itemCount is 5: position 0 is the header, 1 to 3 are items and 4 is the
     * footer. With no versions, itemCount is 2 and position 1 is the empty row.
     */
    override fun getItemViewType(position: Int): Int {
        when {
            position == 0 -> {
                return ViewType.HEADER_VIEW_TYPE.ordinal
            }

            // This case must come before the footer case, because with no versions position 1 is
            // also the last position.
            position == 1 && itemCount == 2 -> {
                return ViewType.EMPTY_VIEW_TYPE.ordinal
            }

            position == itemCount - 1 -> {
                return ViewType.FOOTER_VIEW_TYPE.ordinal
            }

            else -> return ViewType.ITEM_VIEW_TYPE.ordinal
        }
    }

    override fun getItemCount(): Int {
        // Always at least 2: the header plus either the footer or the empty row.
        return versions.size + 2
    }

    fun showLoadingText() {
        footerText = context.resources.getString(R.string.note_history_loading)
        // itemCount - 1 is the footer only when versions is non-empty; otherwise this rebinds the
        // empty row, which ignores footerText.
        notifyItemChanged(itemCount - 1)
    }

    fun showLoadMoreText() {
        footerText = context.resources.getString(R.string.note_history_load_more)
        notifyItemChanged(itemCount - 1)
    }

    fun showLoadOverText() {
        footerText = context.resources.getString(R.string.note_history_load_over)
        notifyItemChanged(itemCount - 1)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        when (viewType) {
            ViewType.HEADER_VIEW_TYPE.ordinal -> {
                val headerHolder = holder as ViewHeaderHolder
                // The header is hidden when only the empty row follows it.
                if (itemCount == 2) {
                    headerHolder.getHeaderView().visibility = View.GONE
                } else {
                    headerHolder.getHeaderView().visibility = View.VISIBLE
                }

            }

            ViewType.EMPTY_VIEW_TYPE.ordinal -> {
                val emptyHolder = holder as ViewEmptyHolder
                if (ThemeHelper.isDarkTheme()) {
                    emptyHolder.getImageView().alpha = 0.2f
                } else {
                    emptyHolder.getImageView().alpha = 1f
                }

                // Network state is read at bind time, so the message changes only when this row is
                // rebound.
                if (NetworkUtils.isNetworkUnavailable(context)) {
                    emptyHolder.getTextView().text = context.getString(R.string.note_history_list_network_error)
                } else {
                    emptyHolder.getTextView().text = context.getString(R.string.note_history_load_empty)
                }
            }

            ViewType.FOOTER_VIEW_TYPE.ordinal -> {
                val footerHolder = holder as ViewFooterHolder
                footerHolder.getTextView().text = footerText
            }

            ViewType.ITEM_VIEW_TYPE.ordinal -> {
                val itemHolder = holder as ViewItemHolder
                // Subtracting one skips the header, so adapter position 1 shows versions[0].
                val version = versions[position - 1]

                val userInfos = version.userInfos
                if (userInfos.isNullOrEmpty()) {
                    itemHolder.getVersionList().visibility = View.GONE
                } else {
                    itemHolder.getVersionList().visibility = View.VISIBLE
                    // A fresh layout manager and adapter are built on every bind, so a recycled
                    // row never keeps the previous version's users.
                    val linearLayoutManager = RtePortraitLayoutManager(context)
                    linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    itemHolder.getVersionList().layoutManager = linearLayoutManager
                    val adapter = ItemHistoryPortraitAdapter(context)
                    itemHolder.getVersionList().setChildDrawingOrderCallback(ReverseChildDrawingOrder)
                    adapter.users = userInfos
                    itemHolder.getVersionList().adapter = adapter
                }

                itemHolder.getTitleView().text = dateFormat.format(version.ts)

                // Only versions[0] gets the latest-version label, so the list is treated as newest
                // first.
                if (position - 1 == 0) {
                    itemHolder.getNewestView().text = context.getString(R.string.note_history_latest_version)
                    itemHolder.getNewestView().visibility = View.VISIBLE
                } else {
                    itemHolder.getNewestView().visibility = View.GONE
                }

                // desc is JSON for NoteVersion.Desc, such as the one RestoreVersionTask writes,
                // and only its ts is displayed.
                if (version.desc != null) {
                    itemHolder.getDescView().visibility = View.VISIBLE
                    try {
                        val desc = Gson().fromJson(version.desc, NoteVersion.Desc::class.java)
                        itemHolder.getDescView().text = context.getString(R.string.note_history_recover_from) + " " + dateFormat.format(desc.ts)
                    } catch (e: Exception) {
                        if (LogRouter.isLoggable(6, null)) {
                            LogRouter.log(6, null, null, "###### HistoryListAdapter e : ${e.message}")
                        }
                    }
                } else {
                    itemHolder.getDescView().visibility = View.GONE
                }

                // The captured position is the one at bind time and still includes the header
                // offset.
                holder.itemView.onClick {
                    listener?.onPositionClick(position)
                }
            }

            else -> {
                //do nothing
            }
        }

    }

    /**
     * Any type other than header, empty or footer inflates a version row, matching the else branch
     * of getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            ViewType.HEADER_VIEW_TYPE.ordinal -> {
                return ViewHeaderHolder(LayoutInflater.from(context).inflate(R.layout.item_version_history_header, parent, false))
            }

            ViewType.EMPTY_VIEW_TYPE.ordinal -> {
                return ViewEmptyHolder(LayoutInflater.from(context).inflate(R.layout.item_version_history_empty, parent, false))
            }

            ViewType.FOOTER_VIEW_TYPE.ordinal -> {
                return ViewFooterHolder(LayoutInflater.from(context).inflate(R.layout.item_version_history_footer, parent, false))
            }

            else -> {
                return ViewItemHolder(LayoutInflater.from(context).inflate(R.layout.item_version_history, parent, false))
            }
        }
    }

    /**
     * Child views are found once per holder and exposed through getters, so rebinding avoids
     * repeated findViewById calls.
     */
    class ViewItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView =
            view.findViewById(R.id.itemHistoryTitle)
        private val newestView: TextView =
            view.findViewById(R.id.itemHistoryNewest)
        private val descView: TextView =
            view.findViewById(R.id.itemHistoryDesc)
        private val versionList: RecyclerView =
            view.findViewById(R.id.itemHistoryRv)

        fun getVersionList(): RecyclerView {
            return versionList
        }

        fun getTitleView(): TextView {
            return titleView
        }

        fun getNewestView(): TextView {
            return newestView
        }

        fun getDescView(): TextView {
            return descView
        }
    }

    class ViewFooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val textView: TextView = view.findViewById(R.id.footer)

        fun getTextView(): TextView {
            return textView
        }
    }

    class ViewHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val headerView: LinearLayout =
            view.findViewById(R.id.versionHistoryHeader)

        fun getHeaderView(): LinearLayout {
            return headerView
        }
    }

    /**
     * Holds the empty-state image and message, whose alpha and text are set on each bind.
     */
    class ViewEmptyHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val imageView: ImageView =
            view.findViewById(R.id.ivEmpty)
        private val textView: TextView =
            view.findViewById(R.id.tvEmpty)

        fun getImageView(): ImageView {
            return imageView
        }

        fun getTextView(): TextView {
            return textView
        }
    }
}
