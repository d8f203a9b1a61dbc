/*
 * Shows a horizontal strip of discovery banners; each banner's image is loaded with Glide, and a
 * tap opens a target chosen by the banner's type. setBanners copies the banners in, and singleItem
 * is read when each holder is created to set its single-item mode. Every bind logs show_banner,
 * and every tap that opens something logs click_banner with the banner's one-based position.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.deeplink.DeepLinkHandler;
import app.util.ViewAndStringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.Tracker2;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.ui.WebActivity;
import com.evernote.util.AppServices;
import com.evernote.util.TabletDetector;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsBannerInfo;
import com.obnevio.discoveryinxiang.ui.item.FeedsBannerHolder;
import com.obnevio.oldEverTask.R;

import display.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteFeedsBannerAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own copy of the banners; setBanners replaces its contents rather than keeping
     * the caller's list.
     */
    private List<NoteFeedsBannerInfo> banners = new ArrayList<>();
    private boolean singleItem = false;

    /**
     * Replaces both the contents and the single-item flag without any change notification, so it
     * is meant to be called before the adapter is attached.
     */
    public void setBanners(List<NoteFeedsBannerInfo> list, boolean single) {
        banners.clear();
        banners.addAll(list);
        this.singleItem = single;
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    /**
     * Only holders created after this call see the new value, because onCreateViewHolder reads it.
     */
    public void setSingleItem(boolean singleItem) {
        this.singleItem = singleItem;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        final FeedsBannerHolder holder = (FeedsBannerHolder) viewHolder;

        // Gray placeholder and 4 dp rounded corners, converted to pixels for this screen.
        BaseRequestOptions<RequestOptions> option = new RequestOptions();
        option.placeholder(R.drawable.default_gray_img_radius_4_dp);
        int radius = DisplayUtils.dpToPx(holder.bannerView.getContext(), 4);
        option.transform(new RoundedCorners(radius));

        // Tablets load the desktop image URL, other devices the mobile one.
        Glide.with(holder.bannerView).load(TabletDetector.isTablet() ? banners.get(position).imageUrlDesktop : banners.get(position).imageUrlMobile)
                .apply(option).into(holder.bannerView);

        // position is captured at bind time, so a tap reads the banner at that index of the
        // current list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                // Types 0 to 4 map to a web page, an official notebook page, a note detail page, a
                // topic list and a deep link; any other type leaves intent null.
                switch (banners.get(position).type) {
                    case 0:
                        intent = WebActivity.createUrlIntent(holder.itemView.getContext(), Uri.parse(banners.get(position).url));
                        break;
                    case 1:
                        intent = new Intent(view.getContext(), OfficialNotebookWebActivity.class);
                        intent.setData(Uri.parse(banners.get(position).url));
                        break;
                    case 2:
                        intent = new Intent(view.getContext(), EverHubNoteDetailWebActivity.class);
                        intent.putExtra("extra_data_type", 1);
                        intent.putExtra("extra_url", banners.get(position).url);
                        break;
                    case 3:
                        // The topic name is the last path segment, so a URL ending in
                        // "/topics/abc" gives "abc"; a URL without a slash is used whole.
                        String[] els = banners.get(position).url.split("/");
                        String topicName = els[els.length - 1];
                        intent = EverhubTopicListActivity.createTopicIntent(view.getContext(), topicName);
                        break;
                    case 4:
                        // An unsupported deep link leaves intent null.
                        if (DeepLinkHandler.INSTANCE.isSupportedDeepLink(banners.get(position).url)) {
                            intent = DeepLinkHandler.INSTANCE.getIntentForDeepLink(AppServices.accountManager().getAccount(),
                                    holder.itemView.getContext(), banners.get(position).url);
                        }
                        break;
                }

                // When no target was built, nothing opens and no click is tracked.
                if (intent == null) {
                    return;
                }
                view.getContext().startActivity(intent);
                HashMap<String, String> params = new HashMap<>();
                params.put("discover_banner_id", String.valueOf(banners.get(position).id));
                params.put("discover_bannner_order", String.valueOf(banners.get(position).showOrder));
                // showIndex is one-based: the first banner reports 1.
                params.put("showIndex", String.valueOf(position + 1));
                Tracker2.trackEventWithValue("discover", "shitang", "click_banner", 0L, null, params);

            }
        });

        // show_banner is logged on each bind, so a banner bound again is logged again.
        HashMap<String, String> params = new HashMap<>();
        params.put("discover_banner_id", String.valueOf(banners.get(position).id));
        params.put("discover_bannner_order", String.valueOf(banners.get(position).showOrder));
        Tracker2.trackEvent("discover", "shitang", "show_banner", null, params);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every holder uses the same layout, and the singleItem value at creation sets its mode.
        return new FeedsBannerHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.feeds_banner_item, viewGroup, false), singleItem);
    }
}
