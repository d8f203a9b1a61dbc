package com.evernote.ui;

import android.view.View;

/**
 * A stack row of the notebook picker; clicking it expands or collapses the stack's notebooks.
 */
public class NotebookGroupViewHolder extends NotebookViewHolder {
    private final NotebookPickerAdapter adapter;
    String stack;

    public NotebookGroupViewHolder(View itemView, NotebookPickerAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    /**
     * Expands the stack when collapsed, collapses it when expanded.
     */
    public void toggle() {
        adapter.toggleStack(stack);
    }
}
