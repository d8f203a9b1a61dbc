package com.evernote.ui.notelist;

import static com.evernote.ui.notelist.NoteListTest.note;
import static com.evernote.ui.notelist.NoteListTest.notebook;
import static com.evernote.ui.notelist.NoteListTest.open;
import static com.evernote.ui.notelist.NoteListTest.shownOf;
import static com.evernote.ui.notelist.NoteListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import app.account.Note;
import app.account.SyncedNotebook;
import app.account2.ItemPayload;
import app.search.NoteStoreClient;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.asynctask.MoveNotesAsyncTask;
import com.evernote.asynctask.MultiNoteAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.note.composer.NoteActivity;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.TagEditActivity;
import com.evernote.ui.TagEditTest;
import com.evernote.ui.note.noteversion.HistoryListActivity;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.Global2;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.oldEverTask.R;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import loopback.LoopbackService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Operations on the notes of the list: a note deleted there goes to the trash. */
@RunWith(AppTestRunner.class)
public class NoteOperationsTest {

    /** The note lists a test opened: destroyed after it, so that a list refresh still running lands in no later test. */
    private static final List<ActivityController<DrawerNoteListActivity>> lists = new ArrayList<>();

    private static DrawerNoteListActivity opened(Intent intent) {
        ActivityController<DrawerNoteListActivity> list = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup();
        lists.add(list);
        return list.get();
    }

    @After
    public void closeLists() {
        for (ActivityController<DrawerNoteListActivity> list : lists) {
            list.destroy();
        }
        lists.clear();
    }

    @Test
    public void deletedNoteLeavesTheListForTheTrash() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String book = notebook(account, "Ops book");
        long now = System.currentTimeMillis();
        String keep = "Keep " + now;
        String drop = "Drop " + now;
        List<String> titles = List.of(keep, drop);
        note(account, book, keep, now - 20000);
        note(account, book, drop, now - 10000);
        sent(account, keep, drop);

