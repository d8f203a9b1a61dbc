/*
 * Holds the state shared by widget implementations: the context, the widget's settings, and a map
 * of RemoteViews keyed by integer for subclasses to fill.
 */
package com.evernote.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.evernote.util.WidgetUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class WidgetBase {

    protected final Context context;

    protected final Map<Integer, RemoteViews> remoteViewsCache = new HashMap<>();
    protected WidgetSettingsValues widgetSettings;

    public WidgetBase(Context context, WidgetSettingsValues widgetSettings) {

        this.context  = context;
        this.widgetSettings = widgetSettings;
    }

    public boolean isSettingsValid() {

        // Validity is whatever WidgetUtils.isLinkedAccountWidget decides for these settings.
        return WidgetUtils.isLinkedAccountWidget(widgetSettings);
    }

    protected boolean isDarkTheme() {

        // Null settings count as not dark; only theme value 1 returns true.
        return null != widgetSettings && widgetSettings.theme == 1;
    }

}
