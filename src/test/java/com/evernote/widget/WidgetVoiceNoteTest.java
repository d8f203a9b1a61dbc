package com.evernote.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.ui.WidgetNewNoteActivity;
import com.evernote.ui.WidgetNewNoteReroutingActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

/** The bar widget's voice button opens a new voice note in the composer, through the widget's new-note screens. */
@RunWith(AppTestRunner.class)
public class WidgetVoiceNoteTest {

    @Test
    public void voiceButtonOpensANewVoiceNote() throws Exception {
        SignedIn.signedIn();
        Context context = RuntimeEnvironment.getApplication();
        Account account = Global2.accountManager().getAccount();
        account.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published, note_count, nb_order, deleted, size, downloaded)"
                        + " VALUES (?, ?, 1, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"nb-default", "Tester's notebook"});
        account.info().setDefaultNotebookGuid("nb-default");
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(context));
        int widgetId = launcher.createWidget(EvernoteWidgetProvider.class, R.layout.button_layout_list_4x1);
        Widget4x1SettingsActivity settings = Robolectric.buildActivity(Widget4x1SettingsActivity.class,
                new Intent(context, Widget4x1SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
                .setup().get();
        ((Toolbar) settings.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The third button of the default bar records audio (the screens that signing in started are left aside).
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        while (system.getNextStartedActivity() != null) {
        }
        launcher.getViewFor(widgetId).findViewById(R.id.btn_3).performClick();
        Intent click = system.getNextStartedActivity();
        assertEquals(WidgetNewNoteReroutingActivity.class.getName(),
                context.getPackageManager().resolveActivity(click, 0).activityInfo.name);

        // The rerouting screen checks the widget's notebook, then hands the intent to the widget's composer.
        Robolectric.buildActivity(WidgetNewNoteReroutingActivity.class, click).create();
        Intent[] widgetNote = new Intent[1];
        SignedIn.runUntil(() -> (widgetNote[0] = system.getNextStartedActivity()) != null);
        assertEquals(WidgetNewNoteActivity.class.getName(), widgetNote[0].getComponent().getClassName());
        // which opens on a new voice note (audio/VoiceNoteFromWidgetTest follows it from there)
        assertEquals("com.evernote.widget.action.NEW_VOICE_NOTE", widgetNote[0].getAction());
    }
}
