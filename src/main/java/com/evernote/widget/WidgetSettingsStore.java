/*
 * Keeps an in-memory map from widget id to settings, filled lazily by scanning the app's
 * shared_prefs folder for per-widget preference files. The public methods are synchronized on the
 * class and share the static cache. Reads go through ensureLoaded, which also replaces a
 * placeholder account with the logged-in one and saves its key. put and refreshAll write settings
 * back to preferences and keep the cache in step. deleteSettings removes both the cache entry and
 * the widget's file.
 */
package com.evernote.widget;

import android.content.Context;

import com.evernote.client.AccountUtils;
import com.evernote.util.AppServices;

import logging.Logger2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches the widget settings, which are stored in one shared preferences file per widget.
 */
public class WidgetSettingsStore
{
    protected final static Logger2 log = Logger2.forClass(WidgetSettingsStore.class);

    /**
     * Null means either not yet loaded or the last scan found no widget files; while it stays
     * null, ensureLoaded scans the disk again.
     */
    private static HashMap<Integer, WidgetSettingsValues> cache = null;

    public synchronized static boolean deleteSettings(Context context, int widgetId)
    {
        try {
            if (null != cache) {
                // The cache entry is dropped before the file is touched, so a failed delete still
                // hides the widget from later reads.
                cache.remove(widgetId);
            }

            // Preference files live in shared_prefs beside the files directory; widget 12 maps to
            // pref_widget_file_12.xml.
            String fullTargetFolderName = context.getFilesDir()+"/../shared_prefs/pref_widget_file_"+widgetId+".xml";
            File file = new File(fullTargetFolderName);

            if(!file.exists()) {
                return false;
            }

            // Returns false when the file is missing or cannot be deleted.
            return file.delete();
        } catch (Exception e) {
            log.error("error while deleting settings for widget id=" + widgetId,e);
        }
        return false;
    }

    private static boolean ensureLoaded(Context context)
    {
        if(null == cache) {
            cache = new HashMap<>();

            loadFromDisk(context, cache);

            // An empty scan resets the cache to null and reports nothing loaded, so callers see an
            // empty store and the next call scans again.
            if (0 == cache.size()) {
                cache = null;
                return false;
            }
        }

        // update the accounts if they're different (mostly for logout/login)
        for (WidgetSettingsValues value : cache.values()) {
            // Accounts are refreshed on every load check, not only the first one, so a login after
            // the scan is picked up.
            refreshAccount(context, value);
        }
        return true;
    }

    private static void refreshAccount(Context context, WidgetSettingsValues value) {
        if (value != null) {
            // Settings that hold a non-real account switch to the current account once someone is
            // logged in. The account sort key is written to that widget's preference file so the
            // change persists.
            if (!value.account.isRealAccount() && AppServices.accountManager().isLoggedIn()) {
                log.warn("ensureWidgetSettingValues()::id:" + value.widgetId + ", updating from NoOpAccount to current active account", null);
                value.account = AppServices.accountManager().getAccount();
                context.getSharedPreferences("pref_widget_file_"+value.widgetId, Context.MODE_PRIVATE).edit()
                        .putInt("WIDGET_USER_ID", AccountUtils.getAccountSortKey(value.account))
                        .apply();
            }
        }
    }

    /**
     * @param context
     * @return all widget settings
     */
    synchronized public static Map<Integer, WidgetSettingsValues> getAll(Context context)
    {
        if(!ensureLoaded(context)) {
            // Returns a new empty map when nothing is stored; otherwise it returns the live cache
            // itself, so a caller's changes alter the store.
            return new HashMap<>();
        }

        return cache;
    }

    /**
     *
     * @param context
     * @param widgetId
     * @return the widget setting if any
     */
    public synchronized static WidgetSettingsValues get(Context context, int widgetId)
    {
        if(!ensureLoaded(context)) {
            return null;
        }

        WidgetSettingsValues widgetSettingsValue = cache.get(widgetId);
        // The single entry is refreshed again, which does nothing if ensureLoaded already fixed
        // it; an unknown id gives null.
        refreshAccount(context, widgetSettingsValue);

        return widgetSettingsValue;
    }

