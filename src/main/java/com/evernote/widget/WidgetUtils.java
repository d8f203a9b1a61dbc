package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ThumbnailUtil;
import com.evernote.util.WidgetTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * What the list widgets read for a note row (its snippet and thumbnail), and the report of which
 * widgets are on the home screen.
 */
public class WidgetUtils {
    private static final String[] PROVIDERS = {
            "com.evernote.widget.EvernoteWidgetProviderGrid",
            "com.evernote.widget.EvernoteWidgetListProvider",
            "com.evernote.widget.EvernoteWidgetWSnippetProvider",
            "com.evernote.widget.EvernoteWidgetProvider",
            "com.evernote.widget.EvernoteWidgetProvider1x1"};

    /** A note's snippet text and, in title, the mime type of its thumbnail resource ("" for none). */
    public static class SnippetData {
        public String text;
        public String title = "";
    }

    public static SnippetData loadSnippet(Account account, boolean business, String noteGuid) {
        SnippetData data = new SnippetData();
        try (Cursor cursor = account.provider().query(ProviderUris.SnippetUris.snippetsUri,
                new String[]{"snippet", "mime_type"}, "note_guid=?", new String[]{noteGuid}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                data.text = cursor.getString(0);
                if (cursor.getString(1) != null) {
                    data.title = cursor.getString(1);
                }
            }
        }
        return data;
    }

    public static Bitmap loadThumbnail(Account account, String noteGuid, boolean personal, int width, int height) {
        return ThumbnailUtil.getThumbnail(Evernote.getAppContext(), noteGuid, !personal, width, height,
                null, null, -1, false, account);
    }

    /**
     * Tells the widget tracker which widgets stand on the home screen; at the app's start, none
     * is reported as no widget installed.
     */
    public static void broadcastWidgetStatus(Context context, boolean appStarted) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        List<String> placed = new ArrayList<>();
        for (String provider : PROVIDERS) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), provider));
            if (ids != null && ids.length > 0) {
                placed.add(provider);
            }
        }
        if (placed.isEmpty() && appStarted) {
            WidgetTracker.trackNoWidgetInstalled(context);
            return;
        }
        Intent intent = new Intent(context, WidgetTracker.class);
        intent.putExtra("WIDGETS_ON_HOME_SCREEN", placed.toArray(new String[0]));
        context.sendBroadcast(intent);
    }
}
