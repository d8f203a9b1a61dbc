/*
 * Drives the list-style widget: it paints the shared five-button action bar onto a RemoteViews and
 * turns size changes, update broadcasts and vendor launcher resize broadcasts into ACTION_RUN
 * intents queued on EvernoteWidgetListService. Each queued intent names this provider class and,
 * where a widget id is known, carries it as WIDGET_ID. On the size paths, CAUSE_OF_UPDATE is
 * EXTRA_HIDE_LIST for a one-cell-tall widget and EXTRA_SHOW_LIST for anything taller. One resize
 * branch in onReceive and onAppWidgetOptionsChanged share the service's per-widget
 * ListState.loading flag, so that a single resize is not reported twice. Deletion clears stored
 * settings and both kinds of service state on a background thread.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.evernote.android.service.EvernoteJobIntentService;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

import java.util.Arrays;

/**
 * Each override except onUpdate and onDisabled calls its BaseWidgetProvider handler first, so base
 * behaviour runs before the list-specific work.
 */
public class EvernoteWidgetListProvider extends BaseWidgetProvider
{

    protected static final Logger2 LOG = Logger2.forClass(EvernoteWidgetListProvider.class);
    public static final String UPDATE_ACTION = "EvernoteWidgetListProvider.ACTION_UPDATE";
    /**
     * These are the same array objects as EvernoteWidgetProvider's, not copies. They hold five
     * button view ids and the five matching default actions, the last being the settings action
     * 13.
     */
    static final int[] buttonIds = EvernoteWidgetProvider.buttonIds;
    static final int[] defaultActions = EvernoteWidgetProvider.defaultActions;

    /**
     * Fills the button bar of an already inflated list widget; it never calls AppWidgetManager, so
     * the caller must still push the views. With null settings it returns before touching any
     * view, leaving the layout's defaults in place.
     */
    public static void updateWidgetViews(Context context, RemoteViews widget, @Nullable final WidgetSettingsValues settings)
    {
        if (settings == null)
        {
            return;
        }

        // A first stored button of -1 means no custom buttons were saved, so the shared defaults
        // are used; otherwise a copy of the stored array is read. Either array needs at least five
        // entries, one per buttonIds slot, because the loop below indexes it by slot.
        int[] actions = settings.buttons[0] == -1 ? defaultActions
                : Arrays.copyOf(settings.buttons, settings.buttons.length);

        int buttonIndex = 0;

        widget.setOnClickPendingIntent(R.id.icon_btn, PendingIntentUtils.getLaunchEvernotePendingIntent(context, settings));

        // buttonIndex walks actions in step with buttonIds, so slot i of the bar gets action i.
        // Example: with the defaults, btn_1 gets quick note (0) and btn_5 gets settings (13).
        for (int buttonId : buttonIds)
        {
            int resId = 0;
            // Each listed action makes its slot visible and picks an icon; actions 1 and 14 share
            // the camera icon. A value that is not listed keeps resId at 0 and leaves the slot's
            // visibility as it was.
            switch (actions[buttonIndex])
            {
            // Always hiding those which are disabled
            case -1:
                widget.setViewVisibility(buttonId, View.INVISIBLE);
                break;
            case 0:
                widget.setViewVisibility(buttonId, View.VISIBLE);
                resId = R.drawable.ic_list_bar_quick_note;
                break;
            case 5:
                widget.setViewVisibility(buttonId, View.VISIBLE);
                resId = R.drawable.ic_list_bar_text_note;
                break;
            case 2:
                widget.setViewVisibility(buttonId, View.VISIBLE);
                resId = R.drawable.ic_list_bar_audio;
                break;
            case 1:
                widget.setViewVisibility(buttonId, View.VISIBLE);
                resId = R.drawable.ic_list_bar_camera;
                break;
            case 14:
                widget.setViewVisibility(buttonId, View.VISIBLE);
                resId = R.drawable.ic_list_bar_camera;
                break;
            case 3:
                widget.setViewVisibility(buttonId, View.VISIBLE);
                resId = R.drawable.ic_list_bar_handwriting;
                break;
            case 9:
                widget.setViewVisibility(buttonId, View.VISIBLE);
                resId = R.drawable.ic_list_bar_search;
                break;
            case 11:
                widget.setViewVisibility(buttonId, View.VISIBLE);
                resId = R.drawable.ic_list_bar_attachment;
                break;
            case 4:
                widget.setViewVisibility(buttonId, View.VISIBLE);
                resId = R.drawable.ic_list_bar_reminder;
                break;
            case 13:
                widget.setViewVisibility(buttonId, View.VISIBLE);
                resId = R.drawable.vd_widget_settings_icon;
                break;
            case 15:
                widget.setViewVisibility(buttonId, View.VISIBLE);
                resId = R.drawable.vd_ocr;
                break;
            }

            // Unknown actions get an empty image; disabled ones keep theirs
            if (actions[buttonIndex] != -1)
            {
                widget.setImageViewResource(buttonId, resId);
            }

            // The settings action opens this widget's settings screen rather than a note action.
            // Every other value, including a hidden -1 slot, gets its click target from
            // setButtonAction, which also handles the account-mismatch toast.
            if (actions[buttonIndex] == 13)
            {
                com.evernote.util.WidgetUtils.addSettingsPendingIntent(context, widget, settings, buttonId);
            }
            else
            {
                EvernoteWidgetProvider.setButtonAction(context, widget, buttonId, actions[buttonIndex], settings);
            }
            ++buttonIndex;
        }

        // Hide both bar backgrounds, then show the one matching the theme
        widget.setViewVisibility(R.id.btn_bar_bg_green, View.GONE);
        widget.setViewVisibility(R.id.btn_bar_bg_black, View.GONE);

        // Theme 1 selects the black bar and the dark-theme logo; any other theme value, including
        // 0, falls to the green bar.
        if (settings.theme != 1)
        {
            widget.setViewVisibility(R.id.btn_bar_bg_green, View.VISIBLE);
            widget.setImageViewResource(buttonIds[4], R.drawable.vd_widget_settings_icon);
            widget.setImageViewResource(R.id.icon_btn, R.drawable.ic_list_evernote_logo);
        }
        else
        {
            widget.setViewVisibility(R.id.btn_bar_bg_black, View.VISIBLE);
            widget.setImageViewResource(buttonIds[4], R.drawable.vd_widget_settings_icon);
            widget.setImageViewResource(R.id.icon_btn, R.drawable.ic_list_evernote_logo_darktheme);
        }

    }

