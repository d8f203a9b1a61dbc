/*
 * Click handler for the final page's later button: it finishes the fragment's hosting activity,
 * then records a widget FLE tracking event.
 */
package com.evernote.ui.widgetfle;

import android.view.View;

import com.evernote.client.tracker.Tracker2;

class LaterClickListener implements View.OnClickListener {
    final WidgetFleFragment fragment;

    LaterClickListener(final WidgetFleFragment f){
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.mActivity.finish();
        Tracker2.trackEvent("widget", "FLE", "widget_fle_later_button");
    }
}
