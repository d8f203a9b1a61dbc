/*
 * Acts as another app that reads memo notes through the app's public provider. Two notes are
 * created on the loopback service through a note store client, and only one of them carries the
 * content class "lg.qmemo". A manual sync brings both down, and the test then queries the
 * allaccountnotes URI through the application's content resolver. Both titles end with the same
 * random mark, so the LIKE filter sees just these two notes. The assertions require that only the
 * memo comes back.
 */
package com.evernote.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import app.account.Note;
import app.account.NoteAttributes;
import app.account2.ItemPayload;
import app.search.NoteStoreClient;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;

import java.util.UUID;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Another app reads the signed-in user's memo notes through the app's public provider. */
@RunWith(AppTestRunner.class)
public class ThirdPartyIntegrationProviderTest {

    @Test
    public void anotherAppReadsSyncedMemos() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        ItemPayload auth = SignedIn.session();
        NoteStoreClient noteStore = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        // Both titles share this mark, so the pattern "% " + mark matches "Memo <mark>" and "Plain
        // <mark>" and no notes from other runs.
        String mark = UUID.randomUUID().toString();
        Note memo = new Note();
        memo.setTitle("Memo " + mark);
        memo.setContent("<en-note>call back</en-note>");
        NoteAttributes attributes = new NoteAttributes();
        // The content class is the only difference between the memo and the plain note.
        attributes.setContentClass("lg.qmemo");
        memo.setAttributes(attributes);
        String memoGuid = noteStore.createNote(auth.getAuthenticationToken(), memo).getGuid();
        Note plain = new Note();
        plain.setTitle("Plain " + mark);
        plain.setContent("<en-note>not a memo</en-note>");
        // The plain note gets no attributes and must not appear in the provider's result.
        noteStore.createNote(auth.getAuthenticationToken(), plain);
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        // Waiting for the sync to end puts both notes in the local database before the query runs.
        SignedIn.runUntil(() -> !SyncService.isSyncRunning());

        StringBuilder titles = new StringBuilder();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.evernote.evernoteprovider/allaccountnotes"), new String[]{"guid", "title"},
                "title LIKE ?", new String[]{"% " + mark}, null)) {
            while (cursor.moveToNext()) {
                titles.append(cursor.getString(1)).append(';');
                // Every row returned must be the memo.
                assertEquals(memoGuid, cursor.getString(0));
            }
        }
        // The loop alone passes on an empty cursor. This check requires exactly one row, the
        // memo's title followed by ';'.
        assertEquals("Memo " + mark + ";", titles.toString());
    }
}
