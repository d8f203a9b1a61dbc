/*
 * Feeds a RecyclerView with a strip of tags where position 0 always uses the recommended-tag
 * layout and every later position uses the plain tag layout. updateTags rebuilds the list as one
 * synthetic recommended entry followed by at most 20 hot tags, while clearAndNotify and
 * addTagsAndNotify replace or extend it and refresh the view. A tap on either kind of row opens
 * EverhubTopicListActivity and logs the same tracking event with the tag's name.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewAndStringUtils;

import com.bumptech.glide.Glide;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.discoveryinxiang.ui.item.RecommendTagHolder;
import com.obnevio.discoveryinxiang.ui.item.TagHolder;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagsAdapter extends RecyclerView.Adapter {

    private List<TagInfo> items = new ArrayList<>();

    /**
     * A null hotTagDetail leaves the current items untouched. Otherwise the list is rebuilt: with
     * 35 hot tags it holds 21 entries (the recommended entry plus the first 20), and with 5 it
     * holds 6.
     */
    public void updateTags(PopTagList res){
        if(res.hotTagDetail != null){
            items.clear();
            // The synthetic first entry carries only a localized name, so its icon URL and other
            // fields stay at their defaults.
            TagInfo rec = new TagInfo();
            rec.name = Evernote.getAppContext().getResources().getString(R.string.everhub_tag_rec);
            items.add(rec);
            if(res.hotTagDetail.size() < 20){
                items.addAll(res.hotTagDetail);
            } else {
                items.addAll(res.hotTagDetail.subList(0,20));
            }
        }
    }

    public void clearAndNotify() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Tags are appended after whatever is already held, and no recommended entry is added, yet the
     * item at position 0 still gets the recommended layout.
     */
    public void addTagsAndNotify(List<TagInfo> tags) {
        items.addAll(tags);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each click listener captures this TagInfo, so it logs the tag that was bound to this
        // position.
        TagInfo tagInfo = items.get(position);
        if(getItemViewType(position) == 0){
            ((RecommendTagHolder)holder).itemView.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, EverhubTopicListActivity.class);
                // The recommended row opens the topic list with page_type 2 instead of starting a
                // list for a single tag name.
                intent.putExtra("page_type", 2);
                context.startActivity(intent);

                HashMap<String, String> map = new HashMap<>();
                map.put("tag_name", tagInfo.name);
                Tracker2.trackEventWithParams("discover", "shitang_tag", "click_home_top_tag", null, map);
            });
        } else if(getItemViewType(position) == 1) {
            // The casts rely on onCreateViewHolder building a RecommendTagHolder for type 0 and a
            // TagHolder for every other type.
            TagHolder tagHolder = (TagHolder)holder;
            Glide.with(tagHolder.logoView).load(tagInfo.iconUrl).into(tagHolder.logoView);
            tagHolder.tagView.setText(tagInfo.name);
            tagHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EverhubTopicListActivity.startTagList(v.getContext(),tagInfo.name);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("tag_name", tagInfo.name);
                    Tracker2.trackEventWithParams("discover", "shitang_tag", "click_home_top_tag", null, map);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == 0){
            View view = ViewAndStringUtils.inflateView(parent ,R.layout.everhub_rec_tag_item_layout,null,false);
            return new RecommendTagHolder(view);
        }
        View view = ViewAndStringUtils.inflateView(parent ,R.layout.everhub_tag_item_layout,null,false);
        return new TagHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on position, not on the item, so whichever TagInfo sits at
        // index 0 is shown with the recommended layout.
        if(position == 0){
            return 0;
        }
        return 1;
    }
}
