/*
 * Signs in, gives the account a default notebook row and creates a note by sending a background
 * create-note intent to ENOperationService, polling the database until a note with the random
 * title appears. It then opens that note's view intent in NoteActivity, waits for the fragment's
 * draft holder and sizes the editor's web view to the composer. Finally it picks the
 * convert-to-PDF menu item and reads the file back with PdfReader, expecting one page as wide as
 * the web view and √2 times as tall.
 */
package com.evernote.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.note.composer.NoteActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.ui.notelist.NoteOperationsTest;
import com.evernote.util.Global2;
import com.lowagie.text.pdf.PdfReader;
import com.obnevio.oldEverTask.R;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A saved note opened in the note editor the way the note list opens it, then "convert note to PDF" chosen from its
 * menu: the note's page is written as a PDF file named after the note's title.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteToPdfTest {

    @Test
    public void convertToPdfWritesTheNotesPageToAPdfFile() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        account.info().setUploadLimit(60L * 1024 * 1024, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Fakes mounted external storage whose stats report 100,000 blocks, with 50,000 free and
        // 50,000 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // The inserted notebook becomes the default below, giving the new note a notebook to go
        // into.
        account.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published, note_count, nb_order, deleted, size, downloaded)"
                        + " VALUES (?, ?, 1, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"nb-default", "Tester's notebook"});
        account.info().setDefaultNotebookGuid("nb-default");
        String title = "To PDF " + UUID.randomUUID();
        Intent create = new Intent("com.obnevio.action.CREATE_NEW_NOTE.bg.V2");
        create.putExtra(Intent.EXTRA_TITLE, title);
        create.putExtra(Intent.EXTRA_TEXT, "Words of the note");
        Robolectric.buildService(ENOperationService.class, create).create().startCommand(0, 1);
        // A one-element array lets the lambda store the guid it finds, since captured locals must
        // be effectively final.
        String[] guid = new String[1];
        SignedIn.runUntil(() -> {
            // Advances the main looper by 10 ms on each poll so the service's posted work can
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery("SELECT guid FROM notes WHERE title = ?", new String[]{title})) {
                guid[0] = c.moveToFirst() ? c.getString(0) : null;
            } catch (Exception e) {
                // A failed query becomes an AssertionError rather than a false, so it is not
                // retried as a note that has not yet appeared.
                throw new AssertionError(e);
            }
            return guid[0] != null;
        });
        // The note screen opens the note by the guid that the service gave it.
        guid[0] = NoteOperationsTest.sentGuid(account, title);

        Intent view = account.notes().getViewNoteIntent(guid[0], false);
        assertEquals(NoteActivity.class.getName(), view.getComponent().getClassName());
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class, view).setup().get();
        CeNoteFragment fragment = (CeNoteFragment) activity.getMainFragment();
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The draft holder being set is taken as the sign that the note has loaded into the
            // editor.
            return fragment.draftHolder != null;
        });
        // Robolectric has no web engine, whose view would take the editor's frame: it gets the size the layout gives.
        WebView page = ((RichTextComposerCe) fragment.composer).webView;
        // setRight and setBottom change the view's frame directly; the width checked below is read
        // back from that frame.
        page.setRight(fragment.composer.getWidth());
        page.setBottom(fragment.composer.getHeight());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.convert_note_to_pdf));
        // Runs the menu action's queued work so the file is written before it is looked for.
        shadowOf(Looper.getMainLooper()).idle();

        File pdf = new File(activity.getFilesDir(), title + ".pdf");
        assertTrue(pdf.getPath(), pdf.exists());
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(1, reader.getNumberOfPages());
        assertEquals(page.getWidth(), reader.getPageSize(1).getWidth(), 0.5f);
        // The height is the width times √2, truncated to an int: a 1080-wide page expects 1527,
        // since 1080 × 1.4142 is about 1527.4, which is within the 0.5 tolerance.
        assertEquals((int) (page.getWidth() * Math.sqrt(2)), reader.getPageSize(1).getHeight(), 0.5f);
        reader.close();
    }
}
