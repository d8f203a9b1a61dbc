/*
 * RecyclerView adapter showing a list of PageCard promotions, each as a card with text, a banner
 * image and a background color. Binding swaps in the dark-theme banner and color when the dark
 * theme is on and a dark banner URL exists. It then loads the banner through Glide with fixed
 * options and parses the color, falling back to white. Clicking a card sends its URL to a
 * deep-link intent when the link is supported and the context is a BetterFragmentActivity, or else
 * to a web promo intent, and records the click.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.obnevio.oldEverTask.R;

import app.deeplink.DeepLinkHandler;
import logging.Logger2;
import app.account2.PageCard;
import app.ui.ThemeHelper;
import app.util.ViewAndStringUtils;

import java.net.URL;
import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter {
  private static final Logger2 logger = Logger2.forClass(PromotionAdapter.class);
  /**
   * ViewHolder.onClick also reads this list at the clicked position; the adapter keeps the
   * caller's list reference.
   */
  List<PageCard> items;
  private Context context;

  private RequestOptions glideRequestOptions;

  public PromotionAdapter(List<PageCard> items, Context context) {
    this.items = items;
    this.context = context;

    // glide
    glideRequestOptions = new RequestOptions();
    // Images are resized to a fixed target and skip the memory cache, relying on the disk cache
    // for both the source data and the transformed result.
    glideRequestOptions.override(600, 192);
    glideRequestOptions.skipMemoryCache(true);
    glideRequestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
    ViewHolder viewHolder = (ViewHolder) holder;
    // The card's text shows the item's due date field.
    viewHolder.titleText.setText(items.get(i).getDueDate());

    String backgroundColor = items.get(i).getBackGroundColor();
    String darkBackGroundColor = items.get(i).getDarkModebackGroundColor();
    String bannerUrl = items.get(i).getPageBannerX2Url();
    String darkBannerUrl = items.get(i).getDarkModePageBannerX2Url();

    logger.debug("darkPageBannerX2Url = " + darkBannerUrl + ", darkBackGroundColor = " + darkBackGroundColor, null);

    // Dark values apply only when a dark banner URL exists. In the dark theme, a dark URL with an
    // empty dark color uses the fixed fallback "#ff1d1f22", while an empty dark URL keeps both
    // light values.
    if(ThemeHelper.isDarkTheme()){
      if(!TextUtils.isEmpty(darkBannerUrl)){
        bannerUrl = darkBannerUrl;
        if(TextUtils.isEmpty(darkBackGroundColor)){
          backgroundColor = "#ff1d1f22";
        }else
          backgroundColor = darkBackGroundColor;
      }
    }

    // glide
    try {
      RequestManager glideRequestManager = Glide.with(context);
      // A null or malformed banner URL throws here and is caught below, which skips the image load
      // for this bind.
      URL url = new URL(bannerUrl);
      RequestBuilder<Drawable> requestBuilder = glideRequestManager.asDrawable();
      requestBuilder.load(url);
      RequestBuilder<Drawable> imageBuilder = requestBuilder.apply(glideRequestOptions);
      imageBuilder.listener(new NoOpImageListener(this));
      imageBuilder.into(viewHolder.imageView);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // background color
    try {
      // Adds a missing leading '#', so "ff8800" becomes "#ff8800", which Color.parseColor accepts;
      // a null or unparseable color lands in the catch and gives white.
      if (!backgroundColor.startsWith("#")) {
        backgroundColor = "#" + backgroundColor;
      }
      viewHolder.backgroundView.setBackgroundColor(Color.parseColor(backgroundColor));
    } catch (Exception e) {
      e.printStackTrace();
      viewHolder.backgroundView.setBackgroundColor(Color.WHITE);
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    View itemView = ViewAndStringUtils.inflateView(viewGroup, R.layout.promotion_list_card, viewGroup, false);
    return new ViewHolder(itemView);
  }

  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView titleText;
    public ImageView imageView;
    public RelativeLayout backgroundView;

    public ViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
      titleText = itemView.findViewById(R.id.promotion_item_text);
      imageView = itemView.findViewById(R.id.promotion_item_image);
      backgroundView = itemView.findViewById(R.id.promotion_item_background);
    }

    @Override
    public void onClick(View v) {
      // NO_POSITION means the holder is no longer bound to an item, so the click is ignored.
      int position = getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
        return;
      }
      String url = PromotionAdapter.this.items.get(position).getUrl();
      Intent intent = null;
      // A deep link needs an account, which is read from the activity; any other context falls
      // back to the web promo intent, even for supported links.
      if (DeepLinkHandler.INSTANCE.isSupportedDeepLink(url) && context instanceof BetterFragmentActivity) {
        intent = DeepLinkHandler.INSTANCE.getIntentForDeepLink(((BetterFragmentActivity) context).getAccount(), context, url);
      } else {
        intent = WebActivity.createPromoIntent(context, Uri.parse(url), PromotionAdapter.this.items.get(position).getEventLabel());
      }
      Tracker2.trackEvent("perk_list", "click_perk_item", PromotionAdapter.this.items.get(position).getEventLabel(), null);
      // The null check guards the deep-link path; the click has already been tracked either way.
      if (intent != null) {
        context.startActivity(intent);
      }
    }
  }
}
