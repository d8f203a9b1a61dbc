/*
 * Reports widget usage to the analytics tracker. Static helpers turn a widget's size, list-view
 * option bits, a new-note intent action, or a before-and-after pair of action-bar button arrays
 * into event names, and send them through Tracker2. As a broadcast receiver, it reads a status
 * bundle and sets two custom dimensions. The widget status comes from the first known provider
 * class found on the home screen, and the list type from the preferred widget list. Each dimension
 * is cleared when nothing applies. The helpers keep no state between calls.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.client.tracker.Tracker2;
import com.evernote.common.util.AppStoreUtils;
import com.evernote.ui.ViewOptionsHelper;
import com.evernote.widget.WidgetActionsSettingsActivity;
import com.evernote.widget.WidgetSettingsValues;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import tracking.event.CustomDimension;
import logging.Logger2;

public class WidgetTracker extends BroadcastReceiver {
    protected static final Logger2 LOG = Logger2.of(WidgetTracker.class);

    public static final int DEFAULT_VALUE = 0;

    /**
     * Maps the size codes 0, 12 and 13 to names. Any other size returns null without logging,
     * unlike a null argument.
     */
    @Nullable
    public static String widgetTrackingName(WidgetSettingsValues widgetSettingsValues) {
        if (widgetSettingsValues == null) {
            LOG.error("WidgetSettingsValues passed in was null", null);
            return null;
        }

        String value = null;

        if (widgetSettingsValues.size == 0) {
            // button
            value = "widget_button";
        } else if (widgetSettingsValues.size == 12) {
            // 4x1 widget
            value = "widget_4x1";
        } else if (widgetSettingsValues.size == 13) {
            // 4x2 widget
            value = "widget_4x2";
        }
        return value;
    }

    /**
     * Declaration order matters: onReceive tests providers in this order and takes the first one
     * placed, so GRID wins when both GRID and LIST are on the home screen.
     */
    enum WidgetProvider {
        GRID("com.evernote.widget.EvernoteWidgetProviderGrid"),
        LIST("com.evernote.widget.EvernoteWidgetListProvider"),
        SNIPPET("com.evernote.widget.EvernoteWidgetWSnippetProvider"),
        BAR("com.evernote.widget.EvernoteWidgetProvider"),
        BUTTON("com.evernote.widget.EvernoteWidgetProvider1x1");

        protected final String className;

        WidgetProvider(String className) {
            this.className = className;
        }
    }

    /**
     * Sets the widget status dimension to no_widget_installed; a later status broadcast handled by
     * onReceive overwrites or clears it.
     */
    public static void trackNoWidgetInstalled(Context context) {
        AppStoreUtils.isInstallable(context, AppStoreUtils.KnownApp.EVERNOTE_WIDGET);
        LOG.info("Set custom dim WidgetStatus: no_widget_installed", null);
        Tracker2.setCustomDimension(CustomDimension.WIDGET_STATUS, "no_widget_installed");
    }

    public static void trackListViewOptions(int listViewOptions) {
        final String gaAction;
        LOG.info("widget-analytics widget list view options changed from the default", null);
        // Labels are joined in the fixed order text, tag, images. Options with text and images
        // give "change_list_view_option_text_images", and no options give
        // "change_list_view_option_".
        List<String> listViewStrings = new LinkedList<String>();
        if (ViewOptionsHelper.hasTextOption(listViewOptions)) {
            listViewStrings.add("text");
        }
        if (ViewOptionsHelper.hasTagOption(listViewOptions)) {
            listViewStrings.add("tag");
        }
        if (ViewOptionsHelper.hasImagesOption(listViewOptions)) {
            listViewStrings.add("images");
        }
        gaAction = TextUtils.join("_", listViewStrings);
        LOG.info("widget-analytics list view options were changed: "+gaAction, null);
        Tracker2.trackEvent("widget", "customize_list", "change_list_view_option_"+gaAction);
    }

    public static void trackNewNote(final Intent intent) {
        String gaAction = null;
        // An intent without an action tracks nothing.
        if (intent.getAction() != null) {
            String widgetAction = intent.getAction();
            switch (widgetAction) {
                case "com.evernote.widget.action.CREATE_NEW_NOTE":
                    gaAction = WidgetActionsSettingsActivity.ActionType.TEXT_NOTE.getTrackerAction();
                    break;
                // This action and CREATE_QUICK_NOTE are both reported as the quick-note action.
                case "com.evernote.widget.action.CREATE_NEW_NOTE_NO_UI":
                    gaAction = WidgetActionsSettingsActivity.ActionType.QUICK_NOTE.getTrackerAction();
                    break;
                case "com.evernote.widget.action.CREATE_QUICK_NOTE":
                    gaAction = WidgetActionsSettingsActivity.ActionType.QUICK_NOTE.getTrackerAction();
                    break;
                case "com.evernote.widget.action.CREATE_NEW_QUICK_REMINDER":
                    gaAction = WidgetActionsSettingsActivity.ActionType.REMINDER.getTrackerAction();
                    break;
                case "com.evernote.widget.action.NEW_HANDWRITING":
                    gaAction = WidgetActionsSettingsActivity.ActionType.HANDWRITING.getTrackerAction();
                    break;
                case "com.evernote.widget.action.NEW_SNAPSHOT":
                    gaAction = WidgetActionsSettingsActivity.ActionType.CAMERA.getTrackerAction();
                    break;
                case "com.evernote.widget.action.NEW_ATTACHMENT":
                    gaAction = WidgetActionsSettingsActivity.ActionType.ATTACHMENT.getTrackerAction();
                    break;
                case "com.evernote.widget.action.NEW_VOICE_NOTE":
                    gaAction = WidgetActionsSettingsActivity.ActionType.AUDIO.getTrackerAction();
                    break;
            }
            // Unrecognised actions are logged. Only NEW_QUICK_SNAPSHOT still maps to a label; any
            // other unknown action sends no event.
            if (gaAction == null) {
                LOG.warn("trackNewNote - hit legacy block for widgetAction = " + widgetAction, null);
                // legacy actions
                if ("com.evernote.widget.action.NEW_QUICK_SNAPSHOT".equals(widgetAction)) {
                    gaAction = "quick_snapshot";
                }
            }
            if (gaAction != null) {
                String widgetType = intent.getStringExtra("WIDGET_TYPE");

                // The event label is the WIDGET_TYPE extra, or "other" when that extra is missing.
                Tracker2.trackEvent("new_note", gaAction, widgetType != null ? widgetType : "other");
            }
        }
    }

    public static void trackCustomizeChanges(boolean customizeList, final int[] oldActionBarSettings,
            final int[] newActionBarSettings) {
        final String gaAction = customizeList ? "customize_list" : "customize_bar";
        // Only the very same array object returns early. Two distinct arrays with equal contents
        // still go through the comparison but produce no events, because every new value is
        // matched and removed from the old list.
        if (oldActionBarSettings == newActionBarSettings) {
            return;
        }
        ArrayList<Integer> newSettings = new ArrayList<Integer>(newActionBarSettings.length);
        for (int buttonType : newActionBarSettings) {
            newSettings.add(buttonType);
        }
        ArrayList<Integer> oldSettings = new ArrayList<Integer>(oldActionBarSettings.length);
        for (int buttonType : oldActionBarSettings) {
            oldSettings.add(buttonType);
        }
        // Compares the settings as multisets: each match removes one occurrence from oldSettings.
        // For old [1, 2, 3] and new [2, 4], 2 is matched and 4 is reported as added; 1 and 3
        // remain and are reported as removed below.
        for (Integer setting : newSettings) {
            if (!oldSettings.contains(setting)) {
                String buttonType = String.valueOf(WidgetActionsSettingsActivity.ActionType.getActionBarIconType(setting));
                Tracker2.trackEvent("widget", gaAction, "add_"+buttonType);
                LOG.info("widget-analytics "+buttonType+" was added - gaAction: "+gaAction, null);
            } else {
                // setting is an Integer, so this calls remove(Object), which drops that value
                // rather than the element at that index.
                oldSettings.remove(setting);
            }
        }
        // anything left in oldActionBarSettings has been removed
        for (Integer setting : oldSettings) {
            String buttonType = String.valueOf(WidgetActionsSettingsActivity.ActionType.getActionBarIconType(setting));
            Tracker2.trackEvent("widget", gaAction, "remove_"+ buttonType);
            LOG.info("widget-analytics "+buttonType+" was removed - gaAction: "+gaAction, null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The full intent is logged only when verbose diagnostics logging is on.
        if (DiagnosticsReporter.verboseLogging) {
            LOG.info("Received widget status Broadcast:" + action + " " + DiagnosticsReporter.intentToString(intent), null);
        }
        // broadcasts with a data portion are ignored
        if (intent.getData() != null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        // A provider found on WIDGETS_ON_HOME_SCREEN below takes the place of this status; with no
        // provider it stays.
        if (extras.getBoolean("WIDGET_INSTALLED_NOT_PLACED", false)) {
            Tracker2.setCustomDimension(CustomDimension.WIDGET_STATUS, "widget_installed_not_placed");
            Tracker2.setCustomDimension(CustomDimension.WIDGET_LIST_TYPE, null);
        }

        // WidgetStatus
        String[] widgets_on_home_screen = extras.getStringArray("WIDGETS_ON_HOME_SCREEN");
        WidgetProvider provider = null;
        // Each provider's class name is looked up in the broadcast's array, and the first match in
        // enum order wins.
        if (widgets_on_home_screen != null) {
            for (WidgetProvider widgetProvider : WidgetProvider.values()) {
                if (java.util.Arrays.asList(widgets_on_home_screen).contains(widgetProvider.className)) {
                    provider = widgetProvider;
                    break;
                }
            }
        }

        String customDimensionVal = null;
        if (provider != null) {
            // For LIST this gives "widget_installed_list"; Locale.ROOT keeps the lowercasing the
            // same whatever the device locale.
            customDimensionVal = ("widget_installed_" + provider.name()).toLowerCase(Locale.ROOT);
        }
        if (customDimensionVal != null) {
            LOG.info("Set custom dim WidgetStatus for widget:"+customDimensionVal, null);
            Tracker2.setCustomDimension(CustomDimension.WIDGET_STATUS, customDimensionVal);
        } else if (!extras.getBoolean("WIDGET_INSTALLED_NOT_PLACED", false)) {
            Tracker2.setCustomDimension(CustomDimension.WIDGET_STATUS, null);
        }

        // WidgetListType
        String[] widgetListTypes = extras.getStringArray("WIDGET_LIST_TYPES");
        String listTypePrefered = null;
        // Picks the first entry other than last_viewed and stops there; last_viewed is chosen only
        // when no other entry appears. For example, [last_viewed, notebook] gives notebook,
        // [notebook, last_viewed] gives notebook, and [last_viewed] alone gives last_viewed.
        if (widgetListTypes != null && widgetListTypes.length != 0) {
            for (String s : widgetListTypes) {
                if (TextUtils.equals(s, "last_viewed")) {
                    if (widgetListTypes.length == 1) {
                        // the last viewed list is the only list
                        listTypePrefered = s;
                        break;
                    } else {
                        // last viewed is used only if no other list type follows
                        if (listTypePrefered == null) {
                            listTypePrefered = s;
                        }
                    }
                } else {
                    listTypePrefered = s;
                    break;
                }
            }
        }

        String customDimensionListTypeVal;
        // A missing or empty array clears the list-type dimension.
        if (listTypePrefered != null) {
            customDimensionListTypeVal = listTypePrefered;
            LOG.info("Set custom dim WidgetListType: "+customDimensionListTypeVal, null);
            Tracker2.setCustomDimension(CustomDimension.WIDGET_LIST_TYPE, listTypePrefered);
        } else {
            Tracker2.setCustomDimension(CustomDimension.WIDGET_LIST_TYPE, null);
        }
    }
}
