/*
 * Builds the discovery feed from a flat row list. Each RecyclerInfo carries a type (0 banner, 1
 * note, 2 card group) and its data, and one extra bottom-description row of type 3 follows the
 * rows whenever the list is non-empty. addFeeds fills the rows: it puts one banner row first,
 * interleaves card groups between batches of notes, and gives each note a running showIndex.
 * resetFeeds makes the next addFeeds start over. onCreateViewHolder maps each type to its holder,
 * and onBindViewHolder binds it and logs show and click events through Tracker2, while note rows
 * reach the inherited display tracer through getNoteItem.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewAndStringUtils;
import com.evernote.client.tracker.Tracker2;
import com.evernote.share.ShareDialogFragment;
import com.evernote.util.TabletDetector;
import com.obnevio.discoveryinxiang.EverHubFragment;
import com.obnevio.discoveryinxiang.EverHubNoteAggregationActivity;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsBannerInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.model.RecyclerInfo;
import com.obnevio.discoveryinxiang.ui.item.CardGroupHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBannerHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.oldEverTask.R;

import listener.NoteClickListener;
import display.NoteDisplayListener;
import tracking.event.CustomDimension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteFeedsAdapter extends NoteAdapterWithDisplayCompletelyTracer {

    /**
     * Rows in display order; once addFeeds has run, row 0 is the banner, and the footer row is
     * never stored here.
     */
    private List<RecyclerInfo> items = new ArrayList<>();
    /**
     * Handed to the footer holder's setLoading when the footer row is bound.
     */
    private boolean bottomDescShown = true;
    /**
     * Whether the banner strip shows as a single item; onBindViewHolder overwrites it from the
     * banner count whenever banner data is present.
     */
    private boolean singleBanner = false;
    /**
     * bannerAdded keeps the banner row to one per feed, and firstLoad makes the first addFeeds
     * after construction or resetFeeds drop the old rows; resetFeeds sets both back together.
     */
    private boolean bannerAdded = false;
    private boolean firstLoad = true;
    /**
     * Number of notes added since the last reset, so showIndex keeps counting across addFeeds
     * calls.
     */
    private int showIndexOffset;

    public NoteFeedsAdapter(LinearLayoutManager lm) {
        // The listener handed to the superclass logs show_note for a displayed note, adding
        // clipper and WeChat source tags for clipper notes and going through trackShare otherwise.
        super(lm, new NoteDisplayListener() {
            @Override
            public void onNoteDisplayed(NoteFeedsItem item) {
                if (item.isWechatClipperType()) {
                    HashMap<CustomDimension, String> params = new HashMap<>();
                    params.put(CustomDimension.NOTE_ID, item.noteGuid);
                    HashMap<String, String> others = new HashMap<>();
                    others.put("articletype", "clipper");
                    others.put("articlefrom", "weixin");
                    Tracker2.trackEvent("discover", "shitang", "show_note", params, others);
                } else {
                    ShareDialogFragment.trackShare("discover", "shitang", "show_note", item.noteGuid);
                }
            }
        });
    }

    @Override
    protected NoteFeedsItem getNoteItem(int position) {
        // Only note rows (type 1) yield an item; the banner, card groups and the footer position
        // give null.
        return position < items.size() && items.get(position).type == 1 ? (NoteFeedsItem) items.get(position).data : null;
    }

    @Override
    public int getItemCount() {
        // One footer row follows the data rows, but only when there are rows, so an empty feed
        // shows nothing at all.
        return items.size() + (items.size() == 0 ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < items.size()) {
            return items.get(position).type;
        }
        // Positions past the stored rows are the footer, type 3.
        return 3;
    }

    /**
     * With onTop the new rows go just after the banner, in batch order and ahead of older rows;
     * otherwise they are appended. The banner row comes from the first model after a reset, even
     * when its banner is null.
     */
    public void addFeeds(boolean onTop, NoteFeedsModel model) {

        if (firstLoad) {
            firstLoad = false;
            items.clear();
        }
        if (!bannerAdded) {
            RecyclerInfo bannerInfo = new RecyclerInfo();
            bannerInfo.type = 0;
            bannerInfo.data = model.banner;
            items.add(bannerInfo);
            bannerAdded = true;
        }
        List<NoteFeedsItem> quateLin = model.quateLin;
        List<CardGroupInfo> cardHolder = model.cardHolder;

        int noteCount = quateLin == null ? 0 : quateLin.size();
        int cardCount = cardHolder == null ? 0 : cardHolder.size();
        int totalCount = noteCount + cardCount;

        // Insertion starts at 1, right after the banner row; the value is used only when onTop is
        // true.
        int index = onTop ? 1 : items.size() + 1;

        int noteIdx = 0;
        int cardIdx = 0;
        // Interleave one card group after each batch of notes
        while (totalCount > 0) {
            // Each pass adds up to cardHolderInterval notes and then one card group, until every
            // note and group is placed; with an interval of 3, five notes and two groups give
            // notes 1 to 3, group 1, notes 4 and 5, group 2.
            int intervalBack = EverHubFragment.cardHolderInterval;
            while (intervalBack-- > 0 && quateLin != null && noteIdx < quateLin.size()) {
                RecyclerInfo item = new RecyclerInfo();
                item.type = 1;
                NoteFeedsItem feedsItem = quateLin.get(noteIdx++);
                // noteIdx has already been incremented, so showIndex is one-based; with an offset
                // of 5 from an earlier batch the first note here gets 6, and onTop batches keep
                // counting upward too.
                feedsItem.showIndex = noteIdx + showIndexOffset;
                Log.d("show_showIndex", "" + feedsItem.showIndex);
                item.data = feedsItem;
                if (onTop) {
                    items.add(index++, item);
                } else {
                    items.add(item);
                }
                totalCount--;
            }

            if (cardHolder != null && cardIdx < cardHolder.size()) {
                RecyclerInfo cardHolderInfo = new RecyclerInfo();
                cardHolderInfo.type = 2;
                cardHolderInfo.data = cardHolder.get(cardIdx++);
                if (onTop) {
                    items.add(index++, cardHolderInfo);
                } else {
                    items.add(cardHolderInfo);
                }
                totalCount--;
            }
        }
        // Only notes advance the offset; card groups take no showIndex.
        showIndexOffset += noteIdx;
        notifyDataSetChanged();
    }

    public int getBannerCount() {
        // Counts the entries of the banner list stored as row 0's data.
        if (items.size() > 0 && items.get(0).type == 0 && items.get(0).data != null) {
            // A model without a banner leaves the row's data null, which counts as no banners.
            return ((List<?>) items.get(0).data).size();
        } else {
            return 0;
        }
    }

    /**
     * Only flags and the show index offset are reset; rows stay until the next addFeeds clears
     * them, so the old feed stays visible until then.
     */
    public void resetFeeds() {
        bannerAdded = false;
        firstLoad = true;
        showIndexOffset = 0;
    }

    public void setBottomDescShown(boolean isShown) {
        this.bottomDescShown = isShown;
        // The footer is the last position, so only that row is rebound with the new loading state.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setSingleBanner(boolean singleBanner) {
        // Only matters for a banner row whose data is null, since a non-null banner list sets
        // singleBanner again on bind.
        this.singleBanner = singleBanner;
    }

    @Override
    protected int getNoteViewType() {
        // Matches the note row type used by the rows and by getItemViewType.
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (!displayCompleted) {
            // getNoteItem indexes the same row list, so the banner row at position 0 yields null.
            trackDisplay(position, true);
        }

        // Data rows come first, so a position past them can only be the footer.
        if (items.size() > position) {
            Object data = items.get(position).data;
            if (viewHolder instanceof NoteFeedsBannerHolder) {
                final List<NoteFeedsBannerInfo> bannerInfo = (List<NoteFeedsBannerInfo>) data;
                final NoteFeedsBannerHolder bannerHolder = (NoteFeedsBannerHolder) viewHolder;
                // A new banner adapter and a new layout manager are set on each bind, replacing
                // any earlier ones.
                NoteFeedsBannerAdapter adapter = new NoteFeedsBannerAdapter();
                if (bannerInfo != null) {
                    // Fewer than two banners, for example one, shows a single item with the page
                    // indicator hidden; two or more show the indicator starting at page 0.
                    if (bannerInfo.size() < 2) {
                        singleBanner = true;
                        bannerHolder.indicator.setVisibility(View.GONE);
                    } else {
                        singleBanner = false;
                        bannerHolder.indicator.setVisibility(View.VISIBLE);
                    }
                    adapter.setBanners(bannerInfo, singleBanner);
                    bannerHolder.indicator.updateIndicator(bannerInfo.size(), 0);
                }
                // When the banner list is null, the adapter stays empty and keeps the last
                // singleBanner value.
                adapter.setSingleItem(singleBanner);
                bannerHolder.bannerList.setAdapter(adapter);

                bannerHolder.bannerList.setLayoutManager(new LinearLayoutManager(viewHolder.itemView.getContext(), RecyclerView.HORIZONTAL, false));
            } else if (viewHolder instanceof PublicNoteViewHolder) {

                final NoteFeedsItem item = (NoteFeedsItem) data;
                PublicNoteViewHolder holder = (PublicNoteViewHolder) viewHolder;
                // A new listener per bind captures this row's item, so clicks open and track the
                // note now shown.
                holder.setClickListener(new NoteClickListener() {

                    @Override
                    public void onNoteClick(View view, String noteId) {
                        HashMap<String, String> params = new HashMap<>();
                        if (item.isWechatClipperType()) {
                            // Clipper notes open through the clipper intent with their source URL;
                            // other notes open by id.
                            view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(view.getContext(), noteId, item.clipperSourceUrl, 1));
                            params.put("articletype", "clipper");
                            params.put("articlefrom", "weixin");
                        } else {
                            view.getContext().startActivity(EverHubNoteDetailWebActivity.createNoteIntent(view.getContext(), noteId, 1));
                        }
                        params.put("note_id", noteId);
                        // showIndex is the one-based feed position set in addFeeds.
                        params.put("showIndex", String.valueOf(item.showIndex));
                        Tracker2.trackEvent("discover", "shitang", "click_note", null, params);
                    }

                    @Override
                    public void onCategoryClick(View view, int categoryId, String categoryName) {
                        // Opens the category stored on the item, not the categoryId and
                        // categoryName passed to this method.
                        EverHubNoteAggregationActivity.launch(view.getContext(), item.discoveryCategoryId, item.discoveryCategory);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("categoryId", item.discoveryCategoryId+"");
                        params.put("categoryName", item.discoveryCategory);
                        Tracker2.trackEvent("discover", "shitang", "click_notecategory", null, params);
                    }
                });
                holder.bind(item, false, null, null);
            } else if (viewHolder instanceof CardGroupHolder) {
                // The card holder gets a position that leaves out the banner row, so a card at
                // adapter position 4 is bound with 3.
                if (items.size() > 0 && items.get(0).type == 0) {
                    position--;
                }
                CardGroupInfo cardGroupInfo = (CardGroupInfo) data;
                if (cardGroupInfo != null) {
                    ((CardGroupHolder) viewHolder).bind(cardGroupInfo, position);
                    HashMap<CustomDimension, String> params = new HashMap<>();
                    params.put(CustomDimension.NOTE_ID, String.valueOf(cardGroupInfo.CardHolderId));
                    // show_cardgroup is logged on every bind of a non-null card group, rebinds
                    // included.
                    Tracker2.trackEventWithDimensions("discover", "shitang", "show_cardgroup", params);
                }
            }
        } else if (viewHolder instanceof NoteFeedsBtmDescHolder) {
            NoteFeedsBtmDescHolder bottomDesc = (NoteFeedsBtmDescHolder) viewHolder;
            bottomDesc.setLoading(bottomDescShown);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 0:
                // Tablets get their own banner layout.
                return new NoteFeedsBannerHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(TabletDetector.isTablet() ? R.layout.note_feeds_banner_item_tablet : R.layout.note_feeds_banner_item, viewGroup, false));
            case 1:
                PublicNoteViewHolder publicNoteHolder = new PublicNoteViewHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.open_note_item, viewGroup, false));
                publicNoteHolder.setDiscoveryHidden();
                return publicNoteHolder;
            case 3:
                return new NoteFeedsBtmDescHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.note_feeds_btm_desc, viewGroup, false));
            case 2:
                return new CardGroupHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.card_group_layout, viewGroup, false));
            // Any other view type returns null.
            default:
                return null;
        }
    }

}
