/*
 * Click handler for the final page's show-me-how button: it launches WidgetFleShowMeHowActivity
 * from the fragment's hosting activity with request code 0, so any result that activity sets goes
 * back to the host.
 */
package com.evernote.ui.widgetfle;

import android.content.Intent;
import android.view.View;

class ShowMeHowClickListener implements View.OnClickListener {
    final WidgetFleFragment fragment;

    ShowMeHowClickListener(final WidgetFleFragment f){
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.mActivity, WidgetFleShowMeHowActivity.class);
        fragment.mActivity.startActivityForResult(intent, 0);
    }
}
