package com.evernote.publicinterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.util.Global2;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Another app asks for a note with a PDF in the background right after sign-in, before the account has synced. */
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
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tenancy.pdf");
        Document pdf = new Document();
        PdfWriter.getInstance(pdf, new FileOutputStream(file));
        pdf.open();
        pdf.add(new Paragraph("first page"));
        pdf.newPage();
        pdf.add(new Paragraph("second page"));
        pdf.close();
        byte[] bytes = Files.readAllBytes(file.toPath());
        Intent create = new Intent("com.obnevio.action.CREATE_NEW_NOTE.bg.V2");
        create.putExtra(Intent.EXTRA_TITLE, title);
        create.putExtra(Intent.EXTRA_TEXT, "before the first sync");
        create.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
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

        // short of room, the app drops its copy of the synced PDF (MemoryUtils clears the cache so); opened from the note
        // by the guid that the service gave it, as the note's editor opens it, the PDF is fetched again from the service
        ProviderCacheUtils.clearCache(RuntimeEnvironment.getApplication(), Global2.accountManager().getAccount(), false, null);
        Uri resource = ProviderUris.ResourceHashUris.build(Global2.accountManager().getAccount().getUserId(), false,
                noteValue("guid", title), String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))));
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(resource)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
