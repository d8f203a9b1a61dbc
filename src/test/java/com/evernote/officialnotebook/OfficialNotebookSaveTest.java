/*
 * Drives the official notebook page end to end against the signed-in loopback service. It first
 * syncs so that a default notebook exists, then opens the page activity with a banner intent. It
 * then plays the page's script by calling the bridge registered as "officialNotebook" in a fixed
 * order: the note, the resource count, then the resource. The helper polls the notes provider for
 * that note's unique title and reads the length stored for the resource under the note's guid. The
 * two tests differ only in the picture's source and bytes.
 */
package com.evernote.officialnotebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.webbridge.NotebookJsBridge;
import loopback.LoopbackService;

/** An official notebook's page (a feed banner opens it) saves its note, with its picture, into the user's account. */
@RunWith(AppTestRunner.class)
public class OfficialNotebookSaveTest {

    @Test
    public void thePagesNoteIsSavedWithItsPicture() throws Exception {
        // Seven bytes, so the saved resource must report length 7; a result of 0 means no resource
        // row was found for the note.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        assertEquals(picture.length, savedPictureLength("https://pictures/cake.png", picture));
    }

    @Test
    public void thePagesNoteIsSavedWithAPictureOfAOneCharacterName() throws Exception {
        // The same check with a one-character file name in the source; six bytes, so 6 is
        // expected.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 4, 5};
        assertEquals(picture.length, savedPictureLength("https://pictures/1.png", picture));
    }

    /** Opens the page, which saves its note with the one picture at src; returns the saved picture's length, 0 if none. */
    private static int savedPictureLength(String src, byte[] picture) throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        Intent banner = new Intent(RuntimeEnvironment.getApplication(), OfficialNotebookWebActivity.class)
                .setData(Uri.parse(service.getUrl() + "/official/notebook"));
        // the first sync brings the default notebook, where the page's note goes
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        // The page is built only after this wait, so the note arrives when the account already has
        // a default notebook.
        SignedIn.runUntil(() -> account.getInfo().getDefaultNotebookGuid() != null);
        OfficialNotebookWebActivity page = Robolectric.buildActivity(OfficialNotebookWebActivity.class, banner).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The Robolectric shadow hands back the object the activity registered under
        // "officialNotebook", so the test can call the page's methods directly without running any
        // script.
        NotebookJsBridge bridge = (NotebookJsBridge) shadowOf(web).getJavascriptInterface("officialNotebook");

        // the page's script: the note, then how many pictures it has, then each picture
        String title = "Official recipe " + System.nanoTime();
        // The nanoTime title lets the later title=? lookup match only this run's note. The
        // en-media hash "pagehash1" is the hash the resource below carries.
        bridge.saveNote("{\"title\":\"" + title + "\",\"enml\":\"<en-note><p>Bake it</p>"
                + "<en-media type=\\\"image/png\\\" hash=\\\"pagehash1\\\"/></en-note>\"}");
        // A count of 1 matches the single setNoteResource call that follows.
        bridge.setNoteResourceAmount("{\"resourceAmount\":1}");
        // NO_WRAP keeps the Base64 value on one line inside the JSON string.
        bridge.setNoteResource("{\"src\":\"" + src + "\",\"hash\":\"pagehash1\",\"value\":\""
                + Base64.encodeToString(picture, Base64.NO_WRAP) + "\"}");

        // A one-element array lets the lambda pass the guid out, because locals captured by a
        // lambda must be effectively final.
        String[] guid = new String[1];
        SignedIn.runUntil(() -> {
            try (Cursor cursor = account.provider().query(ProviderUris.NoteUris.notesUri, new String[]{"guid"},
                    "title=?", new String[]{title}, null)) {
                // The assignment inside the condition stores the guid and is true only when a row
                // exists and its guid is non-null; otherwise runUntil polls again.
                return cursor.moveToFirst() && (guid[0] = cursor.getString(0)) != null;
            }
        });
        try (Cursor cursor = account.provider().query(ProviderUris.ResourceUris.resourcesUri,
                new String[]{"length"}, "note_guid=?", new String[]{guid[0]}, null)) {
            // Only the first resource row of the note is read; with no row the result is 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
