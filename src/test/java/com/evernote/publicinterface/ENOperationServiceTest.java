package com.evernote.publicinterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.SyncService;
import com.evernote.util.Global2;

import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Another app asks for a note in the background right after sign-in, before the account has synced. */
@RunWith(AppTestRunner.class)
public class ENOperationServiceTest {

    private static String noteValue(String column, String title) {
        int userId = Global2.accountManager().getAccount().getUserId();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ProviderUris.withUserId(ProviderUris.NoteUris.notesUri, userId), new String[]{column}, "title=?",
                new String[]{title}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void aNoteAskedForBeforeTheFirstSyncWaitsForTheDefaultNotebook() throws Exception {
        SignedIn.signedIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        String title = "Early " + UUID.randomUUID();
        Intent create = new Intent("com.obnevio.action.CREATE_NEW_NOTE.bg.V2");
        create.putExtra(Intent.EXTRA_TITLE, title);
        create.putExtra(Intent.EXTRA_TEXT, "before the first sync");
        Robolectric.buildService(ENOperationService.class, create).create().startCommand(0, 1);
        // the service hands the intent to the job scheduler, whose job runs once its millisecond has passed
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }

        // the first sync brings the default notebook; the note is then saved there and goes up with the next sync
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        SignedIn.runUntil(() -> "0".equals(noteValue("dirty", title)));

        assertEquals(Global2.accountManager().getAccount().getInfo().getDefaultNotebookGuid(),
                noteValue("notebook_guid", title));
        assertEquals("0", noteValue("dirty", title));
    }
}
