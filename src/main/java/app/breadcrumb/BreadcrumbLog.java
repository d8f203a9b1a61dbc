/*
 * Keeps a process-wide, size-bounded list of timestamped one-line breadcrumbs about screen
 * lifecycle calls, activity launches, messaging steps and errors. Each public log method only
 * builds a text line and passes it to appendEntry. appendEntry adds the time, mirrors the line to
 * the debug log when verbose logging is on, and trims the list. dump returns the lines newest
 * first, and it shares the class lock with appendEntry, so it never reads the list while an append
 * or purge is running.
 */
package app.breadcrumb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.util.DateFormats;
import com.evernote.util.Global;

import logging.Logger2;

import java.util.LinkedList;
import java.util.ListIterator;

// Keeps a bounded in-memory list of recent lifecycle and messaging breadcrumbs
public class BreadcrumbLog {
    protected static final Logger2 log = Logger2.getLogger(BreadcrumbLog.class);

    /**
     * Ordered oldest at the head and newest at the tail; appendEntry is the only method that
     * changes it, and it holds the class lock while doing so.
     */
    private static LinkedList<String> entries = new LinkedList<String>();

    /**
     * Walks backwards from the tail, so the newest entry comes first and each entry ends with a
     * newline; an empty list yields an empty string.
     */
    public static synchronized String dump() {

        StringBuilder sb = new StringBuilder();
        ListIterator<String> iterator = entries.listIterator(entries.size());
        while (iterator.hasPrevious()) {
            sb.append(iterator.previous()).append("\n");
        }
        return sb.toString();
    }

    /**
     * With message "sync" and shown true, the line becomes "CommEngine - post - sync - shown =
     * true", followed by the time appended in appendEntry.
     */
    public static void logPost(@NonNull String message, boolean shown) {
        appendEntry("CommEngine - post - " + message + " - shown = "+shown);
    }

    public static void logPre(@NonNull String message) {
        appendEntry("CommEngine - pre - " + message);
    }

    public static void logError(@NonNull String error) {
        appendEntry("!!! - " + error);
    }

    public static void logEvent(@NonNull String event) {
        appendEntry("Event - " + event);
    }

    public static void logFinish(@NonNull String finish) {
        appendEntry(finish + " - finish");
    }

    public static void logCardShown(@NonNull String finish) {
        appendEntry("MsgManager - card shown - " + finish);
    }

    public static void logDialogShow(@NonNull String finish) {
        appendEntry("MsgManager - dialog show - " + finish);
    }

    public static void logNotificationShow(@NonNull String finish) {
        appendEntry("MsgManager - notification show - " + finish);
    }

    public static void logOemEvent(String event) {
        appendEntry("JalriDex - " + event);
    }

    public static void logAttach(@NonNull String name) {
        appendEntry(name + " - onAttach");
    }

    /**
     * Records only whether the bundle was null, which tells a fresh creation apart from one
     * restored from saved state; the bundle's contents are never logged.
     */
    public static void logCreate(@NonNull String name, Bundle savedInstanceState) {
        appendEntry(name + " - onCreate - null bundle = " + (savedInstanceState == null));
    }

    public static void logDestroy(@NonNull String name) {
        appendEntry(name + " - onDestroy");
    }

    public static void logDetach(@NonNull String name) {
        appendEntry(name + " - onDetach");
    }

    public static void logNewIntent(@NonNull String name) {
        appendEntry(name + " - onNewIntent");
    }

    public static void logPause(@NonNull String name) {
        appendEntry(name + " - onPause");
    }

    public static void logResume(@NonNull String name) {
        appendEntry(name + " - onResume");
    }

    public static void logSaveInstanceState(@NonNull String name) {
        appendEntry(name + " - onSavedInstanceState");
    }

    public static void logStart(@NonNull String name) {
        appendEntry(name + " - onStart");
    }

    public static void logStop(@NonNull String name) {
        appendEntry(name + " - onStop");
    }

    /**
     * For a non-null intent, each of component, action and data string is written when non-empty
     * and otherwise marked "empty ...", so every entry has the same three fields in the same
     * order.
     */
    public static void logStartActivity(@NonNull String name, @Nullable Intent intent) {
        StringBuilder sb = new StringBuilder().append(name).append(" - startActivity");
        if (null != intent) {
            if (null != intent.getComponent() && !TextUtils.isEmpty(intent.getComponent().toString())) {
                sb.append(" - component = ").append(intent.getComponent());
            } else {
                sb.append(" - empty component");
            }
            if (!TextUtils.isEmpty(intent.getAction())) {
                sb.append(" - action = ").append(intent.getAction());
            } else {
                sb.append(" - empty action");
            }
            if (!TextUtils.isEmpty(intent.getDataString())) {
                sb.append(" - data = ").append(intent.getDataString());
            } else {
                sb.append(" - empty data");
            }
        } else {
            sb.append(" - null intent");
        }
        appendEntry(sb.toString());
    }

    /**
     * The gap between the two limits means a purge runs once every 21 appends rather than on every
     * append once the list is full.
     */
    private static final int MAX_ENTRIES = 220;
    private static final int MAX_ENTRIES_AFTER_PURGE = 200;

    /**
     * Synchronized on the class, like dump, so appends from different threads and a concurrent
     * dump see the list in a consistent state.
     */
    private static synchronized void appendEntry(@NonNull String string) {
        // The time suffix is added before the verbose mirror, so the debug log and the stored
        // entry read the same.
        string += (" @ " + DateFormats.getDayOfYearTime());
        if (Global.features().isVerbose()) {
            log.debug(string, null);
        }
        entries.add(string);
        if (entries.size() > MAX_ENTRIES) {
            if (null != entries) {
                // drop the oldest entries until MAX_ENTRIES_AFTER_PURGE remain
                int numDeleted = 0;
                // When the 221st entry is added, 221 - 200 = 21 entries are removed from the head,
                // which are the oldest, leaving 200.
                int itemsToDelete = entries.size() - MAX_ENTRIES_AFTER_PURGE;
                if (0 < itemsToDelete) {
                    ListIterator<String> it = entries.listIterator();
                    while (it.hasNext() && numDeleted < itemsToDelete) {
                        it.next();
                        it.remove();
                        numDeleted++;
                    }
                }
            }
        }
    }
}
