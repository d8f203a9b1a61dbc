/*
 * Shared base for the app's widget providers. It records widget removals for analytics and reports
 * widget state when the first widget is added or the last one is removed.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.evernote.PreferenceRegistry;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.WidgetTracker;

import logging.Logger2;

abstract class BaseWidgetProvider extends AppWidgetProvider {

  protected static final Logger2 log = new Logger2(BaseWidgetProvider.class.getSimpleName(), null);

  @Override public void onDeleted(Context context, int[] appWidgetIds) {
    for (int id : appWidgetIds) {
      final int key = WidgetTracker.DEFAULT_VALUE;
      // Each deleted id is looked up in the stored widget settings; only ids that resolve to a
      // tracking name are logged and sent as a remove event.
      final String value = WidgetTracker.widgetTrackingName(WidgetSettingsStore.get(context, id));
      if (value != null) {
        log.error("widget-analytics onDeleted() - widget(s) has been deleted of type: " + value, null);
        Tracker2.trackEvent("widget", "remove_widget", value);
      }
    }
  }

  @Override public void onDisabled(Context context) {
    WidgetUtils.broadcastWidgetStatus(context, false);
  }

  @Override public void onEnabled(Context context) {
    WidgetUtils.broadcastWidgetStatus(context, false);

    PreferenceRegistry.BooleanPref pref = PreferenceRegistry.widgetFleUserHasAddedWidget;
    // The flag is set once; later enablements find it already true and leave it alone.
    if (!pref.get()) {
      pref.set(true);
    }
  }
}
