package com.evernote.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evernote.ui.pinlock.LockableActivity;
import com.obnevio.oldEverTask.R;

/**
 * "Learn more" page of the widget action bar settings: each action the widget can show, with its
 * icon, name and what it does.
 */
public class WidgetActionsInfoActivity extends LockableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (WidgetActionsSettingsActivity.ActionType action : WidgetActionsSettingsActivity.ActionType.values()) {
            // Actions without a description (settings) are not explained here.
            if (action.mDescResId == 0) {
                continue;
            }
            View row = getLayoutInflater().inflate(R.layout.widget_action_bar_icon, list, false);
            ((ImageView) row.findViewById(R.id.widget_icon)).setImageResource(action.mDrawableId);
            ((TextView) row.findViewById(R.id.widget_text)).setText(action.mNameResId);
            list.addView(row);
            TextView description = new TextView(this);
            description.setText(action.mDescResId);
            description.setPadding(32, 0, 32, 24);
            list.addView(description);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }
}
