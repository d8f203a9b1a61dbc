package com.obnevio.reminder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.oldEverTask.R

/**
 * Holds one reminder row, with its checkbox, title, body and date views looked up once when the holder
 * is created.
 */
class ReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val checkBox: ImageView = itemView.findViewById(R.id.reminder_checkbox)
    val titleView: TextView = itemView.findViewById(R.id.reminder_title)
    val dateView: TextView = itemView.findViewById(R.id.reminder_date)
    val bodyView: TextView = itemView.findViewById(R.id.reminder_body)

    /** The note's secondary line; hidden when there is none. */
    fun setBody(text: String?) {
        bodyView.text = text
        bodyView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
