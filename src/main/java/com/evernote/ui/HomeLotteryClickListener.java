/*
 * A click handler for the home lottery entry. It opens the entry's URL as an in-app deep link when
 * DeepLinkHandler supports it, otherwise in WebActivity, and records a tracker click event.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evernote.client.tracker.Tracker2;

import app.deeplink.DeepLinkHandler;

class HomeLotteryClickListener implements View.OnClickListener {
    final NewNoteFragment.LotteryEntry entry;

    HomeLotteryClickListener(NewNoteFragment.LotteryEntry entry) {
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // A null or empty URL makes the click do nothing, and no event is tracked.
        if (!TextUtils.isEmpty(this.entry.url)) {
            Intent intent;
            if (DeepLinkHandler.INSTANCE.isSupportedDeepLink(this.entry.url)) {
                intent = DeepLinkHandler.INSTANCE.getIntentForDeepLink(this.entry.fragment.getAccount(), this.entry.fragment.getContext(), this.entry.url);
            } else {
                intent = WebActivity.createWebIntent(this.entry.fragment.getContext(), Uri.parse(this.entry.url), true, true);
            }
            this.entry.fragment.startActivity(intent);
            // The event is tracked only after the activity has been started.
            Tracker2.trackEvent("2020_double_11_promotion", "click_home_lottery_2", "", null);
        }
    }
}
