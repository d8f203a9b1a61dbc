/*
 * On click, opens the stored promotion URL and logs a click event; a null or empty URL makes the
 * click do nothing. A URL that the deep-link handler supports opens its in-app screen for the
 * fragment's account. Any other URL opens through WebActivity.createIntentWithCookie.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.deeplink.DeepLinkHandler;

import com.evernote.client.tracker.Tracker2;

class PromotionLinkClickListener implements View.OnClickListener {

    final NoteListFragment fragment;
    final String url;

    PromotionLinkClickListener(NoteListFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        if (!TextUtils.isEmpty(this.url)) {
            Intent intent = DeepLinkHandler.INSTANCE.isSupportedDeepLink(this.url) ?
                    DeepLinkHandler.INSTANCE.getIntentForDeepLink(this.fragment.getAccount(), this.fragment.getContext(), this.url) :
                    WebActivity.createIntentWithCookie(this.fragment.getContext(), Uri.parse(this.url), true, true);
            this.fragment.startActivity(intent);
            Tracker2.trackEventWithExtras("2020_double_11_promotion", "click_home_lottery_1", "", null);
        }
    }
}
