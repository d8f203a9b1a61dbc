/*
 * Confirms the preview: the possibly changed PreviewFile goes back under the same
 * "EXTRA_PREVIEW_IMAGES" key it arrived with, marked RESULT_OK, and the activity closes.
 */
package com.obnevio.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class PreviewDoneClickListener implements View.OnClickListener {

    final PreviewActivity activity;

    PreviewDoneClickListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_PREVIEW_IMAGES", activity.previewFile);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
