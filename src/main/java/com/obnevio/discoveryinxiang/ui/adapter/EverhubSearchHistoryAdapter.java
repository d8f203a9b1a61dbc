/*
 * Shows the search history strings held in the fragment's historyItems list. The list is read
 * directly on each bind and no copy is kept, so the fragment must notify this adapter after
 * changing the list. Each row gets a clear-button listener and a row click listener, both built
 * from this adapter and the row position. setItemClickListener returns the adapter so it can be
 * chained after the constructor.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewAndStringUtils;
import com.obnevio.discoveryinxiang.EverHubNoteSearchHistoryFragment;
import com.obnevio.oldEverTask.R;

/**
 * 搜索历史adapter
 */
public class EverhubSearchHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Supplies the rows. getItemCount reads its historyItems with no null check, so that list must
     * exist before the adapter is attached.
     */
    EverHubNoteSearchHistoryFragment fragment;
    EverHubNoteSearchHistoryFragment.HistoryItemListener itemClickListener;

    public EverhubSearchHistoryAdapter(EverHubNoteSearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return fragment.historyItems.size();
    }

    public EverhubSearchHistoryAdapter setItemClickListener(EverHubNoteSearchHistoryFragment.HistoryItemListener listener) {
        itemClickListener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final SearchHistoryViewHolder holder = (SearchHistoryViewHolder) viewHolder;
        // A blank entry clears the text and listeners the recycled view had before.
        if (fragment != null
                && fragment.historyItems != null
                && !TextUtils.isEmpty(fragment.historyItems.get(position))) {
            holder.historyText.setText(fragment.historyItems.get(position));
            // Both listeners hold the position as it was at bind time. The row must therefore be
            // rebound whenever positions shift.
            holder.clearButton.setOnClickListener(new ItemActionListener(this, position));
            holder.itemView.setOnClickListener(new ItemClickListener(this, position));
        } else {
            holder.historyText.setText("");
            holder.clearButton.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new SearchHistoryViewHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.layout_everhub_search_history_item, viewGroup, false));
    }

    class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView historyText;
        ImageView clearButton;

        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            ImageView icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            historyText = (TextView) itemView.findViewById(R.id.tv_history);
            clearButton = (ImageView) itemView.findViewById(R.id.iv_clear);
        }
    }




}
