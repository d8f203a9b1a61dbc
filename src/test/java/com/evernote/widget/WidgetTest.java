/*
 * Covers two widget behaviours. In the first test, a 4x1 bar widget is created and configured
 * through its settings screen, the saved theme is checked, and an update broadcast is delivered
 * straight to the provider so its drawn buttons and logo can be inspected. In the second test, a
 * log tree collects every logged message, a broadcast flags a widget as installed but not placed,
 * and a tracked event must then produce a log line with that status.
 */
package com.evernote.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.widget.HorizontalIconRadioGroup;
import com.obnevio.oldEverTask.R;

import app.log2.LogRouter;
import app.log2.LogTree;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Widgets: the launcher adds the 4x1 bar, its settings screen saves the widget, and the update draws its buttons. */
@RunWith(AppTestRunner.class)
public class WidgetTest {

    /**
     * The theme is asserted right after the save with no idling, so the save must store the
     * setting synchronously.
     */
    @Test
    public void addedBarWidgetIsConfiguredAndDrawn() throws Exception {
        SignedIn.signedIn();
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ShadowAppWidgetManager launcher = shadowOf(manager);
        // The shadow manager binds the new id to the provider and layout, and later returns that
        // widget's drawn view.
        int widgetId = launcher.createWidget(EvernoteWidgetProvider.class, R.layout.button_layout_list_4x1);

        // The launcher opens the provider's configure screen; the user picks the dark bar and saves.
        Widget4x1SettingsActivity settings = Robolectric.buildActivity(Widget4x1SettingsActivity.class,
                new Intent(context, Widget4x1SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
                .setup().get();
        ((HorizontalIconRadioGroup) settings.findViewById(R.id.bar_style_radio_group)).check(1);
        ((Toolbar) settings.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        // Radio id 1 is the choice checked above, so the store must hold theme 1 for this widget
        // id.
        assertEquals(1, WidgetSettingsStore.get(context, widgetId).theme);

        // The provider's onReceive is called directly with the update action and this id alone, so
        // the drawing runs synchronously on the test thread.
        launcher.getAppWidgetProviderFor(widgetId).onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));

        // The returned view is inflated from the remote views the provider last set for this id.
        View widget = launcher.getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.btn_1).getVisibility());
        // The drawable's source resource identifies which logo the update chose for theme 1.
        assertEquals(R.drawable.ic_list_evernote_logo_darktheme,
                shadowOf(((ImageView) widget.findViewById(R.id.icon_btn)).getDrawable()).getCreatedFromResId());
    }

    /** The widget app says a widget is installed but on no home screen: the app's tracking reports just that. */
    @Test
    public void installedButNotPlacedWidgetIsReported() throws Exception {
        // No sign-in is done here; this test only depends on the broadcast receiver and the
        // tracker.
        Context context = RuntimeEnvironment.getApplication();
        List<String> logged = new ArrayList<>();
        LogRouter.plant(new LogTree() {
            @Override
            protected void write(int priority, String tag, Throwable t, String message) {
                // String.valueOf turns a null message into "null", so the later contains check
                // never meets a null.
                logged.add(String.valueOf(message));
            }
        });

        // Setting the package makes the broadcast explicit, so only this app's receivers get it.
        context.sendBroadcast(new Intent("com.evernote.widget.action.NEW_QUICK_SNAPSHOT")
                .setPackage(context.getPackageName()).putExtra("WIDGET_INSTALLED_NOT_PLACED", true));
        // Idling delivers the broadcast, which has to update the status before the event is
        // tracked.
        shadowOf(Looper.getMainLooper()).idle();
        Tracker2.trackEvent("widget", "status", null);

        // The collected messages become the failure text, so a failed run shows what was logged.
        assertTrue(logged.toString(), logged.stream().anyMatch(m -> m.contains("WidgetStatus = widget_installed_not_placed")));
    }
}
