/*
 * On click, opens the getting started guide in WebActivity after checking the network and
 * recording the click. If the account has a service URL, the guide path is appended to it;
 * otherwise a fixed help page is loaded.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

class PostItGettingStartedListener implements View.OnClickListener {

    final PostItSettingsActivity activity;

    PostItGettingStartedListener(PostItSettingsActivity a){
        activity = a;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtils.isNetworkUnreachable(activity)) {
            ToastUtils.showText(activity.getResources().getString(R.string.network_is_unreachable), Toast.LENGTH_LONG);
            // With no network, the user sees a long toast and nothing is logged, tracked or
            // opened.
            return;
        }
        PostItSettingsActivity.log.info("postit: getting started", null);
        Tracker2.trackEventWithValue("account", "post_it_settings", "click_getting_started", 0L);
        Intent intent = new Intent();
        intent.setClass(activity, WebActivity.class);
        String uri = null;

        // An empty or null service URL falls through to the fixed help page.
        if (!android.text.TextUtils.isEmpty(activity.getAccount().info().getServiceUrl())) {
            uri = activity.getAccount().info().getServiceUrl();
            uri += "/partner/postitbrand/guide/";
        } else {
            uri = "https://help.example/hc/articles/209129077?layout=tight";
        }
        intent.setData(Uri.parse(uri));
        activity.startActivity(intent);
    }
}
