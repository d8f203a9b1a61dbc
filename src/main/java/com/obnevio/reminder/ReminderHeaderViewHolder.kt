/*
 * Holds a reminder list section header row, finding its title view once so the adapter can set the
 * group title on each bind.
 */
package com.obnevio.reminder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.oldEverTask.R

class ReminderHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val titleView: TextView = view.findViewById(R.id.reminder_list_header_title)

    fun getTitle(): TextView {
        return titleView
    }

}
