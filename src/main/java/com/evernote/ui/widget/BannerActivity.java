/*
 * Base screen that inflates a transparent banner layout and, during creation, adds one
 * subclass-built banner view at full width and content height into its banner container; it also
 * opts out of PIN lock.
 */
package com.evernote.ui.widget;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.oldEverTask.R;

abstract class BannerActivity extends EvernoteFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.transparent_banner_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        final FrameLayout bannerHolder = (FrameLayout) findViewById(R.id.banner_container);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // createBannerView runs after super.onCreate so the layout, and with it the container
        // passed in, already exists.
        bannerHolder.addView(createBannerView(bannerHolder), params);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    abstract EvernoteBanner createBannerView(ViewGroup container);

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
