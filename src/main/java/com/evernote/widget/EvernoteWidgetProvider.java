/*
 * Renders the 4x1 button-bar widget from each widget's stored WidgetSettingsValues and keeps it
 * current. updateWidgets reads settings from WidgetSettingsStore and picks a layout. It then gives
 * each of the five buttons an icon and a click PendingIntent, applies the business name, notebook
 * title and theme, and pushes the views to AppWidgetManager. onReceive redraws one widget on its
 * update action and hands notebook renames to NotebookNameUpdater. Widgets whose notebook was
 * deleted are moved back to the default notebook and redrawn. The static buttonIds, defaultActions
 * and setButtonAction are also used by the list provider.
 */
package com.evernote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.WidgetTracker;
import com.evernote.util.WidgetUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * onUpdate redraws synchronously through updateWidgets instead of queuing work on a service as the
 * list provider does.
 */
public class EvernoteWidgetProvider extends BaseWidgetProvider {

    protected static final Logger2 LOG = new Logger2("EvernoteWidgetProvider", null);

    /**
     * View ids of the five bar buttons. Index i pairs with action i of defaultActions or of the
     * stored buttons array.
     */
    public static final int[] buttonIds = new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5};
    /**
     * Action codes used when no custom buttons are stored. Their order follows buttonIds, so btn_5
     * gets 13, the settings action.
     */
    public static final int[] defaultActions = new int[]{0, // TYPE_QUICK_NOTE
            1, // TYPE_CAMERA
            2, // TYPE_AUDIO
            3, // TYPE_HANDWRITING
            13 // TYPE_SETTINGS
    };

    /**
     * Builds the click PendingIntent for one button. A widget whose account is mismatched gets a
     * toast PendingIntent and nothing else.
     */
    public static void setButtonAction(Context context, RemoteViews views, int buttonId, int actionType, WidgetSettingsValues settings) {
        if (WidgetUtils.isWidgetAccountMismatched(settings)) {
            views.setOnClickPendingIntent(buttonId, WidgetUtils.createNotOwnedToastPendingIntent());
            return;
        }

        // WIDGET_TYPE records which widget sent the action, using the same tracking name that the
        // settings intent below carries.
        Intent actionIntent = WidgetUtils.createWidgetIntent(actionType, settings);
        actionIntent.putExtra("WIDGET_TYPE", WidgetTracker.widgetTrackingName(settings));
        // Without a chosen notebook, a linked account widget opens its settings first to pick a business notebook
        if ("DEFAULT_GUID".equalsIgnoreCase(settings.saveInNotebookGuid) && WidgetUtils.isLinkedAccountWidget(settings)) {
            // The real action intent travels inside the settings intent as
            // POSTPONED_ACTION_INTENT, with FORCE_BUSINESS_NOTEBOOK_SELECT set to true and the
            // account stored in the intent. Type 0 opens the 4x1 settings activity and type 3
            // opens the 4x2 one.
            Intent settingsIntent = new Intent();
            PendingIntentUtils.setWidgetIdData(settingsIntent, settings.widgetId);
            Class<?> settingActivityClz = null;
            switch (settings.type) {
                case 0:
                    settingActivityClz = Widget4x1SettingsActivity.class;
                    break;
                case 3:
                    settingActivityClz = Widget4x2SettingsActivity.class;
                    break;
                default:
                    break;
            }
            settingsIntent.setClass(context, settingActivityClz);
            settingsIntent.putExtra("settings_button_clicked", WidgetTracker.widgetTrackingName(settings));
            Global2.accountManager().putAccountInIntent(settingsIntent, settings.account);
            settingsIntent.putExtra("FORCE_BUSINESS_NOTEBOOK_SELECT", true);
            settingsIntent.putExtra("POSTPONED_ACTION_INTENT", actionIntent);
            actionIntent = settingsIntent;
        }

        // The request code packs the widget id above six bits of action type. Example: widget 7
        // with action 3 gives 7*64+3 = 451. Each widget-and-action pair thus gets its own
        // PendingIntent instead of sharing one whose extras FLAG_UPDATE_CURRENT would overwrite.
        // The pairs stay distinct while action codes are below 64; the highest used here is 15.
        PendingIntent pi = PendingIntent.getActivity(context, (settings.widgetId << 6) + actionType, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(buttonId, pi);
    }

    /**
     * Redraws each given widget from storage, and does nothing for null ids. Widgets with no
     * stored settings, or with a size other than 12, are skipped entirely: updateAppWidget is not
     * called for them.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds == null) {
            return;
        }
        for (int widgetId : appWidgetIds) {
            WidgetSettingsValues settings = WidgetSettingsStore.get(context, widgetId);
            if (settings != null && settings.size == 12) {
                // Linked-account widgets use the business variant of the 4x1 layout.
                int layoutId = WidgetUtils.isLinkedAccountWidget(settings) ? R.layout.button_layout_list_4x1_biz
                        : R.layout.button_layout_list_4x1;
                RemoteViews widget = new RemoteViews(context.getPackageName(), layoutId);
                settings = WidgetSettingsStore.get(context, widgetId);
                if (settings != null) {
                    int[] actions;
                    // A -1 first entry means no custom buttons were saved; otherwise a copy of the
                    // stored array is used. That array needs at least five entries for the loop
                    // below.
                    if (settings.buttons[0] == -1) {
                        LOG.debug("using default btn actions", null);
                        actions = defaultActions;
                    } else {
                        LOG.debug("using btn actions from settings", null);
                        actions = Arrays.copyOf(settings.buttons, settings.buttons.length);
                    }

                    int buttonIndex = 0;

                    widget.setOnClickPendingIntent(R.id.icon_btn, PendingIntentUtils.getLaunchEvernotePendingIntent(context, settings));

                    for (int buttonId : buttonIds) {
                        int resId = 0;
                        // Icons come from WidgetActionsSettingsActivity.ActionType, except for
                        // action 14, which uses the camera list icon directly. Values that are not
                        // listed leave resId at 0 and the slot's visibility unchanged.
                        switch (actions[buttonIndex]) {
                            // Always hiding those which are disabled
                            case -1:
                                widget.setViewVisibility(buttonId, View.INVISIBLE);
                                break;
                            case 0:
                                widget.setViewVisibility(buttonId, View.VISIBLE);
                                resId = WidgetActionsSettingsActivity.ActionType.QUICK_NOTE.mDrawableId;
                                break;
                            case 5:
                                widget.setViewVisibility(buttonId, View.VISIBLE);
                                resId = WidgetActionsSettingsActivity.ActionType.TEXT_NOTE.mDrawableId;
                                break;
                            case 2:
                                widget.setViewVisibility(buttonId, View.VISIBLE);
                                resId = WidgetActionsSettingsActivity.ActionType.AUDIO.mDrawableId;
                                break;
                            case 1:
                                widget.setViewVisibility(buttonId, View.VISIBLE);
                                resId = WidgetActionsSettingsActivity.ActionType.CAMERA.mDrawableId;
                                break;
                            case 14:
                                widget.setViewVisibility(buttonId, View.VISIBLE);
                                resId = R.drawable.ic_list_bar_camera;
                                break;
                            case 3:
                                widget.setViewVisibility(buttonId, View.VISIBLE);
                                resId = WidgetActionsSettingsActivity.ActionType.HANDWRITING.mDrawableId;
                                break;
                            case 9:
                                widget.setViewVisibility(buttonId, View.VISIBLE);
                                resId = WidgetActionsSettingsActivity.ActionType.SEARCH.mDrawableId;
                                break;
                            case 11:
                                widget.setViewVisibility(buttonId, View.VISIBLE);
                                resId = WidgetActionsSettingsActivity.ActionType.ATTACHMENT.mDrawableId;
                                break;
                            case 4:
                                widget.setViewVisibility(buttonId, View.VISIBLE);
                                resId = WidgetActionsSettingsActivity.ActionType.REMINDER.mDrawableId;
                                break;
                            case 13:
                                widget.setViewVisibility(buttonId, View.VISIBLE);
                                resId = WidgetActionsSettingsActivity.ActionType.SETTINGS.mDrawableId;
                                break;
                            case 15:
                                widget.setViewVisibility(buttonId, View.VISIBLE);
                                resId = WidgetActionsSettingsActivity.ActionType.OCR.mDrawableId;
                                break;
                        }

                        // resId stays 0 for -1 and for unlisted actions, so those slots keep
                        // whatever image the layout gives them.
                        if (resId > 0) {
                            widget.setImageViewResource(buttonId, resId);
                        }

                        // Action 13 opens this widget's settings. Every other value, including a
                        // hidden -1 slot, gets a PendingIntent from setButtonAction.
                        if (actions[buttonIndex] == 13) {
                            com.evernote.util.WidgetUtils.addSettingsPendingIntent(context, widget, settings, buttonId);
                        } else {
                            setButtonAction(context, widget, buttonId, actions[buttonIndex], settings);
                        }
                        ++buttonIndex;
                    }

                    Account account = settings.account;
                    // The business name is shown only for a business account with a non-empty
                    // name. Example: a name Team is shown as —Team.
                    if (account != null && account.getAccountInfo().isBusinessUser()) {
                        String businessName = account.getAccountInfo().getBusinessName();
                        if (!TextUtils.isEmpty(businessName)) {
                            // Prefix the business name with an em dash
                            businessName = '\u2014' + businessName;
                            widget.setTextViewText(R.id.business_name, businessName);
                        }
                    }

                    // An empty or null notebook name leaves the layout's title text unchanged.
                    String title = settings.saveInNotebookName;
                    if (!TextUtils.isEmpty(title)) {
                        widget.setTextViewText(R.id.title, title);
                    }

                    // Theme 1 switches both bar backgrounds, the settings icon and the logo to
                    // their dark versions; any other value uses green.
                    if (settings.theme != 1) {
                        widget.setInt(R.id.bg_widget_action_bar_top, "setBackgroundResource",
                                R.drawable.bg_widget_green_action_bar_top);
                        widget.setInt(R.id.bg_widget_action_bar_bottom, "setBackgroundResource",
                                R.drawable.bg_widget_green_action_bar_bottom);
                        widget.setImageViewResource(R.id.settings,
                                R.drawable.ic_settings_4x1widget);
                        widget.setImageViewResource(R.id.icon_btn, R.drawable.ic_list_evernote_logo);
                    } else {
                        widget.setInt(R.id.bg_widget_action_bar_top, "setBackgroundResource",
                                R.drawable.widget_top_background_dark);
                        widget.setInt(R.id.bg_widget_action_bar_bottom, "setBackgroundResource",
                                R.drawable.widget_bottom_background_dark);
                        widget.setImageViewResource(R.id.settings,
                                R.drawable.ic_settings_4x1darkwidget);
                        widget.setImageViewResource(R.id.icon_btn, R.drawable.ic_list_evernote_logo_darktheme);
                    }
                    // The separate settings view opens settings in both themes, whether or not any
                    // bar button holds action 13.
                    WidgetUtils.addSettingsPendingIntent(context, widget, settings, R.id.settings);
                }
                // updateAppWidget replaces the widget's whole layout with these views, so nothing
                // from an earlier RemoteViews carries over.
                appWidgetManager.updateAppWidget(widgetId, widget);
            }
        }
    }

    /**
     * Redraws synchronously and does not call the base onUpdate.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * After the base handler runs, stored settings for each removed widget are deleted on a new
     * thread.
     */
    @Override
    public void onDeleted(Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int mWidgetId : appWidgetIds) {
                    WidgetSettingsStore.deleteSettings(context, mWidgetId);
                }
            }
        }).start();
    }

    /**
     * Called when the last instance of this provider is removed. It only broadcasts a false widget
     * status.
     */
    @Override
    public void onDisabled(Context context) {
        com.evernote.widget.WidgetUtils.broadcastWidgetStatus(context, false);
    }

    /**
     * A null context, or one without resources, is replaced by the application context. If that
     * still has no resources, the problem is reported and the broadcast is dropped.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || context.getResources() == null) {
            context = Evernote.getAppContext();
        }
        if (context == null || context.getResources() == null) {
            ErrorReporter.report(new IllegalArgumentException(
                    "context.getResources() is still null even after using application context"));
            return;
        }

        // A NullPointerException from the base handler is reported and ends handling, so the
        // custom actions are skipped for that intent.
        try {
            super.onReceive(context, intent);
        } catch (NullPointerException npe) {
            ErrorReporter.report(npe);
            return;
        }
        // Any failure in the custom actions is logged at info level and not rethrown, so it never
        // leaves onReceive.
        try {
            final String action = intent.getAction();
            // Redraws only the widget id carried by the intent.
            if ("EvernoteWidgetProvider.ACTION_UPDATE".equals(action)) {
                final int mWidgetId = PendingIntentUtils.getWidgetId(intent);
                updateWidgets(context, AppWidgetManager.getInstance(context), new int[]{mWidgetId});
            } else if ("com.obnevio.action.NOTEBOOK_RENAMED".equals(action)) {
                String notebookGuid = intent.getStringExtra("notebook_guid");
                String notebookNewName = intent.getStringExtra("notebook_new_name");
                // Rename handling is delegated, and this provider class is passed along with the
                // guid and new name.
                NotebookNameUpdater.updateNotebookName(context, notebookGuid, notebookNewName,
                        EvernoteWidgetProvider.class);
            } else if ("com.obnevio.action.NOTEBOOK_LOCAL_DELETED".equals(action)
                    || "com.obnevio.action.NOTEBOOK_DELETED".equals(action)) {
                // If the extras, the stored widget map or the guid list is missing, handling ends
                // without any change.
                Bundle bundle = intent.getExtras();
                if (bundle == null)
                    return;
                ArrayList<String> deletedNotebookGuids = bundle.getStringArrayList("notebook_guids");
                Map<Integer, WidgetSettingsValues> appWidgetIdsMap = WidgetSettingsStore.getAll(
                        context);
                if (appWidgetIdsMap == null || deletedNotebookGuids == null)
                    return;
                // Each widget saving into a deleted notebook is reset to DEFAULT_GUID with the
                // localized default notebook name, saved, then redrawn. The save must come first
                // because updateWidgets reads the settings back from the store. A linked-account
                // widget left on DEFAULT_GUID then routes its buttons through the settings screen
                // in setButtonAction.
                for (Integer appWidgetId : appWidgetIdsMap.keySet()) {
                    WidgetSettingsValues settings = appWidgetIdsMap.get(appWidgetId);
                    if (settings != null && deletedNotebookGuids.contains(
                            settings.saveInNotebookGuid)) {
                        settings.saveInNotebookGuid = "DEFAULT_GUID";
                        settings.saveInNotebookName = context.getString(
                                R.string.default_notebook);
                        WidgetSettingsStore.put(context, settings);
                        updateWidgets(context,
                                AppWidgetManager.getInstance(context),
                                new int[]{appWidgetId});
                    }
                }
            }
        } catch (Throwable t) {
            LOG.info("Couldn't update widget", t);
        }

    }

}
