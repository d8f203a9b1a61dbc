/*
 * Lists search result notes followed by one footer row, which shows a loading state while
 * showBottomDesc is true. updateResults either replaces the list for the first page or appends a
 * later page, and then rebinds the footer. updateNoteCount refreshes the saved or liked counter of
 * one note. View type 0 is a note row and 1 is the footer. A click on a note opens its detail
 * screen and logs the click.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewAndStringUtils;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.Global2;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.oldEverTask.R;

import listener.NoteClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索结果adapter
 */
public class EverhubSearchResultAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty list, so the footer row is present before any results arrive.
     */
    private List<SearchResultNoteInfo> searchResults;
    private boolean showBottomDesc;

    public EverhubSearchResultAdapter() {
        searchResults = new ArrayList<>();
    }

    /**
     * A currentPage of 0 or lower replaces the list with the given list object itself, and later
     * pages are appended to that object. Any higher page appends.
     */
    public void updateResults(List<SearchResultNoteInfo> results, boolean shouldVisible, int currentPage) {
        if (currentPage <= 0) {
            searchResults = results;
            notifyDataSetChanged();
        } else {
            searchResults.addAll(results);
            // Example: 10 results plus a page of 10 gives a size of 20, rows 10 to 19 are
            // inserted, and the footer moves to row 20.
            notifyItemRangeInserted(searchResults.size() - results.size(), results.size());
        }
        showBottomDesc = shouldVisible;
        // The last row is always the footer. It is refreshed so its loading view follows
        // shouldVisible.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so even zero results give one row.
        return searchResults.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside the result list are notes, and the position after them is the footer.
        // Example: with 3 results, rows 0 to 2 are type 0 and row 3 is type 1.
        if (searchResults.size() > 0 && position < searchResults.size()) {
            return 0;
        }
        return 1;
    }

    public List<SearchResultNoteInfo> getSearchResults() {
        return searchResults;
    }

    /**
     * 更新某个笔记的相关数量
     */
    public void updateNoteCount(EverhubNoteCountEvent event) {
        if (event == null
                || TextUtils.isEmpty(event.noteGuid)
                || TextUtils.isEmpty(event.mTag)
                || searchResults == null
                || searchResults.size() <= 0) {
            return;
        }
        int size = searchResults.size();
        for (int i = 0; i < size; i++) {
            // Each SearchResultNoteInfo is read as a NoteFeedsItem, so it carries the same
            // counters as a feed note.
            NoteFeedsItem item = searchResults.get(i);
            // Only the first match is updated. There is no header row here, so the list index is
            // the row to refresh.
            if (item.noteGuid.equals(event.noteGuid)) {
                if (event.mTag.equals("saved")) {
                    item.savedCounter = event.mCount;
                } else if (event.mTag.equals("liked")) {
                    item.likedCounter = event.mCount;
                }
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof PublicNoteViewHolder) {
            PublicNoteViewHolder holder = (PublicNoteViewHolder) viewHolder;
            // The click listener reads searchResults at this position when the click happens, not
            // the item that was bound.
            holder.bind(searchResults.get(position), false, null, null);
            holder.setClickListener(new NoteClickListener() {
                @Override
                public void onNoteClick(View view, String noteId) {
                    // Article type and source are added only for clipper notes. All other notes
                    // log just the note id and the user id.
                    HashMap map=new HashMap();
                    //判断是否是微信clipper类型的笔记
                    if(searchResults.get(position).isWechatClipperType()) {
                        Intent intent = EverHubNoteDetailWebActivity.createClipperIntent(view.getContext(), noteId, searchResults.get(position).clipperSourceUrl, 6);
                        view.getContext().startActivity(intent);
                        map.put("articletype","clipper");
                        map.put("articlefrom","weixin");
                    }else{
                        // Non-clipper notes open through the note intent, with 6 as the last
                        // argument, which the clipper intent above also uses.
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createNoteIntent(view.getContext(), noteId , 6));
                    }
                    map.put("note_id",noteId);
                    map.put("user_id",""+ Global2.accountManager().getAccount().getInfo().getUserId());
                    Tracker2.trackEventWithParams("discover",
                            "search_page",
                            "click_note",
                            null,map);
                }

                @Override
                public void onCategoryClick(View view, int position, String noteId) {

                }
            });
        } else if (viewHolder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) viewHolder).setLoading(showBottomDesc);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            PublicNoteViewHolder publicNoteViewHolder = new PublicNoteViewHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.open_note_item, viewGroup, false));
            // Note rows are set up once at creation as search-result rows without an author, and
            // every later bind reuses that setup.
            publicNoteViewHolder.asSearchResult();
            publicNoteViewHolder.hideAuthor();
            holder = publicNoteViewHolder;
        } else {
            holder = new NoteFeedsBtmDescHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.note_feeds_btm_desc, viewGroup, false));
        }
        return holder;
    }


}
