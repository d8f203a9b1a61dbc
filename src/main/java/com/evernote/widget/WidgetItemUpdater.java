package com.evernote.widget;

import android.view.View;
import android.widget.RemoteViews;

import com.obnevio.oldEverTask.R;

/**
 * Shows a row's divider in a widget list, except under the last row.
 */
public class WidgetItemUpdater {
    private final WidgetListFactory.ViewFactoryDelegate list;

    public WidgetItemUpdater(WidgetListFactory.ViewFactoryDelegate list) {
        this.list = list;
    }

    public void updateDividerVisibility(int position, RemoteViews rv) {
        rv.setViewVisibility(R.id.widget_list_divider, position < list.getCount() - 1 ? View.VISIBLE : View.GONE);
    }
}
