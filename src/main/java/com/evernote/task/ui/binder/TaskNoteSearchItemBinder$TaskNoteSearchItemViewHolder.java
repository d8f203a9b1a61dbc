/*
 * Declares a bare RecyclerView.ViewHolder subclass with a protected constructor and no views of
 * its own.
 */
package com.evernote.task.ui.binder;

import androidx.recyclerview.widget.RecyclerView;

public class TaskNoteSearchItemBinder$TaskNoteSearchItemViewHolder extends RecyclerView.ViewHolder {
    protected TaskNoteSearchItemBinder$TaskNoteSearchItemViewHolder() {
        super(null);
    }
}
