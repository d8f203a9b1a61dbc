/*
 * Shows wallpaper sources as rounded images that cross-fade in, with a dot marking the one
 * selected item. Tapping an image stores its position and rebinds every row so the dot moves, and
 * getSelectedWallpaper maps that position back to its source. setWallpapers replaces the list
 * contents but doesn't itself notify the RecyclerView.
 */
package com.evernote.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.obnevio.oldEverTask.R;
import display.DisplayUtils;
import app.util.ViewAndStringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomePageWallpaperAdapter extends RecyclerView.Adapter {

    private List<String> wallpapers = new ArrayList<>();

    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    public String getSelectedWallpaper() {
        // A position outside the list gives null; for example, position 3 gives null after the
        // list shrinks to 2 items.
        if (selectedPosition >= 0 && selectedPosition < wallpapers.size()) {
            return wallpapers.get(selectedPosition);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public void setWallpapers(List<String> itemList) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // don't reach it.
        wallpapers.clear();
        wallpapers.addAll(itemList);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        HomePageWallpaperViewHolder viewHolder = (HomePageWallpaperViewHolder) holder;

        // Corners are rounded by 4 dp, converted to pixels for the item's display density.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .transform(new RoundedCorners(DisplayUtils.dpToPixels(4,
                        viewHolder.wallpaperBg.getContext())));

        RequestBuilder<Drawable> builder = Glide.with(viewHolder.wallpaperBg)
                .load(wallpapers.get(position))
                .apply(options);

        com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions transitionOptions = new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions();
        transitionOptions.transition(new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder().build());
        builder.transition(transitionOptions);
        builder.into(viewHolder.wallpaperBg);

        // The dot's selected state drives its look, so only the item at selectedPosition is
        // marked.
        viewHolder.dot.setSelected(selectedPosition == position);

        viewHolder.wallpaperBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is stored. notifyDataSetChanged then rebinds
                // every row, which also gives each row a listener with its current position.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The row is inflated without attaching, because RecyclerView adds it itself.
        View root = ViewAndStringUtils.inflateView(parent, R.layout.home_page_wallpaper_item, parent, false);
        return new HomePageWallpaperViewHolder(root);
    }

    public static class HomePageWallpaperViewHolder extends RecyclerView.ViewHolder {

        public ImageView wallpaperBg;
        public ImageView dot;

        /**
         * Both views are looked up once here and reused on every bind.
         */
        public HomePageWallpaperViewHolder(@NonNull View itemView) {
            super(itemView);
            wallpaperBg = (ImageView) itemView.findViewById(R.id.wallpaper_bg);
            dot = itemView.findViewById(R.id.dot);
        }
    }
}
