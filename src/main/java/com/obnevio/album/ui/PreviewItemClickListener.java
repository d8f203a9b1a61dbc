package com.obnevio.album.ui;

import android.view.View;

import com.obnevio.oldEverTask.R;

/**
 * A tap on the image shows or hides the toolbar and the select footer, for a full-screen look.
 */
class PreviewItemClickListener implements View.OnClickListener {

    final PreviewActivity activity;

    PreviewItemClickListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View toolbar = activity.findViewById(R.id.preview_toolbar);
        int visibility = toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        toolbar.setVisibility(visibility);
        activity.findViewById(R.id.preview_footer_btn_select).setVisibility(visibility);
    }
}
