/*
 * A search screen opened from a widget. Back first tries to pop the fragment back stack. If
 * nothing was popped, it restores the default account when the intent was for another account and
 * returns to TaskHomeActivity with fragment id 2100. onCreate sets the widget message trigger
 * before the base setup, then tracks a search event labeled by widget type.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCardPolicy;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.util.Global2;
import com.evernote.util.WidgetTracker;
import com.evernote.util.WidgetUtils;
import logging.Logger2;

public class WidgetSearchActivity extends SearchActivity {

    protected static final Logger2 LOG = Logger2.forClass(WidgetSearchActivity.class);

    public void onBackPressed() {
        boolean handled = false;
        try {
            // An IllegalStateException here, such as one thrown after state has been saved, is
            // logged and treated as not handled, so the screen still exits.
            handled = getSupportFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException e) {
            LOG.error("error popping fragment back stack, ignoring", e);
        }

        if (!handled) {
            if (Global2.accountManager().isForOtherAccount(getIntent(), getAccount())) {
                Global2.accountManager().restoreDefaultAccount();
            }
            startActivity(new Intent(this, TaskHomeActivity.class).putExtra("FRAGMENT_ID", 2100));
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        WidgetUtils.finishIfNotOwnedWidget(intent, this);

        // Set before super.onCreate runs.
        mShowDialogCallOrigin = MessageCardPolicy.MessageTrigger.FROM_WIDGET;
        super.onCreate(savedInstanceState);

        String widgetType = null;
        if (intent != null) {
            widgetType = intent.getStringExtra("WIDGET_TYPE");
        }
        // A missing intent or a missing extra gives the label "other".
        if (widgetType == null) {
            widgetType = "other";
        }
        int defaultValue = WidgetTracker.DEFAULT_VALUE;
        Tracker2.trackEvent("widget", "search", widgetType, 0L);
    }
}
