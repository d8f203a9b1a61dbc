/*
 * Forwards a click to the detail fragment's saveResultAndFinish, so the toolbar arrow hands back
 * the edited text just as the back key does.
 */
package com.obnevio.ocr.ui;

import android.view.View;

class DetailBackClickListener implements View.OnClickListener {
    final OcrIdentifyDetailFragment fragment;

    DetailBackClickListener(OcrIdentifyDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.saveResultAndFinish();
    }
}
