package com.evernote.ui.helper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import app.account.Note;
import app.account2.ItemPayload;
import app.search.NoteStoreClient;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;

import java.time.Duration;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The sync's broadcasts reach SyncNotification, which has the offline search index take in what came down (a while after the sync). */
@RunWith(AppTestRunner.class)
public class SyncNotificationTest {

    /** The keywords of the note's title row in the offline search index, or null while it has none. */
    private static String titleKeywords(Account account, String noteGuid) {
        try (Cursor cursor = account.provider().query(ProviderUris.SearchIndexUris.searchIndexUri,
                new String[]{"keywords"}, "note_guid=? AND dirty=0", new String[]{noteGuid}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The condition; while it doesn't hold, a second passes on the main thread (the indexer starts 20 seconds after a sync). */
    private static boolean later(boolean done) {
        if (!done) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return done;
    }

    @Test
    public void noteThatASyncBringsIsIndexed() throws Exception {
        // The device has room: the indexer stops on a full disk.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // another device of the user puts a note on the service
        ItemPayload auth = SignedIn.session();
        NoteStoreClient noteStore = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        String word = "walrus" + Long.toString(System.nanoTime(), 36);
        Note note = new Note();
        note.setTitle("Feeding the " + word);
        note.setContent("<en-note>fish</en-note>");
        String guid = noteStore.createNote(auth.getAuthenticationToken(), note).getGuid();

        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        SignedIn.runUntil(() -> later(titleKeywords(account, guid) != null));

        String keywords = titleKeywords(account, guid);
        assertTrue(String.valueOf(keywords), keywords != null && keywords.contains(word));
    }
}
