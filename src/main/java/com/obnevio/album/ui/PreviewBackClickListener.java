/*
 * Closes the preview when the toolbar navigation icon is pressed, without setting a result, so the
 * caller receives RESULT_CANCELED.
 */
package com.obnevio.album.ui;

import android.view.View;

class PreviewBackClickListener implements View.OnClickListener {

    final PreviewActivity activity;

    PreviewBackClickListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();

    }
}
