/*
 * Drives the template gallery end to end under Robolectric. The test first prepares a signed-in
 * account with mounted storage and a default notebook, then opens the gallery from the intent the
 * deep-link handler builds. It feeds the page's applyTemplate call straight into the bridge object
 * registered on the web view. Finally it checks the result the closing activity hands back, the
 * note row found by title, and the content file written for that note's guid. Setup must come
 * before the activity is built, since each later check relies on state created earlier.
 */
package com.evernote.ui.templates.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.ce.javascript.bridge.CeJsBridge;
import com.evernote.client.Account;
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import app.content.ContentClass;
import app.deeplink.DeepLinkHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The template gallery, opened by the app's template link: it shows the template page, and a template that the page
 * applies is saved as a new note, handed back to the note screen.
 */
@RunWith(AppTestRunner.class)
public class TemplateGalleryTest {

    @Test
    public void appliedTemplateBecomesANote() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // Gives the account an upload limit of 60 × 1024 × 1024 = 62,914,560 bytes before any note
        // is created.
        account.info().setUploadLimit(60L * 1024 * 1024, true);
        // External storage is reported as mounted, and its directory is registered with 100,000
        // blocks, of which 50,000 are free and 50,000 available, so a free-space check on it sees
        // half the space free.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // The notebook row is written with raw SQL: only guid and name are bound, and every other
        // column is a literal (usn 1, the rest 0).
        account.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published, note_count, nb_order, deleted, size, downloaded)"
                        + " VALUES (?, ?, 1, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"nb-default", "Tester's notebook"});
        // The default notebook guid must match the guid inserted just above, or it names no
        // existing notebook.
        account.info().setDefaultNotebookGuid("nb-default");

        // The link's seriesId=weekly is expected to reappear in the page URL asserted below,
        // together with promo=false.
        Intent intent = DeepLinkHandler.INSTANCE.getIntentForDeepLink(account, RuntimeEnvironment.getApplication(),
                "obnevio://superTemplate?seriesId=weekly");
        ActivityController<TemplateGalleryActivity> controller = Robolectric.buildActivity(TemplateGalleryActivity.class, intent).setup();
        // setup() has already created, started and resumed the activity; idling the main looper
        // runs the posted work, so the web view's load is recorded before its last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = controller.get().findViewById(R.id.templates_web_view_container);
        assertEquals("file:///android_asset/ce/uno/superTemplate/index.html?promo=false&seriesId=weekly",
                shadowOf(page).getLastLoadedUrl());

        // The page applies a template (Robolectric runs no JavaScript: the call the page makes).
        String title = "Weekly plan " + UUID.randomUUID();
        // The random UUID makes the title unique to this run, because the note is later found by
        // its title alone.
        JSONObject template = new JSONObject().put("title", title).put("noteurl", "").put("version", "1")
                .put("editortype", "supernote").put("content", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note><h1>Goals</h1><div>Monday</div></en-note>");
        ((CeJsBridge) shadowOf(page).getJavascriptInterface("superTemplate"))
                .handleJavascriptEvent("applyTemplate", new JSONObject().put("info", template).toString());
        Activity gallery = controller.get();
        // The apply is handled asynchronously, so the test waits for the activity to start
        // finishing before reading its result.
        SignedIn.runUntil(gallery::isFinishing);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        TemplateNoteApplyResult result = (TemplateNoteApplyResult) shadowOf(gallery).getResultIntent()
                .getSerializableExtra("TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT");
        // Expected because the template was sent with editortype supernote.
        assertTrue(result.isSuperNote());
        // The note may be uploaded meanwhile, and then takes the service's guid: it is looked up by its title.
        String guid;
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT guid, content_class FROM notes WHERE title = ?", new String[]{title})) {
            // moveToFirst fails the test if no note with this title was stored; only the first row
            // is read.
            assertTrue(c.moveToFirst());
            guid = c.getString(0);
            assertEquals(ContentClass.SUPER_NOTE.getValue(), c.getString(1));
        }
        // The note's content.enml is read from its local directory (getNotePath2 with both flags
        // false) and decoded as UTF-8.
        String enml = new String(Files.readAllBytes(new File(account.getLocalStore().getNotePath2(guid, false, false),
                "content.enml").toPath()), StandardCharsets.UTF_8);
        // The file text is the failure message, so a mismatch shows what was actually written.
        assertTrue(enml, enml.contains("<h1>Goals</h1><div>Monday</div>"));
    }
}