    private static void loadFromDisk(final Context context, HashMap<Integer, WidgetSettingsValues> cacheToFill) {
        try {
            String fullTargetFolderName = context.getFilesDir()+"/../shared_prefs";
            File targetFolderFile = new File(fullTargetFolderName);

            if(!targetFolderFile.exists() || !targetFolderFile.isDirectory()) {
                return;
            }

            final File[] files = targetFolderFile.listFiles();

            for(File file : files) {
                if(!file.isFile()) {
                    continue;
                }

                try {

                    final String fileName = file.getName();

                    // Only files whose names contain the widget prefix are read. The id is the
                    // text between the last underscore and ".xml", so pref_widget_file_12.xml
                    // gives 12.
                    if (!fileName.contains("pref_widget_file_")) {
                        continue;
                    }

                    int lastUnderscore = fileName.lastIndexOf("_");
                    if (lastUnderscore == -1) {
                        continue;
                    }

                    final String fileNameIntPart = fileName.substring(lastUnderscore + 1);
                    final int xmlPos = fileNameIntPart.indexOf(".xml");

                    if (xmlPos == -1) {
                        continue;
                    }
                    final String sWidgetId = fileNameIntPart.substring(0, xmlPos);
                    // A non-numeric id throws here, and the inner catch logs and skips that file.
                    final Integer widgetId = Integer.parseInt(sWidgetId);

                    WidgetSettingsValues widgetSettingsValues = null;
                    try {
                        // Builds the settings for the parsed id with the two extra arguments set
                        // to 0. A failure is logged and that widget is left out of the cache.
                        widgetSettingsValues = new WidgetSettingsValues(context, widgetId, 0, 0);

                    } catch (Exception e) {
                        log.error("error while querying for widget settings for widget id=" + widgetId, e);
                    }

                    if (null != widgetSettingsValues) {
                        cacheToFill.put(widgetId, widgetSettingsValues);
                    }
                } catch (Exception e) {
                    log.error("exception while processing file:" + file.getAbsolutePath(),null);
                }
            }
            log.info("total widget converted = " + cacheToFill.size(), null);
        } catch (Exception e) {
            log.error("error while querying for widget settings for all widgets",e);
        }

    }

    synchronized public static void put(  Context context, WidgetSettingsValues widgetSettingsValue) {

        try {
            // Preferences are written before the cache is touched, so a failed save leaves the
            // cache unchanged.
            widgetSettingsValue.saveToPreferences(context);
            // Creating the map here makes later reads treat the store as loaded, so the other
            // widget files are scanned before this entry is added.
            if (null == cache) {
                cache  = new HashMap<>();
                loadFromDisk(context, cache);
            }

            // Replaces any earlier entry with the same widget id.
            cache.put(widgetSettingsValue.widgetId, widgetSettingsValue);
        } catch (Exception e) {
            log.error("error while querying for widget settings for widget id=" + widgetSettingsValue.widgetId, e);
        }
    }

    /**
     * Sets the note list type of every stored widget to "Recently Updated" unless it already
     * is "Recently Updated" or "Recently Viewed", and saves all widget settings.
    */
    public synchronized static void refreshAll(Context context) {
        // Loads directly instead of through ensureLoaded, so an empty scan leaves an empty map
        // rather than null and accounts are not refreshed here.
        if (null == cache) {
            cache  = new HashMap<>();
            loadFromDisk(context, cache);
        }
        for(WidgetSettingsValues value: cache.values()) {
            if(value.noteListType!= WidgetListType.LAST_UPDATED.getId()
                    && value.noteListType!= WidgetListType.LAST_VIEWED.getId()){
                value.noteListType = WidgetListType.LAST_UPDATED.getId();
            }
            // put saves each value and stores it back under its own id, which only replaces an
            // existing entry. No keys are added, so calling put while iterating the map is
            // allowed.
            put(context, value);
        }
    }
}
