/*
 * Feeds a RecyclerView laid out as an optional topic header, then the notes, then one footer row
 * that is always present. The header exists only while headerInfo is non-null, and every note
 * index is offset by that header count. Notes and header are supplied from outside and, except for
 * updateNoteCounter and setShowNoMore, changes are not announced to the RecyclerView here.
 * pageType picks which tracking events a note click or first display sends, and a tap opens the
 * note or clipper detail screen.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewAndStringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.evernote.client.tracker.Tracker2;
import com.obnevio.discoveryinxiang.EverHubNoteAggregationActivity;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.TopicHeaderInfo;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.discoveryinxiang.ui.item.TopicHeaderHolder;
import com.obnevio.oldEverTask.R;

import listener.NoteClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.bumptech.glide.request.RequestOptions;
import tracking.event.CustomDimension;
import display.DisplayUtils;

public class TopicListAdapter extends RecyclerView.Adapter {

    /**
     * Notes in display order; position p maps to notes.get(p - getHeaderCount()).
     */
    private List<NoteFeedsItem> notes = new ArrayList<>();
    private TopicHeaderInfo headerInfo;
    /**
     * Read by the footer row when it is bound.
     */
    private boolean showNoMore;

    /**
     * 0 sends "theme" events, including one show event per note; 1 sends "tag_special" click
     * events; other values send no tracking events.
     */
    private int pageType;


    private int getHeaderCount() {
        return headerInfo == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        int headerCount = getHeaderCount();
        // The trailing 1 is the footer row. With a header and 10 notes the count is 12, and with
        // no header and no notes it is 1, the footer alone.
        return headerCount + notes.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, getHeaderCount() - 1 is 0, so position 0 is the header. Without one it is
        // -1, which no position matches. With a header and 10 notes, positions 1 to 10 are notes
        // and 11 is the footer.
        if (position == getHeaderCount() - 1) {
            return 0;
        } else if (position < getHeaderCount() + notes.size()) {
            return 1;
        }
        return 2;
    }

    public void addNotes(List<NoteFeedsItem> pullNotes) {
        // A null page is ignored, and an empty one adds nothing.
        if (pullNotes == null) {
            return;
        }
        notes.addAll(pullNotes);
    }

    public int getNoteCount() {
        return notes == null ? 0 : notes.size();
    }

    public boolean hasHeader() {
        return headerInfo != null;
    }

    public boolean isNotesEmpty() {
        return notes == null || notes.size() == 0;
    }

    public void updateNoteCounter(String noteGuid, String type, int counter) {
        // Only the first note with a matching guid is updated, and the loop then stops. A type
        // other than "liked" or "saved" changes no counter but still refreshes that row.
        for (int i = 0; i < notes.size(); i++) {
            NoteFeedsItem item = notes.get(i);
            if (!item.noteGuid.equals(noteGuid)) {
                continue;
            }
            if (type.equals("liked")) {
                item.likedCounter = counter;
            } else if (type.equals("saved")) {
                item.savedCounter = counter;
            }
            // Adds the header offset to turn the note index into an adapter position; with a
            // header, note 0 is refreshed at position 1.
            notifyItemChanged(i+getHeaderCount());
            break;
        }
    }

    public void setShowNoMore(boolean showNoMore) {
        this.showNoMore = showNoMore;
        // The last position is always the footer row, which reads showNoMore when it is bound.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setPageType(int pageType){
        this.pageType = pageType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows are dispatched by holder class, which must line up with the holders
        // onCreateViewHolder builds for each view type.
        if (holder instanceof TopicHeaderHolder) {
            TopicHeaderHolder headerHolder = ((TopicHeaderHolder) holder);
            // An empty URL hides the image, so a recycled header does not keep an old picture.
            if (TextUtils.isEmpty(headerInfo.url)) {
                headerHolder.singleImage.setVisibility(View.GONE);
            } else {
                headerHolder.singleImage.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions();
                // Rounds the header image's corners by 8dp, converted to pixels for this screen.
                options.transform(new RoundedCorners(DisplayUtils.dpToPx(headerHolder.singleImage.getContext(), 8)));
                Glide.with(headerHolder.singleImage.getContext())
                    .load(headerInfo.url)
                    .apply(options)
                    .into(headerHolder.singleImage);
            }


            if (TextUtils.isEmpty(headerInfo.desc)) {
                headerHolder.descView.setVisibility(View.GONE);
            } else {
                headerHolder.descView.setVisibility(View.VISIBLE);
                headerHolder.descView.setText(headerInfo.desc);
            }
        } else if (holder instanceof PublicNoteViewHolder) {
            PublicNoteViewHolder noteHolder = ((PublicNoteViewHolder) holder);
            // Converts the adapter position back into a note index by removing the header offset.
            NoteFeedsItem item = notes.get(position - getHeaderCount());
            noteHolder.bind(item, false,null,null);
            noteHolder.setClickListener(new NoteClickListener() {
                @Override
                public void onNoteClick(View view, String noteGuid) {

                    // Clipper notes open through the clipper intent with their source URL; other
                    // notes open by guid. Both pass 5 to the detail screen.
                    if (item.isWechatClipperType()) {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(noteHolder.itemView.getContext(), noteGuid, item.clipperSourceUrl, 5));
                    } else {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createNoteIntent(noteHolder.itemView.getContext(), item.noteGuid, 5));
                    }
                    if(pageType == 0) {
                        HashMap<CustomDimension, String> map = new HashMap<>();
                        map.put(CustomDimension.NOTE_ID, item.noteGuid);
                        Tracker2.trackEvent("discover", "theme", "click_note", map);
                    }else if(pageType == 1){
                        HashMap<String,String> map = new HashMap<>();
                        // The article type and source entries are added only for WeChat clipper
                        // notes.
                        if(item.isWechatClipperType()){
                            map.put("articletype","clipper");
                            map.put("articlefrom","weixin");
                        }
                        // Under page type 1 the tag name is taken from the header's desc.
                        map.put("tag_name",headerInfo.desc);
                        map.put("noteid",item.noteGuid);
                        Tracker2.trackEventWithParams("discover", "tag_special", "click_note", null,map);
                    }
                }

                @Override
                public void onCategoryClick(View view, int authorId, String clipperSourceUrl) {
                    EverHubNoteAggregationActivity.launch(view.getContext(), authorId, clipperSourceUrl);
                }
            });

            // hadTrack is stored on the note item, so the show event fires once per note even when
            // its row is bound again after scrolling.
            if (pageType == 0 && !item.hadTrack) {
                HashMap<CustomDimension, String> map = new HashMap<>();
                map.put(CustomDimension.NOTE_ID, item.noteGuid);
                Tracker2.trackEvent("discover", "theme", "show_note", map);
                item.hadTrack = true;
            }
        } else if(holder instanceof NoteFeedsBtmDescHolder){
            NoteFeedsBtmDescHolder btmHolder = (NoteFeedsBtmDescHolder)holder;
            btmHolder.setLoading(showNoMore);
        }

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = ViewAndStringUtils.inflateView(parent, R.layout.topic_header_layout, parent, false);
            return new TopicHeaderHolder(view);
        } else if (viewType == 1) {
            View view = ViewAndStringUtils.inflateView(parent, R.layout.open_note_item, parent, false);
            PublicNoteViewHolder noteHolder = new PublicNoteViewHolder(view);
            // The discovery and author parts are hidden once at creation, so every recycled note
            // holder keeps them hidden.
            noteHolder.setDiscoveryHidden();
            noteHolder.hideAuthor();
            return noteHolder;
        } else if (viewType == 2){
            View view = ViewAndStringUtils.inflateView(parent, R.layout.note_feeds_btm_desc, parent, false);
            return new NoteFeedsBtmDescHolder(view);
        }
        return null;
    }

    /**
     * Changing the header shifts every note position by one.
     */
    public void setHeaderInfo(TopicHeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
    }
}
