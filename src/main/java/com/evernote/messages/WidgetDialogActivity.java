/*
 * Shows a dialog once, when a widget is added, and also finishes setting that widget up. onCreate
 * resolves the widget id and creates default settings for it. If the dialog was shown before, it
 * closes at once; otherwise it marks the dialog shown and builds the view. Either way,
 * dismissWithResult saves the settings, returns RESULT_OK with the widget id, tracks the add and
 * queues widget list updates.
 */
package com.evernote.messages;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import logging.Logger2;

import com.evernote.PreferenceRegistry;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCard2.CardId;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.Global2;
import com.evernote.widget.EvernoteWidgetListService;
import com.evernote.widget.PendingIntentUtils;
import com.evernote.widget.WidgetSettingsStore;
import com.evernote.widget.WidgetSettingsValues;
import com.obnevio.oldEverTask.R;

/**
 * A dialog to display once when a widget is first added to alert a user to the
 * multiple context feature.
 */
public class WidgetDialogActivity extends MaterialLargeDialogActivity {
    protected static final Logger2 LOGGER = Logger2.getLogger(WidgetDialogActivity.class);
    /**
     * 12dp converted to pixels once, when the class loads.
     */
    private static final int dialogPadding = NetworkUtils.dpToPx(12.0f);

    /**
     * Stays INVALID_APPWIDGET_ID until it is resolved from the intent.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    protected WidgetSettingsValues widgetData = null;

    @Override
    public CardId getResult() {
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default result is cancelled, so finishing early for an unresolved id leaves the
        // caller with RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        // The id comes from PendingIntentUtils first, then from the standard appwidget extra; a
        // result of -1 from both ends the activity.
        appWidgetId = PendingIntentUtils.getWidgetId(getIntent());
        if (appWidgetId == -1) {
            // try the other way to get the id
            appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId == -1) {
                // invalid
                finish();
                return;
            }
        }

        // Settings are built before the shown check, so both the skip path and the normal close
        // have something to save.
        widgetData = new WidgetSettingsValues(this, appWidgetId, 3, 13);

        // A dialog already shown still goes through dismissWithResult, so the widget is saved and
        // configured without the view appearing.
        if (PreferenceRegistry.widgetDialogShown.getValue()) {
            LOGGER.debug("Already shown dialog activity, skipping.", null);
            dismissWithResult();
            return;
        }


        // tell the app we've shown the dialog so we don't show it again.
        PreferenceRegistry.widgetDialogShown.setValue(Boolean.TRUE);

        // Set up the view for the dialog
        setCoverColor(getResources().getColor(R.color.widget_dialog_background));
        this.coverFrame.setPadding(dialogPadding, dialogPadding, dialogPadding, 0);

        // Inflates the cover image from its stub when the base class has not created it yet, then
        // drops the stub so it cannot be inflated twice.
        if (coverImage == null) {
            if (coverStub != null) {
                coverImage = (SvgImageView) coverStub.inflate();
                coverStub = null;
            }
        }
        coverImage.setCorners(NetworkUtils.dpToPx(4.0f), true, false);
        coverImage.setAdjustHeight(true);
        final FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
        // The image spans the width and sizes its height to content.
        layoutParams2.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams2.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams2.rightMargin = 0;
        layoutParams2.leftMargin = 0;
        layoutParams2.bottomMargin = 0;
        layoutParams2.topMargin = 0;

        setCoverResource(R.raw.widget_dialog);
        // The multiple-context message is chosen only when several accounts exist and the current
        // one is a business user.
        if (Global2.accountManager().hasMultipleAccounts() && getAccount().getAccountInfo().isBusinessUser())
            setMessageRes(R.string.evernote_widget_dialog_msg_multiple_context);
        else
            setMessageRes(R.string.evernote_widget_dialog_msg);
        setContentPadding(12);
        setPositiveButtonRes(R.string.got_it, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult();
            }
        });
    }

    /**
     * The settings and the result are set before the base class closes the activity, so the caller
     * receives RESULT_OK with the widget id.
     */
    @Override
    protected void dismissWithResult() {
        // Save the widget settings before closing.
        WidgetSettingsStore.put(this, widgetData);

        // also write back in the intent
        Intent ret = new Intent();
        ret.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, ret);

        LOGGER.debug("widget-analytics widget 4x2 has been added", null);

        // Track that the widget was added
        Tracker2.trackEvent("widget", "add_widget", "widget_4x2");

        // Build the widget update intent and hand it to the widget list service.
        try {
            // The update intent carries the widget id and flags asking for a data and button
            // refresh; it is queued once per entry in providerClassNames.
            Intent updateWidget = new Intent("android.intent.action.RUN");
            updateWidget.putExtra("CAUSE_OF_UPDATE", "com.evernote.WIDGET_SETTINGS_CHANGED")
                    .putExtra("WIDGET_ID", widgetData.widgetId)
                    .putExtra("EXTRA_NOTIFY_DATA_CHANGED", true)
                    .putExtra("EXTRA_BUTTON_UPDATE", true);

            String[] providerClassNames = EvernoteWidgetListService.providerClassNames;
            for (String providerClassName : providerClassNames) {
                EvernoteJobIntentService.enqueue(EvernoteWidgetListService.class, updateWidget);
            }
        } catch (Exception e) {
            // Failures while queuing are only logged, so the dialog still closes.
            LOGGER.error("Error updating widgets", e);
        }
        super.dismissWithResult();
    }

}
