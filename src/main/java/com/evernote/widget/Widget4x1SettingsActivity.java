package com.evernote.widget;

import android.content.Intent;

/**
 * The settings of the 4x1 bar widget (type 0): the same screen as the 4x2 widget's, which reads
 * the widget's type from its settings; a new 4x1 widget starts as type 0, size 12, the size that
 * EvernoteWidgetProvider draws.
 */
public class Widget4x1SettingsActivity extends Widget4x2SettingsActivity {

    @Override
    protected void initSettingsValues(final int widgetId) {
        this.settingsValues = new WidgetSettingsValues(this, widgetId, 0, 12);
        this.resetSettingsIfLoggedOut();
    }

    /** The bar is drawn by EvernoteWidgetProvider, not by the list service: its update redraws it. */
    @Override
    protected void sendWidgetUpdateBroadcast() {
        final Intent update = PendingIntentUtils.createUpdateIntent(this, EvernoteWidgetProvider.class);
        PendingIntentUtils.setWidgetIdData(update, this.settingsValues.widgetId);
        this.sendBroadcast(update);
    }
}
