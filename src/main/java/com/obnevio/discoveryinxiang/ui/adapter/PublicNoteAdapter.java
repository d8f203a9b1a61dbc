/*
 * Lists a user's public notes under an optional header row for the user and above a loading footer
 * row. Position 0 is the header only while blogUser is set, notes follow in list order, and the
 * footer exists only when there is at least one note, so each position lookup subtracts one when
 * the header is present. addNotes and clearNotes send range notifications that follow these rules,
 * while setNotes and setUser refresh everything. Through its swipe action a note can be
 * unpublished after a confirmation dialog, which removes it locally and lowers the user's publish
 * count.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewAndStringUtils;
import com.evernote.client.tracker.Tracker2;
import com.evernote.share.ShareDialogFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.EverHubNoteAggregationActivity;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest;
import com.obnevio.discoveryinxiang.ui.item.HomePageHeaderHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.oldEverTask.R;

import listener.NoteClickListener;
import display.NoteDisplayListener;
import tracking.event.CustomDimension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublicNoteAdapter extends NoteAdapterWithDisplayCompletelyTracer {

    /**
     * Null means there is no header row; setUser never sets it back to null.
     */
    private BlogUser blogUser;
    private SetReplyPermissionRequest.Permission replyPermission;
    private List<NoteFeedsItem> notes = new ArrayList<>();
    /**
     * Loading state handed to the footer holder.
     */
    private boolean footerVisible;
    /**
     * Passed to note and header holders on bind; setting it does not rebind rows already shown.
     */
    private boolean editable;
    /**
     * Read only when a header holder is created, so it must be set before the list first creates a
     * header.
     */
    private HomePageHeaderHolder.ProxyClickListener headerListener;
    /**
     * Keeps the header from binding in its empty state when there are no notes.
     */
    private boolean forceShowHeader = false;

    public PublicNoteAdapter(LinearLayoutManager lm) {
        super(lm, new NoteDisplayListener() {
            @Override
            public void onNoteDisplayed(NoteFeedsItem item) {
                if (item.isWechatClipperType()) {
                    HashMap<CustomDimension, String> params = new HashMap<>();
                    params.put(CustomDimension.NOTE_ID, item.noteGuid);
                    HashMap<String, String> others = new HashMap<>();
                    others.put("articletype", "clipper");
                    others.put("articlefrom", "weixin");
                    Tracker2.trackEvent("discover", "homepage", "show_note", params, others);
                } else {
                    ShareDialogFragment.trackShare("discover", "homepage", "show_note", item.noteGuid);
                }
            }
        });
    }

    @Override
    protected NoteFeedsItem getNoteItem(int position) {
        // The list index is the position minus one when a header exists.
        int index = position - (blogUser == null ? 0 : 1);
        // Checking the view type first keeps the header and footer positions from mapping onto a
        // note.
        return getItemViewType(position) == getNoteViewType()
                && index >= 0 && index < notes.size() ? notes.get(index) : null;
    }

    @Override
    protected int getNoteViewType() {
        return 1;
    }

    @Override
    public int getItemCount() {
        // With a user and three notes this gives 5: header, three notes, footer; with no notes
        // only the header remains, or nothing when there is no user.
        return (notes.size() == 0 ? 0 : notes.size() + 1) + (blogUser != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is reported as the header type only when blogUser is set.
        if (position == 0 && blogUser != null) {
            return 0;
        }
        // The last position is the footer; with a header and no notes the count is 1, and position
        // 0 has already returned the header type.
        if (position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    public void addNotes(List<NoteFeedsItem> items) {
        boolean wasEmpty = notes.isEmpty();
        notes.addAll(items);
        // Computed after the add, the start is the first new note: with a header, 3 notes and 2
        // new ones, the count is 7 and rows 4 and 5 are inserted. The footer is counted only when
        // the list was empty, since it appears then; 3 notes added to an empty list under a header
        // insert rows 1 to 4.
        notifyItemRangeInserted(getItemCount() - 1 - items.size(), items.size() + (wasEmpty && !items.isEmpty() ? 1 : 0));
    }

    public void clearNotes() {
        // The notes and the footer go together; an empty list removes nothing.
        int removedCount = notes.size();
        notes.clear();
        // The removal range starts after the header when one sits there.
        notifyItemRangeRemoved(blogUser == null ? 0 : 1, removedCount == 0 ? 0 : removedCount + 1);
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public boolean isNotesEmpty() {
        return notes.isEmpty();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        if (!displayCompleted) {
            trackDisplay(position, true);
        }
        if (viewHolder instanceof PublicNoteViewHolder) {
            final PublicNoteViewHolder holder = (PublicNoteViewHolder) viewHolder;
            // The header shifts notes down by one, so position 1 holds the first note when a user
            // is set.
            final NoteFeedsItem item = notes.get(blogUser != null ? position - 1 : position);
            holder.setClickListener(new NoteClickListener() {
                @Override
                public void onNoteClick(View view, String noteId) {
                    if (item.isWechatClipperType()) {
                        // Clipper notes open with their source URL and others by id; both log
                        // click_note with a label string.
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(view.getContext(), noteId, item.clipperSourceUrl, 2));
                        Tracker2.trackEventWithLabel("discover", "homepage", "click_note", "note_id=" + noteId + ",articletype=clipper,articlefrom=weixin");
                    } else {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createNoteIntent(view.getContext(), noteId, 2));
                        Tracker2.trackEventWithLabel("discover", "homepage", "click_note", "note_id=" + noteId);
                    }
                }

                @Override
                public void onCategoryClick(View view, int categoryId, String categoryName) {
                    // Opens the category the holder passes in and logs the click under the shitang
                    // label.
                    EverHubNoteAggregationActivity.launch(view.getContext(), categoryId, categoryName);
                    Tracker2.trackEventWithLabel("discover", "shitang", "click_notecategory", "categoryId=" + categoryId + ",categoryName=" + categoryName);
                }
            });
            // The runnable is run by the holder to unpublish the note, and asks for confirmation
            // first.
            holder.bind(item, editable, replyPermission, new Runnable() {
                @Override
                public void run() {
                    new ENAlertDialogBuilder(holder.itemView.getContext())
                            .setMessage(R.string.unpublish_confirm_dialog_title).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastUtils.showShortResource(R.string.unpublish_suc_toast);
                            // Removes the note locally, lowers the user's publish count and
                            // rebinds every row.
                            notes.remove(item);
                            blogUser.publishCounter--;
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the row's swipe view as well as the dialog.
                            holder.swipeView.close();
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            });
        } else if (viewHolder instanceof NoteFeedsBtmDescHolder) {
            NoteFeedsBtmDescHolder bottomDesc = (NoteFeedsBtmDescHolder) viewHolder;
            bottomDesc.setLoading(footerVisible);
        } else if (viewHolder instanceof HomePageHeaderHolder) {
            HomePageHeaderHolder holder = (HomePageHeaderHolder) viewHolder;
            // The last argument is true only for an empty note list when forceShowHeader is off.
            holder.bind(editable, blogUser, replyPermission, isNotesEmpty() && !forceShowHeader);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 0:
                HomePageHeaderHolder headerHolder = new HomePageHeaderHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.home_page_header, viewGroup, false));
                // The header listener is attached only here, when the holder is created.
                headerHolder.setProxyClickListener(headerListener);
                return headerHolder;
            case 1:
                PublicNoteViewHolder publicNoteHolder = new PublicNoteViewHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.open_note_item, viewGroup, false));
                publicNoteHolder.hideAuthor();
                return publicNoteHolder;
            case 2:
                return new NoteFeedsBtmDescHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.note_feeds_btm_desc, viewGroup, false));
        }
        // Unknown view types return null.
        return null;
    }

    public void setNotes(List<NoteFeedsItem> list) {
        notes.clear();
        notes.addAll(list);
        // A full refresh, since the footer may appear or vanish.
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
        // Rebinds only the last row, which is the footer whenever there are notes and otherwise
        // the header, if any.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setUser(BlogUser blogUser, SetReplyPermissionRequest.Permission replyPermission) {
        // A null user keeps the current one, so this call never removes the header; the permission
        // is replaced either way.
        if (blogUser != null) {
            this.blogUser = blogUser;
        }
        this.replyPermission = replyPermission;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setHeaderListener(HomePageHeaderHolder.ProxyClickListener headerListener) {
        this.headerListener = headerListener;
    }

    /**
     * Takes effect the next time the header is bound.
     */
    public void setForceShowHeader(boolean forceShowHeader) {
        this.forceShowHeader = forceShowHeader;
    }
}
