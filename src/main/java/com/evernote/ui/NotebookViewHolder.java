package com.evernote.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.oldEverTask.R;

/**
 * A notebook row of the notebook picker; the unread badge and count stay hidden until a count
 * above zero arrives (see NotebookUnreadCountConsumer).
 */
public class NotebookViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView unreadCountView;
    public final View badgeView;

    public NotebookViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        unreadCountView = itemView.findViewById(R.id.unread_count);
        badgeView = itemView.findViewById(R.id.badge);
    }
}
