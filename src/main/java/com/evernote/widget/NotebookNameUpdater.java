/*
 * Loads all stored widget settings once, walks the widget IDs of the given provider and, for each
 * widget whose save-in notebook or notebook filter matches the GUID, rewrites the stored name,
 * saves it and broadcasts an update for that widget alone.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;

/**
 * Carries a notebook's new name into the settings of the widgets (of one provider) that save
 * into it or list it, and redraws them.
 */
public final class NotebookNameUpdater {
    private NotebookNameUpdater() {
    }

    public static void updateNotebookName(Context context, String notebookGuid, String newName, Class<?> providerClass) {
        // An empty GUID or name changes nothing.
        if (TextUtils.isEmpty(notebookGuid) || TextUtils.isEmpty(newName)) {
            return;
        }
        Map<Integer, WidgetSettingsValues> all = WidgetSettingsStore.getAll(context);
        if (all == null) {
            return;
        }
        // Only widgets of providerClass are visited; settings stored for other providers stay as
        // they are.
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, providerClass));
        for (int id : ids) {
            // A widget with no stored settings is skipped.
            WidgetSettingsValues settings = all.get(id);
            if (settings == null) {
                continue;
            }
            boolean changed = false;
            if (notebookGuid.equals(settings.saveInNotebookGuid)) {
                settings.saveInNotebookName = newName;
                changed = true;
            }
            // A widget filtered by this notebook holds its GUID as the filter key.
            if (notebookGuid.equals(settings.filterByKey)) {
                settings.filterByNotebookName = newName;
                changed = true;
            }
            // Only changed widgets are saved and redrawn: with two widgets of which one matches,
            // exactly one broadcast goes out, carrying that single ID.
            if (changed) {
                WidgetSettingsStore.put(context, settings);
                Intent update = new Intent(context, providerClass);
                update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
                context.sendBroadcast(update);
            }
        }
    }
}