    /**
     * Maps the new minimum height to a cell count, then asks the service to hide the list for a
     * one-cell widget or show it otherwise.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // A launcher resize broadcast sets this flag to skip the next options change
        EvernoteWidgetListService.ListState listState = EvernoteWidgetListService.getListState(appWidgetId);

        // The test and the clear happen under the same lock that onReceive takes to set the flag.
        // One resize broadcast therefore cancels exactly one following options change, and the
        // flag does not stay set afterwards.
        synchronized (listState)
        {
            if (listState.loading)
            {
                listState.loading = false;
                return;
            }
        }

        // A missing key reads as 0, which lands in the one-cell case and hides the list.
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
        int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);

        // number of cells is roughly size/70

        int heightCells;
        // Thresholds are in dp: 250 and up gives 4 cells, 180 to 249 gives 3, 110 to 179 gives 2,
        // and below 110 gives 1. Example: minHeight 200 gives 3 cells, so EXTRA_SHOW_LIST;
        // minHeight 100 gives 1, so EXTRA_HIDE_LIST. Only the split between one cell and more
        // changes the intent.
        if (minHeight >= 180 + 70)
        {
            heightCells = 4;
        }
        else if (minHeight >= 180)
        {
            heightCells = 3;
        }
        else if (minHeight >= 110)
        {
            heightCells = 2;
        }
        else
        {
            heightCells = 1;
        }
        LOG.debug("onAppWidgetOptionsChanged called for " + appWidgetId, null);
        String providerClassName = EvernoteWidgetListProvider.class.getName();
        // Each onReceive branch builds the same extras layout. As a result, every request to the
        // service looks alike apart from whether CAUSE_OF_UPDATE is present and its value.
        Intent intent = new Intent(Intent.ACTION_RUN);
        intent.putExtra("WidgetProviderClass", providerClassName);
        intent.putExtra("WIDGET_ID", appWidgetId);
        if (heightCells <= 1)
        {
            intent.putExtra("CAUSE_OF_UPDATE", "EXTRA_HIDE_LIST");
        }
        else
        {
            intent.putExtra("CAUSE_OF_UPDATE", "EXTRA_SHOW_LIST");
        }

        for (String providerClass : EvernoteWidgetListService.providerClassNames)
        {
            EvernoteJobIntentService.enqueue(EvernoteWidgetListService.class, intent);
        }

    }

    /**
     * Removes, for each deleted widget, its stored settings and the service's widget and list
     * state. The work runs on a new thread rather than on the thread that delivered the broadcast;
     * the runnable captures the ids array.
     */
    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                for (int mWidgetId : appWidgetIds)
                {
                    WidgetSettingsStore.deleteSettings(context, mWidgetId);
                    EvernoteWidgetListService.removeWidgetState(mWidgetId);
                    EvernoteWidgetListService.removeListState(mWidgetId);
                }
            }
        }).start();
    }

    /**
     * Called when the last instance of this provider is removed. It only broadcasts a false widget
     * status and does not call the base handler.
     */
    @Override
    public void onDisabled(Context context)
    {
        com.evernote.widget.WidgetUtils.broadcastWidgetStatus(context, false);
    }

    /**
     * The base class sees every intent first; the custom actions below are then matched by exact
     * string.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);

        final String action = intent.getAction();
        LOG.debug("action " + action + " called", null);
        // An explicit update for one widget. Unlike the resize paths, no CAUSE_OF_UPDATE is set,
        // so the service receives only the provider class and the id.
        if (UPDATE_ACTION.equals(action))
        {
            int mWidgetId = PendingIntentUtils.getWidgetId(intent);
            LOG.info("ACTION_UPDATE received for mWidgetId=" + mWidgetId, null);
            String providerClassName = EvernoteWidgetListProvider.class.getName();
            Intent eventsIntent = new Intent(Intent.ACTION_RUN);
            eventsIntent.putExtra("WidgetProviderClass", providerClassName);
            eventsIntent.putExtra("WIDGET_ID", mWidgetId);
            for (String providerClass : EvernoteWidgetListService.providerClassNames)
            {
                EvernoteJobIntentService.enqueue(EvernoteWidgetListService.class, eventsIntent);
            }
        }
        else if ("com.sec.android.widgetapp.APPWIDGET_RESIZE".equals(action))
        {
            Bundle extras = intent.getExtras();
            // If the extras are missing, or either key is absent, the broadcast is ignored.
            if (extras == null)
            {
                return;
            }
            if (extras.containsKey("widgetspany") && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID))
            {
                int widgetSpanY = extras.getInt("widgetspany");
                int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                String providerClassName = EvernoteWidgetListProvider.class.getName();
                Intent eventsIntent = new Intent(Intent.ACTION_RUN);
                eventsIntent.putExtra("WidgetProviderClass", providerClassName);
                eventsIntent.putExtra("WIDGET_ID", widgetId);
                if (widgetSpanY == 1)
                {
                    eventsIntent.putExtra("CAUSE_OF_UPDATE", "EXTRA_HIDE_LIST");
                }
                else
                {
                    eventsIntent.putExtra("CAUSE_OF_UPDATE", "EXTRA_SHOW_LIST");
                }
                for (String listProviderClass : EvernoteWidgetListService.providerClassNames)
                {
                    EvernoteJobIntentService.enqueue(EvernoteWidgetListService.class, eventsIntent);
                }
            }
        }
        else if ("com.motorola.blur.home.ACTION_SET_WIDGET_SIZE".equals(action))
        {
            Bundle extras = intent.getExtras();
            if (extras == null)
            {
                return;
            }
            if (extras.containsKey("spanY") && extras.containsKey("appWidgetId"))
            {
                int widgetSpanY = extras.getInt("spanY");
                int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                String providerClassName = EvernoteWidgetListProvider.class.getName();
                Intent eventsIntent = new Intent(Intent.ACTION_RUN);
                eventsIntent.putExtra("WidgetProviderClass", providerClassName);
                eventsIntent.putExtra("WIDGET_ID", widgetId);
                if (widgetSpanY == 1)
                {
                    eventsIntent.putExtra("CAUSE_OF_UPDATE", "EXTRA_HIDE_LIST");
                }
                else
                {
                    eventsIntent.putExtra("CAUSE_OF_UPDATE", "EXTRA_SHOW_LIST");
                }
                for (String listProviderClass : EvernoteWidgetListService.providerClassNames)
                {
                    EvernoteJobIntentService.enqueue(EvernoteWidgetListService.class, eventsIntent);
                }
                // Set after the request is queued, so the next onAppWidgetOptionsChanged for this
                // widget returns early instead of queuing a second hide or show request.
                EvernoteWidgetListService.ListState listState = EvernoteWidgetListService.getListState(widgetId);
                synchronized (listState)
                {
                    listState.loading = true;
                }
            }
        }
    }

    /**
     * After the base handler runs, this only logs the old and new id arrays; no settings or
     * service state is moved here.
     */
    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds)
    {
        super.onRestored(context, oldWidgetIds, newWidgetIds);

        LOG.debug("!!! onRestored called : old = " + Arrays.toString(oldWidgetIds) + " new = " + Arrays.toString(
                newWidgetIds), null);
    }

    /**
     * Calls clearWidgetStates before queuing the refresh. The intent carries neither WIDGET_ID nor
     * CAUSE_OF_UPDATE, unlike every other request from this class, and the base onUpdate is not
     * called.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        LOG.info("onUpdate received ", null);
        EvernoteWidgetListService.clearWidgetStates();
        String providerClassName = EvernoteWidgetListProvider.class.getName();
        Intent eventsIntent = new Intent(Intent.ACTION_RUN);
        eventsIntent.putExtra("WidgetProviderClass", providerClassName);
        for (String providerClass : EvernoteWidgetListService.providerClassNames)
        {
            EvernoteJobIntentService.enqueue(EvernoteWidgetListService.class, eventsIntent);
        }
    }
}
