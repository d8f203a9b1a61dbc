package com.evernote.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

/**
 * Logs how promotion icon loads end; returning false leaves the normal handling to the image
 * loader.
 */
class PromotionIconRequestListener implements RequestListener<Drawable> {
    PromotionIconRequestListener(HomeDrawerFragment.GroupListAdapter.GeneralGroupHolder generalGroupHolder, HomeDrawerFragment.GroupListAdapter groupListAdapter) {
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Logged at warn level, just like the success case.
        HomeDrawerFragment.LOG.warn("PROMOTION iconURL failed", null);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource cacheStrategy, boolean isFirstResource) {
        HomeDrawerFragment.LOG.warn("PROMOTION iconURL success", null);
        return false;
    }
}
