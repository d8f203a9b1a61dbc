package com.obnevio.discoveryinxiang;

import android.graphics.BitmapFactory;

import com.obnevio.discoveryinxiang.ui.ScrollShareView;

public final class ShareQrCodeRunnable implements Runnable {

    public final ShareUserHomePageActivity.ShareUserHomePageQrLoader owner;

    // Decodes the WeChat QR code and, when a share channel is pending, shares the card right away.
    @Override
    public final void run() {
        // The byte array is read twice, so decoding always covers the whole QR payload from offset
        // 0.
        owner.activity.shareBitmap = BitmapFactory.decodeByteArray(owner.activity.shareInfo.getWxQrCode(), 0, owner.activity.shareInfo.getWxQrCode().length);
        // The bitmap is always stored; the card is shared here only if a channel was chosen before
        // the QR code arrived.
        if (owner.activity.shareChannel != null) {
            // The card is prepared before sharing so the shared view already includes the decoded
            // QR bitmap.
            owner.activity.prepareShareCard(true);
            ScrollShareView scrollShareView = owner.activity.scrollShareView;
            scrollShareView.shareWithChannel(owner.activity, owner.activity.shareInfo, owner.activity.shareChannel);
            owner.activity.showWxDialog(null);
        }
    }

    public ShareQrCodeRunnable(ShareUserHomePageActivity.ShareUserHomePageQrLoader shareuserhomepageqrloader) {
        owner = shareuserhomepageqrloader;
    }
}
