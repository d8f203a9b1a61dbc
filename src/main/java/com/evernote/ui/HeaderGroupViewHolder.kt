/*
 * Group view holder that finds its top divider and title text once for each inflated row view.
 */
package com.evernote.ui

import android.view.View
import android.widget.TextView
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import com.obnevio.oldEverTask.R

class HeaderGroupViewHolder(view: View) : GroupViewHolder(view) {
    val dividerView: View = itemView.findViewById(R.id.header_title_top_divider)
    val titleView: TextView = itemView.findViewById(R.id.header_title)

}
