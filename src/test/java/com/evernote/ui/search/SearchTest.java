/*
 * Covers search at several levels. At the parser level it checks how a typed query splits into
 * chips. At the data level it indexes a stored note and queries the account's search URI, then
 * checks the note shows on the search screen. On the refine screen, shared helpers open a filter
 * dialog, wait until it lists a row and read rows by text. Those helpers check that notebook and
 * date choices survive reapplying, rotation and toggling. A saved search made on the service is
 * synced, tapped and run.
 */
package com.evernote.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.ui.SearchActivity;
import com.evernote.offlineSearch.OfflineSearchIndex;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.notelist.NoteListTest;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import app.account.Note;
import app.account2.ItemPayload;
import com.evernote.android.edam.NoteStoreClientFactory;
import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Search: the query parser, the account's local search finding a note by a word of its title (also on the search
 * screen), saved searches, refine search's notebooks.
 */
@RunWith(AppTestRunner.class)
public class SearchTest {

    @Test
    public void parserMakesFieldChipsAndOneFreeTextChip() {
        Context app = RuntimeEnvironment.getApplication();
        // The parser splits the raw text into field chips and free text at construction; the
        // assertions below only read the result.
        SearchQueryParser parser = SearchQueryParser.parseQuery(app, "tag:work lunch* menu");

        // The free words join in one chip, without their wildcards; the field makes its own chip.
        assertEquals("lunch menu", parser.getDisplayText(app));
        // Chips come back in order: the tag chip first, then the single chip holding the joined
        // free words.
        Iterator<SearchChip> chips = parser.getTokenIterator();
        ImageQueryItem tag = (ImageQueryItem) chips.next().getQuery();
        assertEquals(ImageQueryItem.QueryType.TAG, tag.getQueryType());
        // The tag chip's text is the localized "with tag" string formatted with the value after
        // the colon, here "work".
        assertEquals(app.getString(R.string.search_string_with_tag, "work"), tag.getQueryText(app));
        assertEquals("lunch menu", chips.next().getQuery().getQueryText(app));
        // Exactly two chips: the field and the free text, nothing for the wildcard.
        assertFalse(chips.hasNext());
    }

    @Test
    public void wordLongitudeStaysFreeText() {
        Context app = RuntimeEnvironment.getApplication();
        SearchQueryParser parser = SearchQueryParser.parseQuery(app, "longitude tables");

        // Only a longitude:/latitude: field makes a location chip; the plain word is searched for.
        assertEquals("longitude tables", parser.getDisplayText(app));
        // One chip only: the word did not become a location chip as well.
        Iterator<SearchChip> chips = parser.getTokenIterator();
        chips.next();
        assertFalse(chips.hasNext());
    }

    @Test
    public void wordOfTitleFindsTheNote() throws Exception {
        // The device has room: the indexer stops on a full disk.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        // The returned service handle is not used further in this test.
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // The base-36 nanoTime suffix makes the word unique, so no other note, local or on the
        // service, can match it.
        String word = "zebra" + Long.toString(System.nanoTime(), 36);
        // a note of the service, stored here as the sync stores it: the search asks the service as well, and takes its answer
        ItemPayload auth = SignedIn.session();
        Note sent = new Note();
        sent.setTitle("Notes on the " + word + " crossing");
        sent.setContent("<en-note>stripes</en-note>");
        // Creates the note on the service through the note store client; the returned note carries
        // the guid and update sequence number used for the local row.
        sent = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir()).createNote(auth.getAuthenticationToken(), sent);
        String guid = sent.getGuid();
        ContentValues note = new ContentValues();
        note.put("guid", guid);
        note.put("title", "Notes on the " + word + " crossing");
        // A fresh notebook guid, so the notebook-restricted query below has only the rows inserted
        // here to choose from.
        note.put("notebook_guid", UUID.randomUUID().toString());
        note.put("content_length", 0);
        note.put("content_hash", "");
        note.put("created", System.currentTimeMillis());
        note.put("updated", System.currentTimeMillis());
        note.put("is_active", 1);
        // The local row takes the service's update sequence number, as a synced note would have
        // it.
        note.put("usn", sent.getUpdateSequenceNum());
        note.put("dirty", 0);
        note.put("cached", 0);
        note.put("deleted", 0);
        account.getDatabaseHelperInstance().getWritableDatabase().insertOrThrow("notes", null, note);
        // The second row copies every column, notebook included, and changes only guid and title,
        // so only the searched word can tell the two apart.
        ContentValues other = new ContentValues(note);
        other.put("guid", UUID.randomUUID().toString());
        other.put("title", "Groceries");
        account.getDatabaseHelperInstance().getWritableDatabase().insertOrThrow("notes", null, other);

