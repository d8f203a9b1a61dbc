/*
 * Tests sync between the signed-in account and the loopback service. Each test first calls
 * signInOnBothDevices, which fills the auth and noteStore fields; noteStore then acts as the
 * user's other device and writes straight to the service. syncUntil starts one manual sync and
 * polls until a condition holds, and value reads the app's provider to check each outcome. Results
 * are checked either in the provider rows or in the service's copy fetched through noteStore.
 * Names carry a random mark because one service is shared by the whole run, so rows left by other
 * tests never match.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import app.account.Note;
import app.account.SyncedNotebook;
import app.account.Tag;
import app.account2.ItemPayload;
import app.notebooks.NotebookManager;
import app.search.NoteStoreClient;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.TagEditTest;
import com.evernote.util.Global2;
import com.evernote.util.MemoryUtils;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.mine.fragment.MineFragment;
import com.obnevio.oldEverTask.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Sync of the signed-in account with the loopback service, started as the app's manual sync starts it. */
@RunWith(AppTestRunner.class)
public class SyncServiceTest {

    /** The value of one column of the first row of the app's provider that matches, or null. */
    private static String value(android.net.Uri uri, String column, String where, String... args) {
        // The uri is scoped to the current account's user id, so a query finds only that account's
        // rows.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        int userId = Global2.accountManager().getAccount().getUserId();
        try (Cursor cursor = resolver.query(ProviderUris.withUserId(uri, userId), new String[]{column}, where, args,
                null)) {
            // A null cursor or an empty result both give null, which the polling conditions use to
            // tell that a row is gone; only the first matching row's first column is read.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Session payload of the signed-in user, giving the authentication token and note store URL;
     * it is null until signInOnBothDevices runs.
     */
    private ItemPayload auth;
    /**
     * Client that stands for the user's other device, writing to and reading from the service
     * directly.
     */
    private NoteStoreClient noteStore;

    /** Signs the user in here and on another device, whose note store client this keeps. */
    private void signInOnBothDevices() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        // Read after sign-in, because the session only exists once signedIn has returned.
        auth = SignedIn.session();
        noteStore = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
    }

    /** Syncs as the app's manual sync does, until the condition holds. */
    private static void syncUntil(BooleanSupplier done) throws InterruptedException {
        // Only one sync is started, so a condition that needs a second round trip holds only if
        // something else starts another sync.
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        // The condition is re-checked until it holds, so rows written by the sync in several steps
        // can all be awaited together.
        SignedIn.runUntil(done);
    }

    @Test
    public void notesAndNotebooksGoBothWays() throws Exception {
        signInOnBothDevices();
        // another device of the user puts a notebook and a note in it on the service
        String mark = UUID.randomUUID().toString();
        SyncedNotebook notebook = new SyncedNotebook();
        notebook.setName("Travel " + mark);
        // The returned notebook carries the guid the service assigned, and the later asserts
        // compare against that guid.
        notebook = noteStore.createNotebook(auth.getAuthenticationToken(), notebook);
        Note note = new Note();
        note.setTitle("Packing list " + mark);
        note.setNotebookGuid(notebook.getGuid());
        note.setContent("<en-note>socks</en-note>");
        // another client's upload leaves the resource's optional attributes unset
        SignedIn.attachText(note, "socks");
        String noteGuid = noteStore.createNote(auth.getAuthenticationToken(), note).getGuid();

        // The note is looked up by its unique title because the app's local guid is not known yet.
        syncUntil(() -> value(ProviderUris.NoteUris.notesUri, "guid", "title=?", "Packing list " + mark) != null);

        assertEquals(noteGuid, value(ProviderUris.NoteUris.notesUri, "guid", "title=?", "Packing list " + mark));
        assertEquals(notebook.getGuid(), value(ProviderUris.NoteUris.notesUri, "notebook_guid", "guid=?", noteGuid));
        assertEquals("Travel " + mark, value(ProviderUris.NotebookUris.notebooksUri, "name", "guid=?", notebook.getGuid()));
        // The resource row comes from the text attached above, so its mime is recorded even though
        // the upload left optional attributes unset.
        assertEquals("text/plain", value(ProviderUris.ResourceUris.resourcesUri, "mime", "note_guid=?", noteGuid));

        // another app asks for a note in the background (the device has room for it): it is written here, then goes up
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Arguments are blocks, free blocks and available blocks, so the mounted storage reports
        // all 1000 blocks free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Intent create = new Intent("com.obnevio.action.CREATE_NEW_NOTE.bg.V2");
        create.putExtra(Intent.EXTRA_TITLE, "Reply " + mark);
        create.putExtra(Intent.EXTRA_TEXT, "see you there");
        // The notebook guid extra places the note in the synced notebook, which is checked on the
        // service's copy below.
        create.putExtra("NOTEBOOK_GUID", notebook.getGuid());
        Robolectric.buildService(ENOperationService.class, create).create().startCommand(0, 1);
        // the service hands the intent to the job scheduler, whose job runs once its millisecond has passed; the
        // saved note asks for the sync itself
        SignedIn.runUntil(() -> {
            // Each poll moves the main looper's clock 10 ms ahead, past the job's one-millisecond
            // delay, so the scheduled job can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The dirty column reading "0" is the point after which the test reads the service's
            // copy.
            return "0".equals(value(ProviderUris.NoteUris.notesUri, "dirty", "title=?", "Reply " + mark));
        });
        String sentGuid = value(ProviderUris.NoteUris.notesUri, "guid", "title=?", "Reply " + mark);
        Note sent = noteStore.getNote(auth.getAuthenticationToken(), sentGuid, true, false, false, false);
        assertEquals(notebook.getGuid(), sent.getNotebookGuid());
        assertTrue(sent.getContent(), sent.getContent().contains("see you there"));
    }

    @Test
    public void changesOnTheServiceReplaceTheLocalNote() throws Exception {
        signInOnBothDevices();
        String mark = UUID.randomUUID().toString();
        Note note = new Note();
        note.setTitle("Draft " + mark);
        note.setContent("<en-note>first</en-note>");
        note = noteStore.createNote(auth.getAuthenticationToken(), note);
        String guid = note.getGuid();
        // The note is awaited by guid here, since the service's guid is also the local one for
        // notes that came down.
        syncUntil(() -> value(ProviderUris.NoteUris.notesUri, "guid", "guid=?", guid) != null);

        // the other device tags it, renames it, then moves it to the trash
        Tag tag = new Tag();
        tag.setName("urgent " + mark);
        // The tag is made first so that its service guid can be set on the note.
        tag = noteStore.createTag(auth.getAuthenticationToken(), tag);
        // The service's current copy is edited rather than the object returned by createNote.
        note = noteStore.getNote(auth.getAuthenticationToken(), guid, true, false, false, false);
        note.setTagGuids(Collections.singletonList(tag.getGuid()));
        note.setTitle("Final " + mark);
        note.setContent("<en-note>second</en-note>");
        noteStore.updateNote(auth.getAuthenticationToken(), note);
        // the note's row and its tag link are written one after the other
        String tagGuid = tag.getGuid();
        syncUntil(() -> ("Final " + mark).equals(value(ProviderUris.NoteUris.notesUri, "title", "guid=?", guid))
                && tagGuid.equals(value(ProviderUris.NoteTagUris.noteTagsUri, "tag_guid", "note_guid=?", guid)));
        assertEquals("Final " + mark, value(ProviderUris.NoteUris.notesUri, "title", "guid=?", guid));
        assertEquals("urgent " + mark, value(ProviderUris.TagUris.tagsUri, "name", "guid=?", tag.getGuid()));
        assertEquals(tag.getGuid(), value(ProviderUris.NoteTagUris.noteTagsUri, "tag_guid", "note_guid=?", guid));

        note = noteStore.getNote(auth.getAuthenticationToken(), guid, true, false, false, false);
        // Inactive with a deletion time is the trash; the note is expected to leave notesUri and
        // show up in inactiveNotesUri.
        note.setActive(false);
        note.setDeleted(System.currentTimeMillis());
        noteStore.updateNote(auth.getAuthenticationToken(), note);
        syncUntil(() -> value(ProviderUris.NoteUris.notesUri, "guid", "guid=?", guid) == null);
        assertNull(value(ProviderUris.NoteUris.notesUri, "guid", "guid=?", guid));
        assertEquals(guid, value(ProviderUris.NoteUris.inactiveNotesUri, "guid", "guid=?", guid));
    }

    @Test
    public void whatAnotherDeviceExpungedIsGoneHere() throws Exception {
        signInOnBothDevices();
        String token = auth.getAuthenticationToken();
        String mark = UUID.randomUUID().toString();
        SyncedNotebook notebook = new SyncedNotebook();
        notebook.setName("Old " + mark);
        notebook = noteStore.createNotebook(token, notebook);
        Tag tag = new Tag();
        tag.setName("old " + mark);
        tag = noteStore.createTag(token, tag);
        Note note = new Note();
        note.setTitle("Old note " + mark);
        note.setTagGuids(Collections.singletonList(tag.getGuid()));
        // The note gets no notebook guid, and only the note and notebook rows are awaited below,
        // not the tag.
        String noteGuid = noteStore.createNote(token, note).getGuid();
        String notebookGuid = notebook.getGuid();
        String tagGuid = tag.getGuid();
        syncUntil(() -> value(ProviderUris.NoteUris.notesUri, "guid", "guid=?", noteGuid) != null
                && value(ProviderUris.NotebookUris.notebooksUri, "guid", "guid=?", notebookGuid) != null);

        // the other device expunges all three for good
        noteStore.expungeNote(token, noteGuid);
        noteStore.expungeTag(token, tagGuid);
        noteStore.expungeNotebook(token, notebookGuid);
        // Only the notebook's removal is awaited; the asserts that follow expect the tag, the note
        // and its tag link to be gone after that same sync.
        syncUntil(() -> value(ProviderUris.NotebookUris.notebooksUri, "guid", "guid=?", notebookGuid) == null);

        assertNull(value(ProviderUris.NotebookUris.notebooksUri, "guid", "guid=?", notebookGuid));
        assertNull(value(ProviderUris.TagUris.tagsUri, "guid", "guid=?", tagGuid));
        assertNull(value(ProviderUris.NoteUris.notesUri, "guid", "guid=?", noteGuid));
        assertNull(value(ProviderUris.NoteTagUris.noteTagsUri, "note_guid", "tag_guid=?", tagGuid));
    }

    @Test
    public void theBackgroundJobSyncs() throws Exception {
        signInOnBothDevices();
        String mark = UUID.randomUUID().toString();
        Note note = new Note();
        note.setTitle("Later " + mark);
        note.setContent("<en-note>read this</en-note>");
        String guid = noteStore.createNote(auth.getAuthenticationToken(), note).getGuid();

        // twenty seconds after its start the app asks for the background work, which then runs every few hours
        for (int i = 0; i < 400 && value(ProviderUris.NoteUris.notesUri, "guid", "guid=?", guid) == null; i++) {
            // At most 400 passes of 100 ms sleep each, so about 40 seconds of real time; each pass
            // also moves the looper clock one hour, letting the delayed request and the repeating
            // job come due.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        }
        assertEquals("Later " + mark, value(ProviderUris.NoteUris.notesUri, "title", "guid=?", guid));
    }

    @Test
    public void theMinePageShowsTheBytesTheUserUploaded() throws Exception {
        signInOnBothDevices();
        Account account = Global2.accountManager().getAccount();
        long limit = 60L * 1024 * 1024;
        // 60 × 1024 × 1024 = 62,914,560 bytes, set as the account's upload limit.
        account.info().setUploadLimit(limit, true);
        // Waiting for the default notebook means the first sync has finished before the service's
        // upload count is read.
        syncUntil(() -> account.info().getDefaultNotebookGuid() != null);
        // the one service of the run holds what the other tests uploaded too
        long before = noteStore.getSyncState(auth.getAuthenticationToken()).getUploaded();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "list.txt");
        // The line is 23 bytes long, so 8000 repeats make a 184,000-byte file.
        Files.write(file.toPath(), "socks, boots and a hat\n".repeat(8000).getBytes(StandardCharsets.UTF_8));
        String title = "Packed " + UUID.randomUUID();
        Intent create = new Intent("com.obnevio.action.CREATE_NEW_NOTE.bg.V2");
        create.putExtra(Intent.EXTRA_TITLE, title);
        create.putExtra(Intent.EXTRA_TEXT, "all of it");
        create.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        Robolectric.buildService(ENOperationService.class, create).create().startCommand(0, 1);
        // the one sync that the save starts uploads the note, and keeps the service's count with it
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The wait also covers the sync ending, so the account's uploaded count has been
            // updated before it is read.
            return "0".equals(value(ProviderUris.NoteUris.notesUri, "dirty", "title=?", title))
                    && !SyncService.isSyncRunning(account);
        });

