/*
 * Creates a note through the operation service, then places and configures a note-list widget and
 * checks that the widget's list shows that note. Setup comes first: sign-in, an upload limit,
 * mounted storage with free space, and a default notebook row, all before the note is requested.
 * The test polls the account database until the note row exists, because the note has to be stored
 * before the widget's rows are loaded. It then saves the widget with the "last updated" list type
 * and polls until the redrawn widget's list has an adapter. Finally it builds the adapter's
 * remote-views service and reads the first note row from its factory.
 */
package com.evernote.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The note-list widget: once configured, its list shows the user's notes, read from the app's store. */
@RunWith(AppTestRunner.class)
public class WidgetListTest {

    @Test
    public void configuredListWidgetShowsTheNote() throws Exception {
        // Sign-in must come first, because the account fetched next comes from the signed-in
        // account manager.
        SignedIn.signedIn();
        Context context = RuntimeEnvironment.getApplication();
        Account account = Global2.accountManager().getAccount();
        // The limit is computed as a long: 60 × 1024 × 1024 = 62,914,560 bytes.
        account.info().setUploadLimit(60L * 1024 * 1024, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The stats register 100,000 blocks with 50,000 free and 50,000 available, so any
        // free-space check on the external directory sees half of it available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // Only the guid and name are bound to the placeholders; usn is fixed at 1 and every other
        // column at 0.
        account.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published, note_count, nb_order, deleted, size, downloaded)"
                        + " VALUES (?, ?, 1, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"nb-default", "Tester's notebook"});
        account.info().setDefaultNotebookGuid("nb-default");
        // A random UUID makes the title unique, so the later lookup by title can only match this
        // run's note.
        String title = "Widget " + UUID.randomUUID();
        // The command is started with flags 0 and start id 1; the note is written asynchronously,
        // which is why the next step polls.
        Robolectric.buildService(ENOperationService.class, new Intent("com.obnevio.action.CREATE_NEW_NOTE.bg.V2")
                .putExtra(Intent.EXTRA_TITLE, title)).create().startCommand(0, 1);
        // On each pass the main looper advances 10 ms so posted work can run; the poll ends once a
        // notes row with this title exists.
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery("SELECT guid FROM notes WHERE title = ?", new String[]{title})) {
                return c.moveToFirst();
            } catch (java.io.IOException e) {
                // The checked exception becomes an AssertionError, so the lambda compiles and a
                // database failure fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        });

        // The launcher places the list widget and opens its settings; the user picks "recently updated" and saves.
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(context));
        // The returned id is the handle that both the settings screen and every later lookup use.
        int widgetId = launcher.createWidget(EvernoteWidgetListProvider.class, R.layout.app_widget_list_layout);
        Widget4x2SettingsActivity settings = Robolectric.buildActivity(Widget4x2SettingsActivity.class,
                new Intent(context, Widget4x2SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
                .setup().get();
        Spinner listTypes = settings.findViewById(R.id.note_list_types_spinner);
        // Each entry is compared by identity with the enum constant; if no entry matches, the
        // spinner keeps its default selection.
        for (int i = 0; i < listTypes.getCount(); i++) {
            if (listTypes.getItemAtPosition(i) == WidgetListType.LAST_UPDATED) {
                listTypes.setSelection(i);
            }
        }
        // Idling delivers the spinner's selection callback before the save action reads the chosen
        // type.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) settings.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);

        // The list service draws the widget with its list, handed to the remote-views service; the launcher shows
        // it on its main thread and binds that service, whose factory loads the rows when the data set changes.
        ListView[] list = new ListView[1];
        // Each pass advances the looper, rebuilds the widget view from its latest remote views,
        // and stores the list in the one-element array so the lambda can hand it out; the poll
        // ends once the list has an adapter.
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            launcher.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
            list[0] = launcher.getViewFor(widgetId).findViewById(R.id.list_view_widget);
            return list[0].getAdapter() != null;
        });
        assertEquals(View.VISIBLE, list[0].getVisibility());
        Intent adapterIntent = ((RemoteViewsAdapter) list[0].getAdapter()).getRemoteViewsServiceIntent();
        // The service is built directly with the adapter's own intent, so the factory receives the
        // same extras that a binding would pass.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(EvernoteWidgetListRemoteViewService.class, adapterIntent)
                .create().get().onGetViewFactory(adapterIntent);
        rows.onCreate();
        // Rows are loaded only in onDataSetChanged; calling onCreate first follows the factory's
        // lifecycle order.
        rows.onDataSetChanged();
        // The note is read at position 1 rather than 0, so more than one row must exist.
        assertTrue(rows.getCount() > 1);
        // The row's remote views are inflated with the list as parent, which gives a real view
        // whose title text can be read.
        TextView firstNote = rows.getViewAt(1).apply(context, list[0]).findViewById(R.id.title);
        assertEquals(title, firstNote.getText().toString());
    }
}
