package com.evernote.note.composer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.ui.dialog.QuickNoteDialogActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(AppTestRunner.class)
public class NewNoteTest {

    @Test
    public void quickNoteIsSavedToTheAccountsDatabase() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // What the first sync leaves: the default notebook, and the user's upload limit.
        account.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published, note_count, nb_order, deleted, size, downloaded)"
                        + " VALUES (?, ?, 1, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"nb-default", "Tester's notebook"});
        account.info().setDefaultNotebookGuid("nb-default");
        account.info().setUploadLimit(60L * 1024 * 1024, true);
        // A device with free storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickNoteDialogActivity.class)
                .setAction("ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET");
        QuickNoteDialogActivity activity = Robolectric.buildActivity(QuickNoteDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.title)).setText("Quick note title");
        ((EditText) activity.findViewById(R.id.message)).setText("Milk & eggs");
        activity.findViewById(R.id.positiveButton).performClick();
        // The save runs as a job, due a millisecond later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        String[] guid = new String[1];
        SignedIn.runUntil(() -> {
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT guid FROM notes WHERE title = ?", new String[]{"Quick note title"})) {
                if (c.moveToFirst()) guid[0] = c.getString(0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return guid[0] != null;
        });
        assertTrue("note row", guid[0] != null);
        String enml = new String(Files.readAllBytes(
                new File(account.getLocalStore().getNotePath2(guid[0], false, false), "content.enml").toPath()), StandardCharsets.UTF_8);
        assertTrue(enml, enml.contains("<en-note") && enml.contains("Milk &amp; eggs"));
    }
}
