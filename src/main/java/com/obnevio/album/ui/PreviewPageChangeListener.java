/*
 * Keeps the preview state in step with swiping: each newly selected page position is logged
 * through ViewAndStringUtils.logError and then passed to PreviewActivity.selectPage, which updates
 * position, select icon and title.
 */
package com.obnevio.album.ui;

import androidx.viewpager.widget.ViewPager;

import app.util.ViewAndStringUtils;

class PreviewPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final PreviewActivity activity;

    PreviewPageChangeListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        ViewAndStringUtils.logError("onPageSelected position=",position, PreviewActivity.LOG, null);
        PreviewActivity.selectPage(activity, position);
    }
}
