/*
 * Sets up a horizontal banner list with a page indicator attached to it, and adds a 4dp inset
 * before the first banner and after the last.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import display.DisplayUtils;

import com.obnevio.discoveryinxiang.ui.FeedsBannerIndicator;
import com.obnevio.oldEverTask.R;

public class NoteFeedsBannerHolder extends RecyclerView.ViewHolder {
    public RecyclerView bannerList;
    public FeedsBannerIndicator indicator;

    public NoteFeedsBannerHolder(@NonNull View itemView) {
        super(itemView);
        bannerList = itemView.findViewById(R.id.feeds_banner_rv);
        indicator = itemView.findViewById(R.id.feeds_banner_indicator);
        // Binds the indicator to this holder's banner RecyclerView.
        indicator.setAdapter(bannerList);
        bannerList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first and last items are found by layout position. Because of the else-if, a
                // single-banner list gets only the left inset.
                if(parent.getChildLayoutPosition(view) == 0){
                    outRect.left = DisplayUtils.dpToPx(view.getContext(), 4);
                }else if(bannerList != null && parent.getChildLayoutPosition(view) == bannerList.getAdapter().getItemCount() - 1){
                    outRect.right = DisplayUtils.dpToPx(view.getContext(), 4);
                }
            }
        });
    }
}