        DrawerNoteListActivity list = opened(new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class));
        SignedIn.runUntil(() -> shownOf(list, titles).size() == 2);
        assertEquals(2, shownOf(list, titles).size());

        // A long press on the note selects it; the selection's delete asks first.
        View row = rowOf(list, drop);
        row.performLongClick();
        ActionMode mode = ReflectionHelpers.getField(list, "mActionMode");
        assertNotNull(mode);
        mode.getMenu().performIdentifierAction(R.id.delete_notes, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The list may put up a dialog of its own meanwhile (the host's timing): the question is the shown AlertDialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing()).reduce((a, b) -> b).orElseThrow();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SignedIn.runUntil(() -> List.of(keep).equals(shownOf(list, titles)));
        assertEquals(List.of(keep), shownOf(list, titles));
        // By title: a sync that has sent the note up meanwhile gave it the service's guid.
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("select deleted, is_active from notes where title=?", new String[]{drop})) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getLong(0) > 0);
            assertEquals(0, c.getInt(1));
        }

        // The trash lists it.
        DrawerNoteListActivity trash = opened(account.notebookHelper().getTrashIntent(false));
        SignedIn.runUntil(() -> shownOf(trash, titles).size() == 1);
        assertEquals(List.of(drop), shownOf(trash, titles));
    }

    @Test
    public void movedNoteGoesToThePickedNotebook() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        long now = System.currentTimeMillis();
        String from = notebook(account, "From " + now);
        notebook(account, "To " + now);
        String title = "Move " + now;
        note(account, from, title, now);
        sent(account, title);
        DrawerNoteListActivity list = listing(new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class), title);

        // The selection's move opens the notebook picker; the notebook picked there takes the note.
        select(list, title).getMenu().performIdentifierAction(R.id.move_notes, 0);
        pick(list, "To " + now);

        SignedIn.runUntil(() -> ("To " + now).equals(notebookNameOf(account, title)));
        assertEquals("To " + now, notebookNameOf(account, title));
        // and the service has it there after a sync
        syncUntil(() -> onService(service, title) != null
                && ("To " + now).equals(service.getNotebookName(onService(service, title).getNotebookGuid())));
        assertEquals("To " + now, service.getNotebookName(onService(service, title).getNotebookGuid()));
    }

    @Test
    public void theListsMoveTaskReportsTheNoteItMoved() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        long now = System.currentTimeMillis();
        String from = notebook(account, "Count from " + now);
        notebook(account, "Count to " + now);
        String title = "Counted " + now;
        note(account, from, title, now);
        String guid = sentGuid(account, title);
        DrawerNoteListActivity list = listing(new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class), title);

        // the task that the list's move starts, as it starts it
        MoveNotesAsyncTask task = new MoveNotesAsyncTask(
                (NoteListFragment) list.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT"), account,
                account, List.of(guid), false, valueOf(account, "SELECT guid FROM notebooks WHERE name=?", "Count to " + now),
                "Count to " + now, false, null);
        task.executeMultiNoteTask();
        MultiNoteAsyncTask.TaskState result = task.get();
        assertEquals(1, result.getTotalCount());
        assertEquals(List.of(guid), result.getSuccessfulNames());
    }

    @Test
    public void duplicatedNoteAppearsInThePickedNotebook() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        long now = System.currentTimeMillis();
        String from = notebook(account, "Original " + now);
        notebook(account, "Copy " + now);
        String title = "Twin " + now;
        note(account, from, title, now);
        syncUntil(() -> onService(service, title) != null);
        DrawerNoteListActivity list = listing(new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class), title);

        // The selection's duplicate asks for a notebook; the service copies the note there, the next sync brings it.
        select(list, title).getMenu().performIdentifierAction(R.id.duplicate_notes, 0);
        pick(list, "Copy " + now);
        SignedIn.runUntil(() -> service.findNotes(title).size() == 2);
        syncUntil(() -> shownOf(list, List.of(title)).size() == 2);
        assertEquals(List.of(title, title), shownOf(list, List.of(title)));
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery("select notebooks.name from notes join"
                + " notebooks on notes.notebook_guid=notebooks.guid where notes.title=? order by notebooks.name", new String[]{title})) {
            assertTrue(c.moveToNext());
            assertEquals("Copy " + now, c.getString(0));
            assertTrue(c.moveToNext());
            assertEquals("Original " + now, c.getString(0));
        }
    }

    @Test
    public void duplicateFromTheNoteScreensMenuCopiesTheNoteToThePickedNotebook() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        long now = System.currentTimeMillis();
        note(account, notebook(account, "Original " + now), "Single twin " + now, now);
        notebook(account, "Copy " + now);
        syncUntil(() -> onService(service, "Single twin " + now) != null);
        NoteActivity screen = Robolectric.buildActivity(NoteActivity.class,
                account.notes().getViewNoteIntent(sentGuid(account, "Single twin " + now), false)).setup().get();

        // The note screen's duplicate asks for a notebook; the service copies the note there.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.duplicate));
        pick(screen, "Copy " + now);
        SignedIn.runUntil(() -> service.findNotes("Single twin " + now).size() == 2);
        assertEquals(2, service.findNotes("Single twin " + now).size());
    }

    @Test
    public void restoredNoteLeavesTheTrash() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        long now = System.currentTimeMillis();
        String title = "Restore " + now;
        trashed(account, note(account, notebook(account, "Restore book"), title, now), now);
        sent(account, title);
        DrawerNoteListActivity trash = listing(account.notebookHelper().getTrashIntent(false), title);

        select(trash, title).getMenu().performIdentifierAction(R.id.restore_notes, 0);
        SignedIn.runUntil(() -> shownOf(trash, List.of(title)).isEmpty());
        assertEquals(List.of(), shownOf(trash, List.of(title)));
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("select deleted, is_active from notes where title=?", new String[]{title})) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getLong(0));
            assertEquals(1, c.getInt(1));
        }
        // and it is in use again on the service after a sync
        syncUntil(() -> onService(service, title) != null && onService(service, title).isActive());
        assertTrue(onService(service, title).isActive());
    }

    @Test
    public void emptiedTrashLeavesNoNoteHereNorOnTheService() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        long now = System.currentTimeMillis();
        String title = "Expunge " + now;
        trashed(account, note(account, notebook(account, "Expunge book"), title, now), now);
        syncUntil(() -> onService(service, title) != null);
        assertFalse(onService(service, title).isActive());
        DrawerNoteListActivity trash = listing(account.notebookHelper().getTrashIntent(false), title);

        // The trash's menu empties it, once its dialog is confirmed.
        Dialog shown = ShadowDialog.getLatestDialog();
        shadowOf(trash).clickMenuItem(R.id.empty_trash);
        SignedIn.runUntil(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(trash.getString(R.string.empty_trash), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SignedIn.runUntil(() -> shownOf(trash, List.of(title)).isEmpty() && onService(service, title) == null);
        assertEquals(List.of(), shownOf(trash, List.of(title)));
        assertNull(onService(service, title));
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("select guid from notes where title=?", new String[]{title})) {
            assertFalse(c.moveToFirst());
        }
    }

    @Test
    public void versionHistoryListsTheNotesSavedVersions() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        long now = System.currentTimeMillis();
        String title = "Versions " + now;
        note(account, notebook(account, "Versions book"), title, now);
        syncUntil(() -> onService(service, title) != null);
        String guid = onService(service, title).getGuid();
        // a version of it that the service keeps, as the note screen's restore saves one
        HttpResponse<String> saved = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(service.getUrl()
                + "/third/rte/version/create")).POST(HttpRequest.BodyPublishers.ofString("{\"guid\": \"" + guid
                + "\", \"snapshot\": \"<en-note>first</en-note>\", \"collaboraters\": {\"1\": [1]}}")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, saved.statusCode());

        // The note screen's version history, as its menu opens it, lists that version as the latest.
        DrawerNoteListActivity list = listing(new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class), title);
        HistoryListActivity.start(list, guid);
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        String latest = history.getString(R.string.note_history_latest_version);
        ArrayList<View> shown = new ArrayList<>();
        SignedIn.runUntil(() -> {
            history.getWindow().getDecorView().findViewsWithText(shown, latest, View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
        assertTrue(shown.get(0).isShown());

        // Its row shows the portrait of the one who wrote it, on a 1080x1920 screen.
        View screen = history.getWindow().getDecorView();
        SignedIn.runUntil(() -> {
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            ViewGroup portraits = history.findViewById(R.id.itemHistoryRv);
            return portraits != null && portraits.getChildCount() > 0;
        });
        View portrait = ((ViewGroup) history.findViewById(R.id.itemHistoryRv)).getChildAt(0);
        assertTrue(portrait.getWidth() + "x" + portrait.getHeight(),
                portrait.getWidth() > 0 && portrait.getHeight() > 0 && portrait.isShown());
    }

    @Test
    public void homesSelectionBarTagsAndMovesThePickedNotesAndDeletesOne() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String book = notebook(account, "Home bar book");
        long now = System.currentTimeMillis();
        String other = "Home bar other " + now;
        notebook(account, other);
        List<String> titles = List.of("Fig " + now, "Date " + now);
        note(account, book, titles.get(0), now);
        note(account, book, titles.get(1), now - 10000);
        List<String> guids = List.of(sentGuid(account, titles.get(0)), sentGuid(account, titles.get(1)));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedIn.runUntil(() -> shownOf(home, titles).size() == 2);

        // A long press on one note and a tap on the other pick both; home's bar tags them.
        rowOf(home, titles.get(0)).performLongClick();
        tap(home, titles.get(1));
        // The bar stands at the bottom, where the tab row was, on its own opaque background, and More's word reads
        // on it closed and open (open it is green, as home's header is)
        shadowOf(Looper.getMainLooper()).idle();
        View more = home.findViewById(R.id.note_more);
        View bar = (View) more.getParent();
        View screen = home.findViewById(android.R.id.content);
        int[] barAt = new int[2], screenAt = new int[2];
        bar.getLocationOnScreen(barAt);
        screen.getLocationOnScreen(screenAt);
        assertEquals(screenAt[1] + screen.getHeight(), barAt[1] + bar.getHeight());
        int background = ((ColorDrawable) bar.getBackground()).getColor();
        assertEquals(0xFF, Color.alpha(background));
        for (int i = 0; i < 2; i++) {
            more.performClick();
            int word = ((TextView) home.findViewById(R.id.note_more_tv)).getCurrentTextColor();
            assertTrue(ColorUtils.calculateContrast(word, background) >= 2);
        }
        home.findViewById(R.id.note_tag).performClick();
        String tag = "fruit" + now;
        TagEditActivity tagging = TagEditTest.typeInTagDialog((TagEditActivity) open(home), tag);
        SignedIn.runUntil(tagging::isFinishing);
        shadowOf(home).receiveResult(tagging.getIntent(), shadowOf(tagging).getResultCode(), shadowOf(tagging).getResultIntent());
        SignedIn.runUntil(() -> guids.stream().allMatch(guid -> TagEditTest.tagsOfNote(account, guid).contains(tag)));
        for (String guid : guids) {
            assertEquals(List.of(tag), TagEditTest.tagsOfNote(account, guid));
        }

        // Both picked again, the bar's Move takes them to the notebook picked.
        rowOf(home, titles.get(0)).performLongClick();
        tap(home, titles.get(1));
        barControl(home, R.id.note_move, R.string.move).performClick();
        pick(home, other);
        SignedIn.runUntil(() -> titles.stream().allMatch(title -> other.equals(notebookNameOf(account, title))));
        for (String title : titles) {
            assertEquals(other, notebookNameOf(account, title));
        }

        // One picked, the bar's Delete asks first: Cancel keeps the note, OK sends it to the trash.
        rowOf(home, titles.get(1)).performLongClick();
        barControl(home, R.id.note_delete, R.string.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownOf(home, titles).contains(titles.get(1)));
        barControl(home, R.id.note_delete, R.string.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.runUntil(() -> List.of(titles.get(0)).equals(shownOf(home, titles)));
        assertEquals(List.of(titles.get(0)), shownOf(home, titles));
        listing(account.notebookHelper().getTrashIntent(false), titles.get(1));
    }

    @Test
    public void aNoteTaggedFromTheBarBeforeItsTextCameKeepsTheTagAndTheText() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // another device of the user puts a short note in a new notebook; the sync brings it here without its text
        ItemPayload auth = SignedIn.session();
        NoteStoreClient other = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        long now = System.currentTimeMillis();
        SyncedNotebook book = new SyncedNotebook();
        book.setName("Unread book " + now);
        book = other.createNotebook(auth.getAuthenticationToken(), book);
        Note note = new Note();
        String title = "Unread " + now;
        note.setTitle(title);
        note.setNotebookGuid(book.getGuid());
        note.setContent("<en-note>boots</en-note>");
        String guid = other.createNote(auth.getAuthenticationToken(), note).getGuid();
        syncUntil(() -> notebookNameOf(account, title) != null);

        // The notebook's list, its selection's tag: the tag dialog it opens puts a tag on the note.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class)
                .putExtra("NAME", book.getName()).putExtra("KEY", book.getGuid()).putExtra("FILTER_BY", 2);
        DrawerNoteListActivity list = listing(open, title);
        select(list, title).getMenu().performIdentifierAction(R.id.tag_notes, 0);
        String tag = "unread " + now;
        TagEditActivity tagging = TagEditTest.typeInTagDialog((TagEditActivity) open(list), tag);
        String tagGuid = "SELECT tag_guid FROM note_tag WHERE note_guid=?";
        SignedIn.runUntil(() -> valueOf(account, tagGuid, guid) != null);
        shadowOf(list).receiveResult(tagging.getIntent(), shadowOf(tagging).getResultCode(), shadowOf(tagging).getResultIntent());

        // The list shown again brings the note's text here, and its snippet from it; a sync then sends the tag, and the service keeps the text.
        listing(open, title);
        SignedIn.runUntil(() -> "1".equals(valueOf(account, "SELECT cached FROM notes WHERE guid=?", guid)));
        String snippet = "SELECT snippet FROM snippets_table WHERE note_guid=?";
        SignedIn.runUntil(() -> valueOf(account, snippet, guid) != null);
        assertEquals("boots", valueOf(account, snippet, guid));
        syncUntil(() -> "0".equals(valueOf(account, "SELECT dirty FROM notes WHERE guid=?", guid)));
        Note sent = other.getNote(auth.getAuthenticationToken(), guid, true, false, false, false);
        assertEquals(List.of(valueOf(account, tagGuid, guid)), sent.getTagGuids());
        assertEquals("<en-note>boots</en-note>", sent.getContent());
        assertEquals("<en-note>boots</en-note>",
                Files.readString(Path.of(account.getLocalStore().getEnmlPath(guid, false, false, false))));
    }

    /**
     * Syncs until the notes with these titles are sent up: the service gives a new note its own guid, which a list
     * opened before that would act on no more (the selection's actions find no note and are refused).
     */
    public static void sent(Account account, String... titles) throws InterruptedException {
        syncUntil(() -> Arrays.stream(titles).allMatch(title -> {
            try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                    .rawQuery("select dirty from notes where title=?", new String[]{title})) {
                return c.moveToFirst() && c.getInt(0) == 0;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }));
    }

    /** Syncs until the note with this title is sent up (see {@link #sent}); returns the guid that the service gave it. */
    public static String sentGuid(Account account, String title) throws Exception {
        sent(account, title);
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("select guid from notes where title=?", new String[]{title})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Opens the note list of the intent, once it shows the note. */
    private static DrawerNoteListActivity listing(Intent intent, String title) throws InterruptedException {
        DrawerNoteListActivity list = opened(intent);
        SignedIn.runUntil(() -> shownOf(list, List.of(title)).size() == 1);
        assertEquals(List.of(title), shownOf(list, List.of(title)));
        return list;
    }

    /** Selects the note with a long press, as a person does; returns the selection's action mode. */
    private static ActionMode select(DrawerNoteListActivity list, String title) throws InterruptedException {
        rowOf(list, title).performLongClick();
        ActionMode mode = ReflectionHelpers.getField(list, "mActionMode");
        assertNotNull(mode);
        return mode;
    }

    /** Moves the note to the trash, as a delete elsewhere leaves it. */
    private static void trashed(Account account, String guid, long when) {
        ContentValues values = new ContentValues();
        values.put("deleted", when);
        values.put("is_active", false);
        account.providerWriter().update(ProviderUris.NoteUris.notesUri, values, "guid=?", new String[]{guid});
    }

    /** The name of the notebook that the note with the title is in, here. */
    private static String notebookNameOf(Account account, String title) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "select notebooks.name from notes join notebooks on notes.notebook_guid=notebooks.guid where notes.title=?",
                new String[]{title})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The control of home's selection bar, shown with its word and laid out where it can be tapped. */
    private static View barControl(Activity home, int id, int word) {
        shadowOf(Looper.getMainLooper()).idle();
        View control = home.findViewById(id);
        ArrayList<View> found = new ArrayList<>();
        control.findViewsWithText(found, home.getString(word), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(control.isShown() && control.getHeight() > 0 && !found.isEmpty() && found.get(0).isShown());
        return control;
    }

    /** Picks the notebook in the notebook picker that the list started, as a person taps it; the list gets the pick. */
    private static void pick(Activity list, String notebook) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(NotebookPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        NotebookPickerActivity picker = Robolectric.buildActivity(NotebookPickerActivity.class, started.intent).setup().get();
        SignedIn.runUntil(() -> pickerRow(picker, notebook) != null);
        pickerRow(picker, notebook).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(list).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The picker's row of the notebook with the given name, null while it doesn't show. */
    private static View pickerRow(NotebookPickerActivity picker, String name) {
        ArrayList<View> found = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    /** The first column of the query's first row here, null when it has none. */
    private static String valueOf(Account account, String query, String... args) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(query, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The note with that title on the service, null when none is there. */
    private static Note onService(LoopbackService service, String title) {
        List<Note> found = service.findNotes(title);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Syncs as the app's manual sync does, until the condition holds. */
    private static void syncUntil(BooleanSupplier done) throws InterruptedException {
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        SignedIn.runUntil(done);
    }

    /**
     * The list's row (as the list lays it out, scrolled to it) of the note with the given title: taken once the list
     * has laid out its current data, where the row shows that note (its data may change while it scrolls).
     */
    public static View rowOf(Activity list, String title) throws InterruptedException {
        ListView listView = list.findViewById(R.id.note_list_listview);
        View[] row = new View[1];
        SignedIn.runUntil(() -> (row[0] = laidOutRow(listView, title)) != null);
        assertNotNull("no row for " + title, row[0]);
        return row[0];
    }

    /** Scrolls to the note's row and lets the list lay out; the row when it shows the note, else null. */
    private static View laidOutRow(ListView listView, String title) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            TextView shown = listView.getAdapter().getView(i, null, listView).findViewById(R.id.title);
            if (shown != null && title.contentEquals(shown.getText())) {
                listView.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                View row = listView.getChildAt(i - listView.getFirstVisiblePosition());
                TextView rowTitle = row == null || listView.isLayoutRequested() ? null : row.findViewById(R.id.title);
                return rowTitle != null && title.contentEquals(rowTitle.getText()) ? row : null;
            }
        }
        return null;
    }
}
