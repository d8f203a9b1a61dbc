package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.deeplink.DeepLinkHandler;

import com.evernote.client.tracker.Tracker2;

class PromotionLinkClickListener implements View.OnClickListener {

    final NoteListFragment.PromotionBannerBinder holder;

    PromotionLinkClickListener(NoteListFragment.PromotionBannerBinder v) {
        this.holder = v;
    }

    @Override
    public void onClick(View view) {
        // A null or empty URL makes the click do nothing.
        if (!TextUtils.isEmpty(this.holder.url)) {
            // Supported deep links open inside the app. Any other URL opens in WebActivity, with
            // cookies.
            Intent intent = DeepLinkHandler.isSupportedDeepLink(this.holder.url) ?
                    DeepLinkHandler.getIntentForDeepLink(this.holder.fragment.getAccount(), this.holder.fragment.getContext(), this.holder.url) :
                    WebActivity.createIntentWithCookie(this.holder.fragment.getContext(), Uri.parse(this.holder.url), true, true);
            this.holder.fragment.startActivity(intent);
            // Tracked only after the activity start returned, so a failed start records no click.
            Tracker2.trackEventWithExtras("2020_double_11_promotion", "click_home_lottery_1", "", null);
        }
    }
}
