/*
 * Hosts the gallery screen. It creates a GalleryFragment, picks a tablet or phone shell layout,
 * and hands the main fragment its launch intent, activity results, dialog requests and saved state
 * before the base class handles each one. On every creation it empties the shared thumbnail cache.
 * On every resume it records a "/gallery" page view.
 */
package com.evernote.ui.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;

import logging.Logger2;
import cache.bitmap.ThumbnailCache;

public class GalleryActivity extends EvernoteFragmentActivity {
    protected static final Logger2 LOG = Logger2.forClass(GalleryActivity.class);

    /**
     * Create a new fragment to be placed in the activity layout
     */
    @Override
    public EvernoteFragment createFragment() {
        return new GalleryFragment();
    }

    @Override
    protected int getLayoutId() {
        // The layout is chosen once per inflation from TabletDetector, so both shells must host
        // the same fragment container.
        return TabletDetector.isTablet() ? R.layout.fragment_shell_tablet_gallery : R.layout.fragment_shell_gallery;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        this.mMainFragment.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        this.mMainFragment.setOverrideIntentAndCheck(intent);
        // Evicting here means thumbnails are rebuilt for each new or recreated gallery instead of
        // being reused from an earlier screen.
        ThumbnailCache instance = ThumbnailCache.getInstance();
        instance.evictAll();
        LOG.log("cleared thumbnail cache...", null);
    }

    @Override
    public Dialog onCreateDialog(int i) {
        Dialog onCreateDialog = this.mMainFragment.onCreateDialog(i);
        // A null from the fragment means it does not build this dialog id, so the base class gets
        // the request instead.
        return onCreateDialog != null ? onCreateDialog : super.onCreateDialog(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker2.trackPageView("/gallery");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        this.mMainFragment.onSaveInstanceState(bundle);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public String getGAName() {
        return "GalleryActivity";
    }

    @Override
    public boolean isPinLockable() {
        // Returning true puts this screen under the app's PIN lock.
        return true;
    }
}
