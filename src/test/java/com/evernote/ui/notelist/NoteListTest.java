/*
 * Robolectric tests that drive the account's note list screen, the note picker another app
 * reaches, and home's header bar, each starting from SignedIn.signedIn() before it reads the
 * account. Tests seed data by inserting rows through the account's provider writer with note() and
 * notebook(), or by creating notebooks and notes on the service and waiting for a manual sync to
 * bring them down. They then build activities and poll with SignedIn.runUntil until shownOf, which
 * reads titles off the list's adapter, sees the expected rows, because lists load asynchronously.
 * open() follows one hop of navigation by building whatever activity a screen started last, so
 * chained calls walk a screen flow. Titles carry a time or nanoTime mark, so notes left in the
 * store by other tests are filtered out.
 */
package com.evernote.ui.notelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import android.utils.ContextExtensionsKt;
import app.account.Note;
import app.account.SyncedNotebook;
import app.account2.ItemPayload;
import app.search.NoteStoreClient;
import com.evernote.AppPreferences;
import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.audio.VoiceNoteTest;
import com.evernote.client.Account;
import com.evernote.client.LinkedNotebookSyncTest;
import com.evernote.client.SyncService;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.EvernoteNotePickerActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.SortOptionSelectActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.phone.NewPhoneMainActivity;
import com.evernote.util.Global2;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.oldEverTask.R;
import com.obnevio.tags.TagsListActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The note list (all notes) of the signed-in account, as the drawer's note list screen shows it, with its sort and
 * view options and its drawer; the note picker; home's header bar.
 */
@RunWith(AppTestRunner.class)
public class NoteListTest {

