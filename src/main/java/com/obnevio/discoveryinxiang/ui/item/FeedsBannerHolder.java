/*
 * Sizes a banner row once, at construction: tablets and compact holders get a wide 3.376 image
 * ratio at their existing width, and phones get a narrower row with a 2.1 ratio.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;

public class FeedsBannerHolder extends RecyclerView.ViewHolder {
    public ImageView bannerView;

    private boolean compact;

    public FeedsBannerHolder(@NonNull View itemView, boolean compact) {
        super(itemView);
        this.compact = compact;
        bannerView = itemView.findViewById(R.id.banner);
        // The sizing is fixed at construction, so a holder built with compact false keeps the
        // phone sizing for its whole life.
        if (TabletDetector.isTablet() || this.compact) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bannerView.getLayoutParams();
            params.dimensionRatio = "3.376";
            bannerView.setLayoutParams(params);
        }else {
            // Requires itemView to already carry layout params. On a 1080px display the row
            // becomes (int)(1080 * 0.874) = 943px wide.
            ViewGroup.LayoutParams laParams = (ViewGroup.LayoutParams)itemView.getLayoutParams();
            laParams.width = (int)(NetworkUtils.getDisplayWidth() * 0.874f);
            itemView.setLayoutParams(laParams);

            ConstraintLayout.LayoutParams imgParams = (ConstraintLayout.LayoutParams) bannerView.getLayoutParams();
            imgParams.dimensionRatio = "2.1";
            bannerView.setLayoutParams(imgParams);
        }
    }
}