        Note sent = noteStore.getNote(auth.getAuthenticationToken(),
                value(ProviderUris.NoteUris.notesUri, "guid", "title=?", title), true, false, false, false);
        assertEquals(1, sent.getResources().size());
        // The expected count adds the ENML's UTF-8 length and the attached file's 184,000 bytes to
        // the count taken before the upload.
        long uploaded = before + sent.getContent().getBytes(StandardCharsets.UTF_8).length + file.length();
        assertEquals(uploaded, account.info().getUploaded());

        // the shell's account tab shows what is left of the limit
        MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs.findViewById(R.id.maintab_p3).performClick();
        SignedIn.runUntil(() -> tabs.getCurrentFragment() instanceof MineFragment);
        TextView remain = tabs.getCurrentFragment().getView().findViewById(R.id.mine_account_remain_space);
        // The remaining text shows the limit minus the uploaded bytes, then " / " and the limit,
        // both formatted as decimal sizes.
        assertEquals(tabs.getString(R.string.redesign_mine_remain_summary, MemoryUtils.formatSizeDecimal(limit - uploaded))
                + " / " + MemoryUtils.formatSizeDecimal(limit), remain.getText().toString());
    }

    @Test
    public void aNotebookMadeHereGoesUpUnderTheServicesGuid() throws Exception {
        signInOnBothDevices();
        String name = "Recipes " + UUID.randomUUID();
        // createNotebook returns a single-value stream; blockingGet waits for the guid the
        // notebook was saved under locally.
        String localGuid = new NotebookManager(Global2.accountManager().getAccount()).createNotebook(name, null, false)
                .blockingGet();
        // The notebook is found by name because its guid changes when it goes up.
        syncUntil(() -> "0".equals(value(ProviderUris.NotebookUris.notebooksUri, "dirty", "name=?", name)));

        String syncedGuid = value(ProviderUris.NotebookUris.notebooksUri, "guid", "name=?", name);
        // After upload the row holds the service's guid, which differs from the local one, and the
        // service knows the notebook by it.
        assertNotEquals(localGuid, syncedGuid);
        assertEquals(name, noteStore.getNotebook(auth.getAuthenticationToken(), syncedGuid).getName());
    }

    @Test
    public void aSyncAskedForWhileOneRunsKeepsTheAccountSyncingUntilItIsDone() throws Exception {
        signInOnBothDevices();
        Account account = Global2.accountManager().getAccount();
        // Any sync left over from sign-in must end first, so the one started next is the first of
        // the pair.
        SignedIn.runUntil(() -> !SyncService.isSyncRunning(account));
        SyncService.startSync(account, SyncService.SyncType.MANUAL, "first");
        // Spins up to 60,000 times with 1 ms sleeps until the first sync is actively running, so
        // the second request arrives during it.
        for (int i = 0; i < 60_000 && !SyncService.isActivelySyncing(account); i++) {
            Thread.sleep(1);
        }
        SyncService.startSync(account, SyncService.SyncType.MANUAL, "asked while the first runs");

        // the screens (and a tag's delete) wait for isSyncRunning: it holds while the second is queued or runs
        for (int i = 0; i < 60_000 && SyncService.isSyncRunning(account); i++) {
            // Holding syncLock gives one consistent view of runningAccounts, isActivelySyncing and
            // isSyncRunning; whenever the account is queued or actively syncing, isSyncRunning
            // must be true, and the sync state is printed on failure.
            synchronized (SyncService.syncLock) {
                if (SyncService.runningAccounts.contains(account) || SyncService.isActivelySyncing(account)) {
                    assertTrue(SyncService.getSyncState(), SyncService.isSyncRunning(account));
                }
            }
            // Idling the main looper lets the work the syncs post there go on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        // Once isSyncRunning turns false, the queued second sync must also be over.
        assertFalse(SyncService.isActivelySyncing(account));
    }

    @Test
    public void aNoteTaggedHereWithoutItsTextKeepsItsTextAndFilesOnTheService() throws Exception {
        signInOnBothDevices();
        String mark = UUID.randomUUID().toString();
        Note note = new Note();
        note.setTitle("Unread " + mark);
        note.setContent("<en-note>boots</en-note>");
        SignedIn.attachText(note, "boots");
        String guid = noteStore.createNote(auth.getAuthenticationToken(), note).getGuid();
        // Waiting for the resource row confirms the note and its file's metadata arrived, while
        // its text was never loaded here.
        syncUntil(() -> value(ProviderUris.ResourceUris.resourcesUri, "guid", "note_guid=?", guid) != null);

        // the note's tag dialog, as its list's tag item opens it, puts a tag on it before it was ever opened here
        String tag = "unread " + mark;
        TagEditTest.typeInTagDialog(guid, tag);
        // The tag link is written locally before the sync is started, so that sync uploads it.
        SignedIn.runUntil(() -> value(ProviderUris.NoteTagUris.noteTagsUri, "tag_guid", "note_guid=?", guid) != null);
        syncUntil(() -> "0".equals(value(ProviderUris.NoteUris.notesUri, "dirty", "guid=?", guid)));

        Note sent = noteStore.getNote(auth.getAuthenticationToken(), guid, true, true, false, false);
        // The service keeps the original text and file body even though this device uploaded the
        // note without having its text.
        assertEquals("<en-note>boots</en-note>", sent.getContent());
        assertEquals("boots", new String(sent.getResources().get(0).getData().getBody()));
        // The local tag's guid is looked up by its name and must be the only tag on the service's
        // note.
        assertEquals(Collections.singletonList(value(ProviderUris.TagUris.tagsUri, "guid", "name=?", tag)), sent.getTagGuids());
    }

    @Test
    public void aNoteTaggedHereWhileAnotherDeviceChangedItsTextKeepsTheTag() throws Exception {
        signInOnBothDevices();
        String mark = UUID.randomUUID().toString();
        Note note = new Note();
        note.setTitle("Shared " + mark);
        note.setContent("<en-note>first</en-note>");
        String guid = noteStore.createNote(auth.getAuthenticationToken(), note).getGuid();
        syncUntil(() -> value(ProviderUris.NoteUris.notesUri, "guid", "guid=?", guid) != null);

        // the other device changes the text, and the note, whose text never came here, is tagged here meanwhile
        note = noteStore.getNote(auth.getAuthenticationToken(), guid, true, false, false, false);
        note.setContent("<en-note>second</en-note>");
        // The service's text changes after this device last synced, so the local copy is older
        // when it is tagged.
        noteStore.updateNote(auth.getAuthenticationToken(), note);
        String tag = "kept " + mark;
        TagEditTest.typeInTagDialog(guid, tag);
        SignedIn.runUntil(() -> value(ProviderUris.NoteTagUris.noteTagsUri, "tag_guid", "note_guid=?", guid) != null);
        syncUntil(() -> "0".equals(value(ProviderUris.NoteUris.notesUri, "dirty", "guid=?", guid)));

        Note sent = noteStore.getNote(auth.getAuthenticationToken(), guid, true, false, false, false);
        assertEquals(Collections.singletonList(value(ProviderUris.TagUris.tagsUri, "guid", "name=?", tag)), sent.getTagGuids());
        // The tag from here and the text from the other device both end up on the service's note.
        assertEquals("<en-note>second</en-note>", sent.getContent());
    }
}