        // Indexing runs in the background; the test waits until the account reports the index
        // complete before querying.
        OfflineSearchIndex.startSearchIndexing(account);
        SignedIn.runUntil(() -> account.info().isSearchIndexed());

        // The search word is passed as the last path segment of the search URI, not as a selection
        // argument.
        Uri search = Uri.withAppendedPath(ProviderUris.SearchUris.searchUri, word);
        // searched within its notebook, the word finds the note, once the service has answered as well
        try (Cursor cursor = account.provider().query(search, new String[]{"notes.guid"}, "notes.notebook_guid=?",
                new String[]{note.getAsString("notebook_guid")}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(guid, cursor.getString(0));
        }
        // This second query has no selection, so every note of the account that the search returns
        // is collected.
        List<String> found = new ArrayList<>();
        try (Cursor cursor = account.provider().query(search, new String[]{"notes.guid"}, null, null, null)) {
            while (cursor.moveToNext()) {
                found.add(cursor.getString(0));
            }
        }
        // Comparing with "[guid]" requires exactly one row: the note is returned once and not
        // counted twice, although the local index and the service both hold it, and "Groceries" is
        // left out.
        assertEquals("[" + guid + "]", found.toString());

        // The search screen with the word typed lists that note alone.
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchActivity.class).putExtra("query", word)).setup().get();
        // Rows are read from the list's adapter under the window's root view; the title may appear
        // only after the search has finished, hence the wait.
        View shown = screen.getWindow().getDecorView();
        SignedIn.runUntil(() -> rowTexts(shown, R.id.note_list_listview, R.id.title).contains("Notes on the " + word + " crossing"));
        List<String> listed = rowTexts(shown, R.id.note_list_listview, R.id.title);
        assertTrue(listed.toString(), listed.contains("Notes on the " + word + " crossing") && !listed.contains("Groceries"));
    }

    @Test
    public void refineNotebookFilterKeptWhenAppliedUnchanged() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // The nanoTime suffix keeps the notebook name unique, so indexOf below finds this
        // notebook's row and no other.
        String notebook = "Recipes " + System.nanoTime();
        String guid = NoteListTest.notebook(account, notebook);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Opens the refine screen, which is then looked up by its fragment tag.
        search.showAdvancedSearch(new Bundle(), true, "SearchListFragment");
        RefineSearchFragment refine = (RefineSearchFragment) search.getSupportFragmentManager()
                .findFragmentByTag("AdvancedSearchFragment");

        // the notebooks filter: the user taps the notebook and applies
        Fragment dialog = openFilter(search, RefineSearchFragment.SearchFilterType.SEARCH_NOTEBOOKS,
                "DIALOG_NOTEBOOKS", notebook);
        ListView rows = dialog.getView().findViewById(R.id.dialog_list);
        // openFilter has waited until the name is listed, so the index is found and is never -1
        // here.
        int position = rowTexts(dialog.getView(), R.id.dialog_list, R.id.item_text).indexOf(notebook);
        // The row is clicked with a freshly built view for that position; performItemClick only
        // needs some view of the row.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        dialog.getView().findViewById(R.id.btn_apply).performClick();
        // The refine fragment's field is read directly to see what applying stored.
        assertEquals(guid, refine.selectedNotebook.guid);

        // opened again with that notebook selected, and applied as it is: the filter stays
        dialog = openFilter(search, RefineSearchFragment.SearchFilterType.SEARCH_NOTEBOOKS,
                "DIALOG_NOTEBOOKS", notebook);
        dialog.getView().findViewById(R.id.btn_apply).performClick();
        // The null check comes first, so a filter cleared by the second apply fails the assertion
        // instead of throwing.
        assertTrue(refine.selectedNotebook != null && guid.equals(refine.selectedNotebook.guid));
        assertEquals(notebook, refine.selectedNotebook.name);
    }

    @Test
    public void refineDatePickedIsAppliedAfterRotation() throws Exception {
        SignedIn.signedIn();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        controller.get().showAdvancedSearch(new Bundle(), true, "SearchListFragment");
        // the user picks "Today" in the dates filter, turns the device and applies
        ListView rows = openFilter(controller.get(), RefineSearchFragment.SearchFilterType.SEARCH_DATES, "DIALOG_DATES", "Today")
                .getView().findViewById(R.id.dialog_list);
        // Clicks the first row, which the assertions below expect to be "Today".
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // recreate destroys and rebuilds the activity as a rotation would; the dialog and its
        // picked row must come back from saved state.
        SearchActivity search = controller.recreate().get();
        // The dialog is looked up again on the new activity, because the old fragment instances
        // belonged to the destroyed one.
        shownDialog(search, "DIALOG_DATES", "Today").getView().findViewById(R.id.btn_apply).performClick();
        // The refine fragment is also fetched from the recreated activity, not reused from before.
        RefineSearchFragment refine = (RefineSearchFragment) search.getSupportFragmentManager()
                .findFragmentByTag("AdvancedSearchFragment");
        assertEquals(1, refine.selectedDates.size());
        assertEquals("Today", refine.selectedDates.get(0).dateValue);
    }

    @Test
    public void refineDateTappedOffIsNotApplied() throws Exception {
        SignedIn.signedIn();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.showAdvancedSearch(new Bundle(), true, "SearchListFragment");
        // the user taps "Today" on and off again, and applies
        ListView rows = openFilter(search, RefineSearchFragment.SearchFilterType.SEARCH_DATES, "DIALOG_DATES", "Today")
                .getView().findViewById(R.id.dialog_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // The second click on the same row clears the choice the first click made.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shownDialog(search, "DIALOG_DATES", "Today").getView().findViewById(R.id.btn_apply).performClick();
        RefineSearchFragment refine = (RefineSearchFragment) search.getSupportFragmentManager()
                .findFragmentByTag("AdvancedSearchFragment");
        // On failure the message shows which dates were still selected.
        assertTrue(refine.selectedDates.toString(), refine.selectedDates.isEmpty());
    }

    /** Clicks the refine screen's filter of the given type and answers its dialog, once it lists the row. */
    private static Fragment openFilter(SearchActivity search, RefineSearchFragment.SearchFilterType type, String tag,
            String row) throws Exception {
        // Runs pending main-thread work so the refine list is built before its rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView filters = search.findViewById(R.id.adv_search_list);
        // Filter rows hold the enum constants themselves, so identity comparison picks the row;
        // every matching row is clicked, with no early exit.
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            if (filters.getAdapter().getItem(i) == type) {
                filters.performItemClick(filters.getAdapter().getView(i, null, filters), i, i);
            }
        }
        return shownDialog(search, tag, row);
    }

    /**
     * Waits until the dialog with the given tag is resumed and lists the given row, then returns
     * it.
     */
    private static Fragment shownDialog(SearchActivity search, String tag, String row) throws Exception {
        // The supplier looks the fragment up again on every call, so a dialog replaced while
        // waiting, for example after recreation, is still found.
        Supplier<Fragment> dialog = () -> search.getSupportFragmentManager().findFragmentByTag(tag);
        // Each condition guards the next: no dialog, a dialog not yet resumed, or rows not yet
        // loaded all count as not ready.
        SignedIn.runUntil(() -> dialog.get() != null && dialog.get().isResumed()
                && rowTexts(dialog.get().getView(), R.id.dialog_list, R.id.item_text).contains(row));
        return dialog.get();
    }

    /** The texts of the given view in each row of the list of that id under the root. */
    private static List<String> rowTexts(View root, int listId, int textId) {
        List<String> texts = new ArrayList<>();
        // A null root or a missing list gives an empty result instead of an exception, which lets
        // callers poll before the dialog exists.
        ListView list = root == null ? null : root.findViewById(listId);
        // The loop also stops at once when the list has no adapter yet.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is built anew from the adapter with no recycled view, so rows off screen
            // are read too; rows without that text view are skipped.
            TextView text = list.getAdapter().getView(i, null, list).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void searchSavedOnTheServiceIsListedAfterSyncAndRuns() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String name = "Lunch places " + System.nanoTime();
        // The saved search is created only on the service; the local copy must come from sync.
        service.createSearch(name, "tag:food lunch");
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        // Waits until sync has stored a saved search with that exact name in the local provider.
        SignedIn.runUntil(() -> {
            try (Cursor cursor = account.provider().query(ProviderUris.SavedSearchListUris.savedSearchesUri,
                    new String[]{"guid"}, "name=?", new String[]{name}, null)) {
                return cursor.moveToFirst();
            }
        });

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // findViewsWithText appends to this list, so once it has a match the wait ends and the
        // first match is used.
        ArrayList<View> rows = new ArrayList<>();
        SignedIn.runUntil(() -> {
            View screen = search.getWindow().getDecorView();
            // A ListView creates its child rows only during layout, so the decor view is measured
            // and laid out at 1080x1920 on each attempt.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the name, ignoring case,
            // which may be a text view inside the row.
            screen.findViewsWithText(rows, name, View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        });
        View row = rows.get(0);
        // Climbs from the matched view to the list's direct child, which is the row itself.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        // The row's adapter position and item id are passed on as a real tap would pass them.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Tapping the saved search opens the results fragment, which gets the query to run under
        // the "KEY" argument.
        SignedIn.runUntil(() -> search.getSupportFragmentManager().findFragmentByTag("SearchResultsListFragment") != null);
        String key = search.getSupportFragmentManager().findFragmentByTag("SearchResultsListFragment")
                .getArguments().getString("KEY");
        // its words run as the app runs typed words: the last one as a prefix
        assertEquals("tag:food lunch*", key.trim());

        // Refine search: its notebooks filter lists the user's notebooks (beside the default one).
        String notebook = "Recipes " + System.nanoTime();
        // The notebook is created after the activity is open, so the refine dialog must load
        // notebooks when it opens and not earlier.
        NoteListTest.notebook(account, notebook);
        search.showAdvancedSearch(new Bundle(), true, "SearchListFragment");
        ListView filters = search.findViewById(R.id.adv_search_list);
        // Same filter lookup as openFilter: the row whose item is the notebooks constant is
        // clicked.
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            if (filters.getAdapter().getItem(i) == RefineSearchFragment.SearchFilterType.SEARCH_NOTEBOOKS) {
                filters.performItemClick(filters.getAdapter().getView(i, null, filters), i, i);
            }
        }
        // Returns no rows until the dialog exists, so the wait can poll it safely.
        Supplier<List<String>> listed = () -> {
            Fragment dialog = search.getSupportFragmentManager().findFragmentByTag("DIALOG_NOTEBOOKS");
            return rowTexts(dialog == null ? null : dialog.getView(), R.id.dialog_list, R.id.item_text);
        };
        SignedIn.runUntil(() -> listed.get().contains(notebook));
        assertTrue(listed.get().toString(), listed.get().contains(notebook));
    }
}
