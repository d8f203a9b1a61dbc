/*
 * Keeps recent search queries in one app preference string, oldest first, each entry followed by
 * ">-<". The add and remove methods load the whole list, change it and write it back;
 * getSearchHistory gives the newest five, newest first.
 */
package com.obnevio.discoveryinxiang.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchHistory {

    public static List<String> getSearchHistory(Context cxt) {
        List<String> list = loadHistory(cxt);
        Collections.reverse(list);
        // A stored "a>-<b>-<c>-<" loads as [a, b, c] and is returned as [c, b, a].
        return list.size() > 5 ? list.subList(0, 5) : list;
    }

    private static List<String> loadHistory(Context cxt) {
        SharedPreferences sp = AppPreferences.getAppPreferences(cxt);
        String history = sp.getString("everhub_search_history", null);
        // split drops the trailing empty piece after the final separator; an unset or empty value
        // gives an empty list.
        String[] charsQuery = !TextUtils.isEmpty(history) ? history.split(">-<") : new String[0];
        List historyList = Arrays.asList(charsQuery);
        // Copied because Arrays.asList is fixed-size and the callers add and remove.
        return new ArrayList(historyList);
    }

    public static void addSearchHistory(Context context, String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        List<String> history = loadHistory(context);
        // A repeated query moves to the most recent end, so each appears once.
        if (!history.isEmpty() && history.contains(query)) {
            history.remove(query);
        }
        // Caps the list at 50 by dropping the oldest entry.
        if (history.size() == 50) {
            // shift element from array.
            history.remove(0);
        }
        history.add(query);
        saveHistory(context, history);
    }

    public static void removeSearchHistory(Context context, String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        List<String> history = loadHistory(context);
        if (history.size() > 0 && history.contains(query)) {
            history.remove(query);
        }
        saveHistory(context, history);
    }

    private static void saveHistory(Context context, List<String> history) {
        StringBuffer sb = new StringBuffer();
        for (String cs : history) {
            sb.append(cs);
            sb.append(">-<");
        }
        SharedPreferences sp = AppPreferences.getAppPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("everhub_search_history", sb.toString());
        editor.apply();
    }
}
