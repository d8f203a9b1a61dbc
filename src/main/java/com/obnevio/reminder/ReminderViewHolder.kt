package com.obnevio.reminder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.oldEverTask.R

/**
 * Holds one reminder row, with its checkbox, title and date views looked up once when the holder
 * is created.
 */
class ReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val checkBox: ImageView = itemView.findViewById(R.id.reminder_checkbox)
    val titleView: TextView = itemView.findViewById(R.id.reminder_title)
    val dateView: TextView = itemView.findViewById(R.id.reminder_date)
}
