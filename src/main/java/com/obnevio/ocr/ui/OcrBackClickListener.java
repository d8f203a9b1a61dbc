/*
 * Click listener that sends a tap to the owning fragment's activity back-press handling, which
 * leaves the current page.
 */
package com.obnevio.ocr.ui;

import android.view.View;

/**
 * Returns to the previous page
 */
class OcrBackClickListener implements View.OnClickListener {

    final OcrIdentifyListFragment fragment;

    OcrBackClickListener(OcrIdentifyListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.onBackPressed();
    }
}
