/*
 * Checks that a PDF sent with a title to the app's background new-note intent ends up as a saved
 * note with that file as its resource, and that tapping it in the editor opens the PDF screen. The
 * test prepares a signed-in account with a default notebook and free storage. It then starts the
 * operation service and polls the database until the note and its resource row appear. It checks
 * the resource's type, MD5 hash and length against the file, and that the note's ENML holds an
 * en-media tag with that hash. Last, it opens the note in the editor and sends the page's link
 * event for that hash.
 */
package com.evernote.note.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.jsexec.NoteEditorBridge;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.ui.markup.MarkupPDFActivity;
import com.evernote.ui.notelist.NoteOperationsTest;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.Global2;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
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

/**
 * Another app sends a file to the app's new-note intent: the note is saved with the file as its resource (row, data file
 * and the note's en-media); opened from the note, the file (a PDF) goes to the app's PDF screen.
 */
@RunWith(AppTestRunner.class)
public class AttachmentTest {

    @Test
    public void aSentFileIsSavedAsTheNotesResource() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // Sets the upload limit to 60 MiB, which is 62,914,560 bytes.
        account.info().setUploadLimit(60L * 1024 * 1024, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers external storage with 100,000 blocks, 50,000 of them free and available, so
        // storage checks see room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // Stands in for the default notebook that a first sync would leave; together with the
        // default guid set below, it gives the new note a notebook.
        account.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published, note_count, nb_order, deleted, size, downloaded)"
                        + " VALUES (?, ?, 1, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"nb-default", "Tester's notebook"});
        account.info().setDefaultNotebookGuid("nb-default");

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "words.pdf");
        Document pdf = new Document();
        PdfWriter.getInstance(pdf, new FileOutputStream(file));
        pdf.open();
        pdf.add(new Paragraph("plain words of the attachment"));
        pdf.close();
        byte[] bytes = Files.readAllBytes(file.toPath());
        String title = "With a file " + UUID.randomUUID();
        Intent create = new Intent("com.obnevio.action.CREATE_NEW_NOTE.bg.V2");
        create.putExtra(Intent.EXTRA_TITLE, title);
        create.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The service is created and handed the intent with start id 1; the save runs later, so
        // the results are polled for below.
        Robolectric.buildService(ENOperationService.class, create).create().startCommand(0, 1);

        // One-element arrays let the polling lambda hand its results out, since a lambda can only
        // capture effectively final locals.
        String[] resourceGuid = new String[1];
        String[] noteGuid = new String[1];
        String[] hash = new String[1];
        SignedIn.runUntil(() -> {
            // Advances the main looper 10 ms on each poll so the save's posted work can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT r.mime, r.hash, r.length, r.guid, n.guid FROM notes n JOIN resources r ON r.note_guid = n.guid WHERE n.title = ?",
                    new String[]{title})) {
                // No joined row yet means the note or its resource is not saved, so the poll is
                // retried.
                if (!c.moveToFirst()) {
                    return false;
                }
                assertEquals("application/pdf", c.getString(0));
                // BigInteger(1, …) reads the stored MD5 as unsigned, and %032x pads to the 16
                // bytes' 32 hex digits. For example, a digest starting 0x0f would otherwise print
                // as "f…" and fail to match.
                hash[0] = String.format("%032x", new BigInteger(1, c.getBlob(1)));
                assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))), hash[0]);
                assertEquals(bytes.length, c.getInt(2));
                resourceGuid[0] = c.getString(3);
                noteGuid[0] = c.getString(4);
                String enml = new String(Files.readAllBytes(new File(account.getLocalStore().getNotePath2(c.getString(4), false, false),
                        "content.enml").toPath()), StandardCharsets.UTF_8);
                assertTrue(enml, enml.contains("<en-media") && enml.contains(hash[0]));
                return true;
            } catch (Exception e) {
                // Checked failures such as reading the ENML file become an AssertionError, so the
                // test fails instead of polling on.
                throw new AssertionError(e);
            }
        });
        // The resource's data file is looked up by the resource guid read in the poll.
        File data = new File(account.getLocalStore().findResourceFile(resourceGuid[0], false, false));
        assertTrue(data.getPath(), data.exists());
        assertEquals(bytes.length, data.length());

        // The editor opens the note by the guid that the service gave it.
        noteGuid[0] = NoteOperationsTest.sentGuid(account, title);

        // A tap on the PDF in the note's editor page opens it, as its script tells the editor; the app's PDF screen
        // takes it and opens with its markup session (the app's markup service bound).
        NewNoteActivity note = Robolectric.buildActivity(NewNoteActivity.class,
                account.getNotesHelper().getViewNoteIntent(noteGuid[0], true)).setup().get();
        CeNoteFragment editor = (CeNoteFragment) note.getMainFragment();
        // The composer is created asynchronously and loads the attachment later, so the tap is
        // only simulated once the hash is known to it.
        SignedIn.runUntil(() -> editor.composer != null && editor.composer.findAttachmentByHash(hash[0]) != null);
        // Clears earlier started activities so that the next one seen is the one the tap starts.
        shadowOf(note).clearNextStartedActivities();
        ((NoteEditorBridge) shadowOf(((RichTextComposerCe) editor.composer).webView).getJavascriptInterface("noteEditor"))
                .handleJavascriptEvent("openLink", "{\"hash\":\"" + hash[0] + "\"}");
        SignedIn.runUntil(() -> shadowOf(note).peekNextStartedActivity() != null);
        Intent open = shadowOf(note).getNextStartedActivity();
        // The intent is resolved through the package manager, so the check holds whether it names
        // its activity or only an action and type.
        assertEquals(MarkupPDFActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        Robolectric.buildActivity(MarkupPDFActivity.class, open).setup();
        // Idles the main looper so work posted by the PDF screen during setup runs before the test
        // ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
