/*
 * Supplies RecyclerView rows for notebooks: onCreateViewHolder inflates item_notebook for the
 * parent and wraps it in a NotebookRecycleHolder, which onBindViewHolder later receives and casts
 * back.
 */
package com.obnevio.notebook.adapter;

import app.util.ViewAndStringUtils;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.oldEverTask.R;

public class NotebookAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder is the only place this adapter makes holders,
        // and it makes only NotebookRecycleHolder.
        NotebookRecycleHolder notebookRecycleHolder = (NotebookRecycleHolder)holder;
        throw null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View iteminflate = ViewAndStringUtils.inflateView(parent, R.layout.item_notebook, parent, false);
        return new NotebookRecycleHolder(iteminflate);
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