    /** The titles of the given notes, in the order the screen's note list has its rows. */
    public static List<String> shownOf(Activity activity, List<String> titles) {
        // Builds a fresh row view for every adapter position, not just the laid-out children, so
        // off-screen rows count too; rows whose title is not in titles are dropped, so other notes
        // in the account never disturb the result. For example, adapter rows "A", "X", "B", "A"
        // with titles ["A","B"] give ["A","B","A"].
        List<String> shown = new ArrayList<>();
        ListView list = activity.findViewById(R.id.note_list_listview);
        // Before the loader gives the list an adapter this returns an empty list, which polling
        // callers read as "not yet" rather than failing.
        if (list == null || list.getAdapter() == null) {
            return shown;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a new row each time; rows with no title
            // view, such as headers, give null and are skipped.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            if (title != null && titles.contains(title.getText().toString())) {
                shown.add(title.getText().toString());
            }
        }
        return shown;
    }

    /** Taps the row of the screen's note list that shows the title. */
    public static void tap(Activity activity, String title) {
        // Walks the adapter like shownOf, but expects the list and its adapter to exist already;
        // if no row shows the title, nothing is tapped.
        ListView list = activity.findViewById(R.id.note_list_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView shown = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            if (shown != null && title.equals(shown.getText().toString())) {
                // The click passes a newly built view for position i, with the id from the list,
                // and break limits it to the first matching row.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                break;
            }
        }
    }

    /** Writes a note of this device into the account's notes, as a note saved here is written. */
    public static String note(Account account, String notebookGuid, String title, long updated) {
        // A random guid per call; the caller uses the return value to find or change the note
        // later. Both created and updated take the given time, so callers order notes by passing
        // earlier or later values.
        String guid = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("title", title);
        values.put("created", updated);
        values.put("updated", updated);
        values.put("notebook_guid", notebookGuid);
        // usn 0 with dirty true is the state of a note not yet sent; the picker test overwrites
        // these with usn 7 and dirty false to make a note look synced.
        values.put("usn", 0);
        values.put("deleted", 0);
        values.put("is_active", true);
        values.put("dirty", true);
        values.put("cached", true);
        values.put("content_length", title.length());
        values.put("content_hash", new byte[16]);
        account.providerWriter().insert(ProviderUris.NoteUris.notesUri, values);
        return guid;
    }

    /**
     * Writes a notebook row the same way as note(), unsent (usn 0, dirty true), and returns its
     * random guid for use as a note's notebook_guid.
     */
    public static String notebook(Account account, String name) {
        String guid = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("name", name);
        values.put("usn", 0);
        values.put("dirty", true);
        values.put("offline", false);
        values.put("published", false);
        account.providerWriter().insert(ProviderUris.NotebookUris.notebooksUri, values);
        return guid;
    }

    @Test
    public void showsNotesSortedAsPickedWithItsViewOptionsAndDrawer() throws Exception {
        // Sign-in must come first: the account read on the next line and every provider write
        // depend on it.
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String book = notebook(account, "List book");
        long now = System.currentTimeMillis();
        // The current time as a suffix makes the three titles unique to this run, so shownOf
        // counts only them.
        String suffix = " " + now;
        List<String> titles = List.of("Apple" + suffix, "Banana" + suffix, "Cherry" + suffix);
        // Updated times of -30 s, -20 s and -10 s make the newest-first order Banana, Cherry,
        // Apple, while title order is Apple, Banana, Cherry, so the two sort orders give different
        // lists.
        note(account, book, titles.get(0), now - 30000);
        note(account, book, titles.get(2), now - 20000);
        note(account, book, titles.get(1), now - 10000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class);
        // setup() takes the activity through create, start and resume; the rows arrive later,
        // hence the polling on the next line.
        ActivityController<DrawerNoteListActivity> screen = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup();
        DrawerNoteListActivity list = screen.get();
        SignedIn.runUntil(() -> shownOf(list, titles).size() == 3);
        // Left and come back to, twice.
        screen.pause().resume().pause().resume();
        // Newest change first.
        assertEquals(List.of(titles.get(1), titles.get(2), titles.get(0)), shownOf(list, titles));

        // The sort option screen, and title picked there.
        NoteListFragment fragment = (NoteListFragment) list.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        // Only the menu item's id matters here; the fragment answers by starting the sort option
        // screen for a result.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.note_list_sort_options));
        Intent sortIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SortOptionSelectActivity.class.getName(), sortIntent.getComponent().getClassName());
        SortOptionSelectActivity sort = Robolectric.buildActivity(SortOptionSelectActivity.class, sortIntent).setup().get();
        ListView options = sort.findViewById(R.id.list);
        // Taps option position 2, which the test expects to be sorting by title, and the screen
        // finishes at once.
        options.performItemClick(options.getChildAt(2), 2, options.getItemIdAtPosition(2));
        assertTrue(sort.isFinishing());
        // The two activities are built separately, so the sort screen's result is handed to the
        // list by hand, as the system would deliver it.
        shadowOf(list).receiveResult(sortIntent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());

        SignedIn.runUntil(() -> titles.equals(shownOf(list, titles)));
        assertEquals(titles, shownOf(list, titles));

        // The view options: a row for each option; a tap turns it over, OK keeps it.
        int flags = fragment.getOptionFlags();
        // Bit 8 of the option flags is the show-tags option: the checkbox after one tap must be
        // checked exactly when the bit was clear, and OK must store flags ^ 8. For example, flags
        // 0 gives a checked box and a stored 8; flags 12 gives an unchecked box and a stored 4.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.view_options));
        // Idling the main looper lets the view options dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        View tags = dialog.findViewById(R.id.view_option_show_tags);
        assertEquals(list.getString(R.string.view_option_show_tags),
                ((TextView) tags.findViewById(R.id.option_item_text)).getText().toString());
        tags.performClick();
        assertEquals((flags & 8) == 0, ((CheckBox) tags.findViewById(R.id.option_item_selected)).isChecked());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(flags ^ 8, AppPreferences.getAppPreferences(list).getInt("NoteListFragmentVIEW_OPTIONS", -1));

        // The drawer's notes and notebooks open the phone's main screen on them.
        ExpandableListView drawer = list.homeDrawerFragment.groupsListView;
        // Group 1 of the drawer must start the phone main screen with FRAGMENT_ID 2100; group 2's
        // intent is built into that screen to check it opens on the notebook fragment.
        drawer.performItemClick(null, 1, 0);
        Intent notes = shadowOf(list).getNextStartedActivity();
        assertEquals(NewPhoneMainActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals(2100, notes.getIntExtra("FRAGMENT_ID", 0));
        drawer.performItemClick(null, 2, 0);
        NewPhoneMainActivity main = Robolectric.buildActivity(NewPhoneMainActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getMainFragment() instanceof NotebookFragment);
    }

    @Test
    public void notePickerOfAnotherAppGetsThePickedNote() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String book = notebook(account, "Picker book");
        String title = "Pick me " + System.nanoTime();
        String guid = note(account, book, title, System.currentTimeMillis());
        // both as the sync keeps them (a note not yet on the service asks for a dialog instead), and the sign-in's sync
        // done, so that the list holds still
        ContentValues synced = new ContentValues();
        // These values make the note and its notebook look as a finished sync leaves them, so the
        // picker returns the note instead of asking with a dialog.
        synced.put("usn", 7);
        synced.put("dirty", false);
        account.providerWriter().update(ProviderUris.NoteUris.notesUri, synced, "guid=?", new String[]{guid});
        account.providerWriter().update(ProviderUris.NotebookUris.notebooksUri, synced, "guid=?", new String[]{book});
        // The sign-in's own sync could still rewrite rows while the list shows them, so the test
        // waits for it to end.
        SignedIn.runUntil(() -> !SyncService.isSyncRunning());

        // another app asks for a note: a pick or a get of a note reaches the picker, the picker action the broker
        PackageManager apps = RuntimeEnvironment.getApplication().getPackageManager();
        // Both implicit requests, a pick of the note directory type and a get of the note item
        // type, must resolve through the manifest to the picker.
        for (Intent ask : List.of(new Intent(Intent.ACTION_PICK).setType("vnd.android.cursor.dir/note"),
                new Intent(Intent.ACTION_GET_CONTENT).setType("vnd.android.cursor.item/note"))) {
            assertEquals(EvernoteNotePickerActivity.class.getName(), apps.resolveActivity(ask, 0).activityInfo.name);
        }
        Intent ask = new Intent("com.obnevio.action.NOTE_PICKER");
        assertEquals(URIBrokerActivity.class.getName(), apps.resolveActivity(ask, 0).activityInfo.name);
        // The broker answers the custom picker action by starting the picker, whose intent is then
        // built into a real activity.
        Activity broker = Robolectric.buildActivity(URIBrokerActivity.class, ask).setup().get();
        Intent pick = shadowOf(broker).getNextStartedActivity();
        assertEquals(EvernoteNotePickerActivity.class.getName(), pick.getComponent().getClassName());
        EvernoteNotePickerActivity picker = Robolectric.buildActivity(EvernoteNotePickerActivity.class, pick).setup().get();
        SignedIn.runUntil(() -> shownOf(picker, List.of(title)).size() == 1);
        tap(picker, title);
        SignedIn.runUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries both the note's guid and its notebook's guid, the values note() and
        // notebook() returned.
        assertEquals(guid, shadowOf(picker).getResultIntent().getStringExtra("NOTE_GUID"));
        assertEquals(book, shadowOf(picker).getResultIntent().getStringExtra("NOTEBOOK_GUID"));
    }

    @Test
    public void aNoteTappedInTheHomeListOpensInItsEditor() throws Exception {
        // The note's content file goes into the account's local store, which this test runs with
        // external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String book = notebook(account, "Home book");
        List<String> titles = List.of("Plums " + System.nanoTime(), "Pears " + System.nanoTime());
        for (String title : titles) {
            // with its text, as the editor saves it
            Files.write(new File(account.getLocalStore().getNotePath2(note(account, book, title, System.currentTimeMillis()),
                    false, true), "content.enml").toPath(), ("<en-note><div>" + title + "</div></en-note>").getBytes(StandardCharsets.UTF_8));
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedIn.runUntil(() -> shownOf(home, titles).size() == 2);

        // each tap opens the note screen, which hands the note on to the note action screen; that opens the editor
        for (String title : titles) {
            // Started intents queue up on the home shadow; clearing them makes open() see only
            // what this tap starts, not leftovers from the last pass.
            shadowOf(home).clearNextStartedActivities();
            tap(home, title);
            // Three hops: home starts the note screen, that starts the note action screen, and
            // that starts the editor, cast here to NewNoteActivity.
            NewNoteActivity editor = (NewNoteActivity) open(open(open(home)));
            VoiceNoteTest.pageLoaded(editor);
            TextView shown = editor.getMainFragment().getView().findViewById(R.id.title);
            // The editor fills its title asynchronously, so the test polls until the title view
            // matches.
            SignedIn.runUntil(() -> title.contentEquals(shown.getText()));
            assertEquals(title, shown.getText().toString());
        }
    }

    @Test
    public void homesHeaderBarSearchesInThePickedNotebookAndOpensTags() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String name = "Bar book " + System.nanoTime();
        note(account, notebook(account, name), "Bar note " + System.nanoTime(), System.currentTimeMillis());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The header bar is laid out after setup, so the test waits for the search view before
        // touching it.
        SignedIn.runUntil(() -> home.findViewById(R.id.home_header_select_bar_view_search) != null);
        TextView search = home.findViewById(R.id.home_header_select_bar_view_search);
        assertTrue(search.isShown());

        // with a notebook picked on the sheet over home, the bar's search searches in it
        LinkedNotebookSyncTest.pickOnTheSheet(home, name);
        search.performClick();
        SearchActivity searching = (SearchActivity) open(home);
        // The search box's hint must name the picked notebook through the search_business string,
        // which shows the search is scoped to it.
        assertEquals(home.getString(R.string.search_business, name),
                ((TextView) searching.getCustomView().findViewById(R.id.search)).getHint().toString());

        // its tags entrance opens the tags screen
        home.findViewById(R.id.tags_entrance).performClick();
        assertTrue(open(home) instanceof TagsListActivity);
    }

    @Test
    public void homesHeaderBarSearchListsOnlyThePickedNotebooksNotes() throws Exception {
        SignedIn.signedIn();
        ItemPayload auth = SignedIn.session();
        // A client of the same note store the session uses, so the notebooks and notes it creates
        // stand for another device's changes.
        NoteStoreClient store = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        // two notebooks on the service, each with a note holding a word of its own and one that both hold
        String mark = Long.toString(System.nanoTime(), 36);
        // Each entry is notebook name, note title, and a word of its own; every note's content
        // also holds "blossom", so one word is shared.
        for (String[] book : new String[][]{{"Orchard " + mark, "Pear " + mark, "quince"},
                {"Meadow " + mark, "Clover " + mark, "thistle"}}) {
            SyncedNotebook notebook = new SyncedNotebook();
            notebook.setName(book[0]);
            Note note = new Note();
            note.setTitle(book[1]);
            note.setNotebookGuid(store.createNotebook(auth.getAuthenticationToken(), notebook).getGuid());
            note.setContent("<en-note>" + book[2] + " blossom</en-note>");
            store.createNote(auth.getAuthenticationToken(), note);
        }
        List<String> titles = List.of("Pear " + mark, "Clover " + mark);
        // The test waits for any running sync to end before starting the manual one, then polls
        // the local notes table until both titles are there.
        SignedIn.runUntil(() -> !SyncService.isSyncRunning());
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        // both synced down (home itself may list a notebook picked before)
        SignedIn.runUntil(() -> {
            try (Cursor synced = Global2.accountManager().getAccount().getContentReader().query(
                    ProviderUris.NoteUris.notesUri, new String[]{"guid"}, "title IN (?, ?)", titles.toArray(new String[0]), null)) {
                return synced.getCount() == 2;
            }
        });
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // with Orchard picked on the sheet over home, the bar's search lists its note alone, for its own word and the
        // shared one, and nothing for a word that no note holds
        LinkedNotebookSyncTest.pickOnTheSheet(home, "Orchard " + mark);
        home.findViewById(R.id.home_header_select_bar_view_search).performClick();
        SearchActivity searching = (SearchActivity) open(home);
        // With Orchard picked, "quince" and "blossom" must both list only Pear, since Clover's
        // notebook is out of scope, and "plum", held by no note, lists nothing; subList(0, 1) is
        // just the Pear title.
        for (String word : List.of("quince", "blossom", "plum")) {
            TextView box = searching.getCustomView().findViewById(R.id.search);
            box.setText(word);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            List<String> expected = word.equals("plum") ? List.of() : titles.subList(0, 1);
            SignedIn.runUntil(() -> expected.equals(shownOf(searching, titles)));
            assertEquals(word, expected, shownOf(searching, titles));
        }
    }

    @Test
    public void aSyncedNoteNotYetOpenedShowsTheStartOfItsTextInItsNotebooksList() throws Exception {
        SignedIn.signedIn();
        ItemPayload auth = SignedIn.session();
        NoteStoreClient other = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        // another device of the user puts in a new notebook a note of more than 4096 bytes, then a short one
        String mark = Long.toString(System.nanoTime(), 36);
        SyncedNotebook named = new SyncedNotebook();
        named.setName("Unread " + mark);
        SyncedNotebook book = other.createNotebook(auth.getAuthenticationToken(), named);
        // The long text is 16 characters plus 1500 times 3, 4516 in all, over the 4096 the comment
        // above names; the short one is "boots".
        String[][] texts = {{"Long " + mark, "Once upon a time" + " la".repeat(1500)}, {"Short " + mark, "boots"}};
        for (int i = 0; i < texts.length; i++) {
            Note note = new Note();
            note.setTitle(texts[i][0]);
            note.setNotebookGuid(book.getGuid());
            note.setContent("<en-note>" + texts[i][1] + "</en-note>");
            // Adding i makes the short note one millisecond newer, so it sorts on top of the list.
            note.setUpdated(System.currentTimeMillis() + i);
            other.createNote(auth.getAuthenticationToken(), note);
        }
        SignedIn.runUntil(() -> !SyncService.isSyncRunning());
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        SignedIn.runUntil(() -> {
            try (Cursor synced = Global2.accountManager().getAccount().getContentReader().query(ProviderUris.NoteUris.notesUri,
                    new String[]{"guid"}, "notebook_guid=?", new String[]{book.getGuid()}, null)) {
                return synced.getCount() == 2;
            }
        });

        // the notebook's list, left open: the short note's row (on top) comes to show its text, and the long note's
        // row, scrolled to, the start of its own
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class)
                .putExtra("NAME", book.getName()).putExtra("KEY", book.getGuid()).putExtra("FILTER_BY", 2);
        ListView list = Robolectric.buildActivity(DrawerNoteListActivity.class, open).setup().get()
                .findViewById(R.id.note_list_listview);
        // The loop runs from the short note down to the long one, so it checks the top row first,
        // then scrolls to the last row for the long note; the expected starts are "boots" and
        // "Once ".
        for (int i = texts.length - 1; i >= 0; i--) {
            String title = texts[i][0];
            String start = texts[i][1].substring(0, 5);
            SignedIn.runUntil(() -> {
                // the list's loader takes each load 50 ms after it is asked; 3 s at most go by, too few for a refresh
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
                return textLineOf(list, title).startsWith(start);
            });
            assertTrue(title + ": " + textLineOf(list, title), textLineOf(list, title).startsWith(start));
            // Scrolling to the last row brings the long note's row into the laid-out children that
            // textLineOf reads.
            list.setSelection(list.getCount() - 1);
        }
    }

    @Test
    public void anotherNotebookRenamedLeavesTheListsNotebookNameAsItIs() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String mark = Long.toString(System.nanoTime(), 36);
        String shown = notebook(account, "Shown " + mark);
        String other = notebook(account, "Other " + mark);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class)
                .putExtra("NAME", "Shown " + mark).putExtra("KEY", shown).putExtra("FILTER_BY", 2);
        DrawerNoteListActivity list = Robolectric.buildActivity(DrawerNoteListActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NoteListFragment fragment = (NoteListFragment) list.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        // The name read next is the baseline, taken once the fragment has reached the resumed
        // state.
        assertTrue(fragment.isResumed());
        String name = fragment.getNotebookName();

        // the other notebook is renamed, as the notebook list's rename tells the screens: the list keeps its own name
        ContextExtensionsKt.sendOrderedEvernoteBroadcast(list, new Intent("com.obnevio.action.NOTEBOOK_RENAMED")
                .putExtra("notebook_guid", other).putExtra("notebook_new_name", "Other renamed " + mark));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, fragment.getNotebookName());
    }

    /** The text line, if shown, of the list's laid-out row that shows the title; empty if none. */
    private static String textLineOf(ListView list, String title) {
        // Unlike shownOf this reads only laid-out children, so a row must be on screen and its
        // content line visible; an empty result makes startsWith fail and polling go on.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.title);
            TextView text = list.getChildAt(i).findViewById(R.id.content);
            if (shown != null && title.contentEquals(shown.getText()) && text != null && text.isShown()) {
                return text.getText().toString();
            }
        }
        return "";
    }

    /** Starts the activity, as Android resolves it, that the screen started last. */
    public static Activity open(Activity screen) throws Exception {
        // A one-element array lets the polling lambda store the intent it found, since a lambda
        // may only read effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each poll consumes at most one
        // started intent and the first non-null one is kept.
        SignedIn.runUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // If the wait ends with no intent, this assertion names the screen that started nothing.
        assertNotNull(screen.getClass().getSimpleName() + " started nothing", next[0]);
        // The intent may be implicit, so the package manager resolves it to an activity class
        // name, which is loaded and built with the same intent.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next[0], 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next[0]).setup().get();
    }
}
