package com.evernote.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands each list widget its rows, built by a WidgetListFactory for the widget's list type and key.
 */
public class EvernoteWidgetListRemoteViewService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetListFactory(getApplicationContext(), intent);
    }
}
