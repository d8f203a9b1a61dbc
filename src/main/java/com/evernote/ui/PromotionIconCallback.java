package com.evernote.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obnevio.discoveryinxiang.util.DiscoveryUtils;

import com.bumptech.glide.request.RequestOptions;

/**
 * Once the promotion icon URL is known, loads it into the holder's main avatar with the given load
 * options.
 */
class PromotionIconCallback implements DiscoveryUtils.AvatarCallback {
    final RequestOptions iconTarget;
    final HomeDrawerFragment.GroupListAdapter.AccountGroupHolder viewHolder;

    /**
     * The adapter argument is not kept.
     */
    PromotionIconCallback(HomeDrawerFragment.GroupListAdapter groupListAdapter, HomeDrawerFragment.GroupListAdapter.AccountGroupHolder accountGroupHolder, RequestOptions options) {
        this.viewHolder = accountGroupHolder;
        this.iconTarget = options;
    }

    @Override
    public void onAvatarUrlReceived(String iconUrl) {
        // The request is tied to the avatar view, so it follows that view's lifecycle.
        RequestBuilder<Drawable> builder = Glide.with(this.viewHolder.mainAvatar).asDrawable();
        builder.load(iconUrl);
        builder.apply(this.iconTarget).into(this.viewHolder.mainAvatar);
    }
}
