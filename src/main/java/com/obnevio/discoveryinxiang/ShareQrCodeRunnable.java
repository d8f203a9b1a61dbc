/*
 * Decodes the share info's WeChat QR code bytes into the activity's share bitmap. If a share
 * channel is already pending, it builds the share card and shares it through that channel.
 */
package com.obnevio.discoveryinxiang;

import android.graphics.BitmapFactory;

import com.obnevio.discoveryinxiang.ui.ScrollShareView;

public final class ShareQrCodeRunnable implements Runnable {

    public final ShareUserHomePageActivity activity;

    // Decodes the WeChat QR code and, when a share channel is pending, shares the card right away.
    @Override
    public final void run() {
        activity.shareBitmap = BitmapFactory.decodeByteArray(activity.shareInfo.getWxQrCode(), 0, activity.shareInfo.getWxQrCode().length);
        if (activity.shareChannel != null) {
            activity.prepareShareCard(true);
            ScrollShareView scrollShareView = activity.scrollShareView;
            scrollShareView.shareWithChannel(activity, activity.shareInfo, activity.shareChannel);
            // Clearing the pending channel means a later run only decodes the bitmap and does not
            // share a second time.
            activity.shareChannel = null;
        }
    }

    public ShareQrCodeRunnable(ShareUserHomePageActivity shareUserHomePageActivity) {
        activity = shareUserHomePageActivity;
    }
}
