/*
 * Builds the idle view of the search screen: popular tags from HotTagManager, a list of saved
 * search strings, a clear-all button, and a hint shown when there is nothing else to display.
 * Saved searches are read through SearchHistory into historyItems, and the adapter is given this
 * fragment. Tapping an entry passes its text to the host search activity, and deleting one removes
 * it from both the list and storage. updateEmptyState alone decides which of the hint, header and
 * list are visible, and it runs after each change to historyItems.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import display.DisplayUtils;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker2;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.discoveryinxiang.ui.FlowLayout;
import com.obnevio.discoveryinxiang.ui.TagView;
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchHistoryAdapter;
import com.obnevio.discoveryinxiang.util.SearchHistory;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EverHubNoteSearchHistoryFragment extends BaseFragment {

    private View rootView;
    private EverhubSearchHistoryAdapter historyAdapter;
    /**
     * Replaced in onCreateView after the adapter is created; the adapter is then notified of the
     * new contents.
     */
    public List<String> historyItems = new ArrayList<>();
    private TextView emptyView;
    private RecyclerView historyList;
    private TextView popTagsTitle;
    private View headerLayout;
    private FlowLayout tagFlowLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_preview_search_history, container, false);
        emptyView = rootView.findViewById(R.id.tv_empty_history);
        // Hint, header and list start hidden; updateEmptyState sets their real visibility once
        // history is loaded.
        emptyView.setVisibility(View.GONE);
        headerLayout = rootView.findViewById(R.id.ll_header_layout);
        headerLayout.setVisibility(View.GONE);
        ImageView clearView = rootView.findViewById(R.id.iv_clear_history);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear-all empties the in-memory list before notifying the adapter, then removes
                // the everhub_search_history preference.
                historyItems.clear();
                historyAdapter.notifyDataSetChanged();
                updateEmptyState();
                AppPreferences.getAppPreferences(getHostActivity()).edit().remove("everhub_search_history").apply();
                Tracker2.trackEvent(
                        "discover",
                        "search_page",
                        "delete_history", null);
            }
        });
        historyList = rootView.findViewById(R.id.recyclerview);
        historyList.setVisibility(View.GONE);
        tagFlowLayout = rootView.findViewById(R.id.popular_tags);
        popTagsTitle = rootView.findViewById(R.id.pop_tags_title);
        // A single LayoutParams instance is shared by every tag view, with 5dp above and below and
        // 10dp on the right, so changing it changes all tags.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = layoutParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 5.0F);
        layoutParams.rightMargin = DisplayUtils.dpToPx(getContext(), 10.0F);
        Logger2 logger = HotTagManager.LOGGER;
        PopTagList hotTags = HotTagManager.Holder.INSTANCE.getHotTags(null);
        // With no hot tags or an empty detail list, no tag views are added and the title is
        // hidden, so the empty hint depends on history alone.
        if (hotTags != null && hotTags.hotTagDetail != null && hotTags.hotTagDetail.size() > 0) {
            for (int i = 0; i < hotTags.hotTagDetail.size(); i++) {
                TagView tagView = new TagView(getContext());
                // The final copy lets each click listener open the list for its own tag name.
                final TagInfo tagInfo = hotTags.hotTagDetail.get(i);
                tagView.bindTag(tagInfo);
                tagView.setLayoutParams(layoutParams);
                tagFlowLayout.addView(tagView);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EverhubTopicListActivity.startTagList(view.getContext(), tagInfo.name);
                        HashMap<String, String> ex = new HashMap<>();
                        ex.put("tag_name", tagInfo.name);
                        Tracker2.trackEventWithExtras("discover",
                                "shitang_tag",
                                "click_search_tag_hot", null, ex);
                    }
                });
            }
            popTagsTitle.setVisibility(View.VISIBLE);
        } else {
            popTagsTitle.setVisibility(View.GONE);
        }
        historyList.setItemAnimator(new DefaultItemAnimator());
        historyList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        historyAdapter = new EverhubSearchHistoryAdapter(this);
        historyAdapter.setItemClickListener(new HistoryItemListener() {
            @Override
            public void onItemClick(int position, String name) {
                // Forwards only when the host is the search activity; under any other host a tap
                // does nothing.
                if (getHostActivity() != null && getHostActivity() instanceof EverHubNoteSearchActivity) {
                    ((EverHubNoteSearchActivity) getHostActivity()).searchFor(name);
                }
            }

            @Override
            public void onItemDelete(int position, String name) {
                // Notifications go out before the item is removed. With 5 items and position 2,
                // the adapter is told row 2 was removed and rows 2 to 4 changed, and the removal
                // then leaves 4 items at indices 0 to 3.
                historyAdapter.notifyItemRemoved(position);
                if (position != historyItems.size()) {
                    historyAdapter.notifyItemRangeChanged(position, historyItems.size() - position);
                }
                if (null != historyItems) {
                    historyItems.remove(position);
                }
                updateEmptyState();
                // Storage is updated last, by name rather than by position.
                SearchHistory.removeSearchHistory(getHostActivity(), name);
            }
        });
        historyList.setAdapter(historyAdapter);
        // History is loaded after the tags are built, so updateEmptyState sees the real tag count.
        historyItems = SearchHistory.getSearchHistory(getHostActivity());
        updateEmptyState();
        if (historyItems.size() > 0 && null != historyAdapter) {
            historyAdapter.notifyDataSetChanged();
        }
        return rootView;
    }

    public interface HistoryItemListener {
        void onItemClick(int position, String item);

        void onItemDelete(int position, String item);
    }

    private void updateEmptyState() {
        // A null list is treated as empty.
        if (historyItems != null && historyItems.size() > 0) {
            emptyView.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.VISIBLE);
        } else {
            // With empty history, the hint appears only when no popular tags were added, so tags
            // alone still fill the screen.
            if (tagFlowLayout.getChildCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            headerLayout.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
        }
    }
}
