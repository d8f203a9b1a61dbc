/*
 * Lists the notes of one NoteAggregationModel, with an optional header image row first and a
 * footer row last. It builds on NoteAdapterWithDisplayCompletelyTracer, which reports note rows as
 * displayed. A row position maps to a list index by subtracting one when a header image exists,
 * and getNoteItem, appendNotes, updateNoteCount and onBindViewHolder all apply that same offset.
 * View type 0 is the header, 1 a note and 2 the footer, whose loading state follows
 * showBottomDesc. A model is accepted only when it holds notes, and appendNotes expects a model to
 * be set already.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewAndStringUtils;
import com.evernote.client.tracker.Tracker2;
import com.evernote.share.ShareDialogFragment;
import com.evernote.util.Global2;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteAggregationModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.item.NoteAggregatioHeaderHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.oldEverTask.R;

import display.NoteDisplayListener;
import listener.NoteClickListener;

import java.util.HashMap;
import java.util.List;

public class EverHubNoteAggregationAdapter extends NoteAdapterWithDisplayCompletelyTracer {
    private NoteAggregationModel aggregationModel;
    private boolean showBottomDesc;

    /**
     * Each note reported as displayed goes to trackShare with its guid and the current account's
     * user id.
     */
    public EverHubNoteAggregationAdapter(LinearLayoutManager layoutManager) {
        super(layoutManager, new NoteDisplayListener() {
            @Override
            public void onNoteDisplayed(NoteFeedsItem note) {
                ShareDialogFragment.trackShare("discover", "topic", "show_note", "noteId=" + note.noteGuid + ",userId=" + Global2.accountManager().getAccount().getInfo().getUserId());

            }
        });
    }

    /**
     * The header row exists only when a model is set and its imgUrlMobile is not empty. Every
     * header offset in this class rests on this test.
     */
    private boolean hasHeaderImage() {
        return aggregationModel != null && !TextHighlightUtil.isEmpty(aggregationModel.imgUrlMobile);
    }

    @Override
    protected NoteFeedsItem getNoteItem(int position) {
        // Example: with a header, row 3 maps to list index 2, and row 0 becomes -1 and returns
        // null. This keeps the header from being reported as a note.
        position = hasHeaderImage() ? position - 1 : position;
        // Indices past the end of the list, such as the footer row, also return null.
        return (aggregationModel != null
                && aggregationModel.categoryNoteSnapshotReply != null
                && position >= 0
                && aggregationModel.categoryNoteSnapshotReply.size() - 1 >= position)
                ? aggregationModel.categoryNoteSnapshotReply.get(position)
                : null;
    }

    @Override
    protected int getNoteViewType() {
        // Equals the note type returned by getItemViewType. The tracer compares against this value
        // before reporting a row.
        return 1;
    }

    @Override
    public int getItemCount() {
        int count = (aggregationModel != null && aggregationModel.categoryNoteSnapshotReply != null) ? aggregationModel.categoryNoteSnapshotReply.size() : 0;
        // With neither a header nor any notes, even the footer is left out.
        if (!hasHeaderImage() && count == 0) {//如果没有头部，也没有数据的话，直接不要底部信息
            return 0;
        }
        // Adds one row for the footer. Example: a header plus 5 notes gives 7 rows, with the
        // header at 0, notes at 1 to 5 and the footer at 6.
        count += 1;
        if (hasHeaderImage()) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header when an image exists, otherwise the first note, or the footer when
        // there are no notes.
        if (position == 0) {
            if (hasHeaderImage()) {
                return 0;
            } else if (aggregationModel != null && aggregationModel.categoryNoteSnapshotReply != null && aggregationModel.categoryNoteSnapshotReply.size() != 0) {
                return 1;
            } else {
                return 2;
            }
        } else if (position > 0 && position < (aggregationModel.categoryNoteSnapshotReply.size() + (hasHeaderImage() ? 1 : 0))) {
            return 1;
        } else {
            return 2;
        }
    }

    public void appendNotes(NoteAggregationModel response) {
        if (response.categoryNoteSnapshotReply != null && response.categoryNoteSnapshotReply.size() > 0) {
            // New notes are added to the end of the same list, so existing rows keep their
            // positions.
            aggregationModel.categoryNoteSnapshotReply.addAll(response.categoryNoteSnapshotReply);
            int headerOffset = hasHeaderImage() ? 1 : 0;
            // The first inserted row is the new size plus the header offset minus the added count.
            // Example: with a header, 5 notes plus 3 new gives 8 + 1 - 3 = 6, three rows are
            // inserted, and the footer moves to row 9.
            notifyItemRangeInserted(aggregationModel.categoryNoteSnapshotReply.size() + headerOffset - response.categoryNoteSnapshotReply.size(), response.categoryNoteSnapshotReply.size());
        }
    }

    /**
     * 更新某个笔记的相关数量
     */
    public void updateNoteCount(EverhubNoteCountEvent event) {
        // Events without a guid or tag are ignored, as are events that arrive before any notes are
        // loaded.
        if (event == null
                || TextUtils.isEmpty(event.noteGuid)
                || TextUtils.isEmpty(event.mTag)
                || aggregationModel == null
                || aggregationModel.categoryNoteSnapshotReply == null
                || aggregationModel.categoryNoteSnapshotReply.size() <= 0) {
            return;
        }
        int size = aggregationModel.categoryNoteSnapshotReply.size();
        for (int i = 0; i < size; i++) {
            NoteFeedsItem cardItem = aggregationModel.categoryNoteSnapshotReply.get(i);
            // Only the first note with a matching guid is updated. A tag other than "saved" or
            // "liked" changes no counter but still refreshes that row.
            if (cardItem.noteGuid.equals(event.noteGuid)) {
                if (event.mTag.equals("saved")) {
                    cardItem.savedCounter = event.mCount;
                } else if (event.mTag.equals("liked")) {
                    cardItem.likedCounter = event.mCount;
                }
                // The header offset is added to the list index to get the row to refresh.
                notifyItemChanged(i + (hasHeaderImage() ? 1 : 0));
                return;
            }
        }
    }

    public void setAggregationModel(NoteAggregationModel cardGroupInfo) {
        // A model with a null or empty note list is dropped, and the previous model stays in
        // place.
        if (cardGroupInfo.categoryNoteSnapshotReply != null && cardGroupInfo.categoryNoteSnapshotReply.size() > 0) {
            this.aggregationModel = cardGroupInfo;
            notifyDataSetChanged();
        }
    }

    public void setBottomDescVisible(boolean shouldVisible) {
        this.showBottomDesc = shouldVisible;
        // Only the footer, which is always the last row, is rebound to show or hide its loading
        // state.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Display reports are made only until markDisplayCompleted is called. Passing true reports
        // the row at once instead of waiting for it to become fully visible.
        if(!displayCompleted){
            // getNoteItem removes the header offset itself, and trackDisplay drops rows that are
            // not notes.
            trackDisplay(position, true);
        }
        if (viewHolder instanceof NoteAggregatioHeaderHolder) {
            String img = "";
            if (!TextHighlightUtil.isEmpty(aggregationModel.imgUrlMobile)) {
                img = aggregationModel.imgUrlMobile;
            }
            ((NoteAggregatioHeaderHolder) viewHolder).loadHeaderImage(img);
        } else if (viewHolder instanceof PublicNoteViewHolder) {
            PublicNoteViewHolder holder = (PublicNoteViewHolder) viewHolder;
            // Subtracting the header offset turns the row back into a list index. The item is
            // captured so that a click opens the note bound to this row.
            final NoteFeedsItem item = aggregationModel.categoryNoteSnapshotReply.get(position - (hasHeaderImage() ? 1 : 0));
            holder.bind(item, false, null, null);
            holder.setClickListener(new NoteClickListener() {
                @Override
                public void onNoteClick(View view, String noteId) {
                    // Notes for which isWechatClipperType is true open through the clipper intent
                    // with their clipperSourceUrl, and all others open through the note intent.
                    // Both pass 4 as the last argument.
                    if (item.isWechatClipperType()) {
                        Intent intent = EverHubNoteDetailWebActivity.createClipperIntent(view.getContext(), noteId, item.clipperSourceUrl, 4);
                        view.getContext().startActivity(intent);
                    } else {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createNoteIntent(view.getContext(), noteId, 4));
                    }
                    // The click is logged with the note id and the current account's user id.
                    HashMap map = new HashMap();
                    map.put("note_id", noteId);
                    map.put("user_id", "" + Global2.accountManager().getAccount().getInfo().getUserId());
                    Tracker2.trackEventWithParams("discover",
                            "topic",
                            "click_note",
                            null, map);

                }

                @Override
                public void onCategoryClick(View view, int position, String noteId) {

                }
            });
        } else if (viewHolder instanceof NoteFeedsBtmDescHolder) {
            NoteFeedsBtmDescHolder btmHolder = (NoteFeedsBtmDescHolder) viewHolder;
            // The footer's loading view is set from showBottomDesc each time the row is bound.
            btmHolder.setLoading(showBottomDesc);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            holder = new NoteAggregatioHeaderHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.note_aggregation_header_item, viewGroup, false));
        } else if (viewType == 1) {
            holder = new PublicNoteViewHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.open_note_item, viewGroup, false));
            ((PublicNoteViewHolder) holder).setDiscoveryHidden();
        } else if (viewType == 2) {
            holder = new NoteFeedsBtmDescHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.note_feeds_btm_desc, viewGroup, false));
        }
        return holder;
    }

}
