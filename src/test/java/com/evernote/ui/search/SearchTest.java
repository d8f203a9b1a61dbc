package com.evernote.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.offlineSearch.OfflineSearchIndex;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Search: the query parser, and the account's local search finding a note by a word of its title. */
@RunWith(AppTestRunner.class)
public class SearchTest {

    @Test
    public void parserMakesFieldChipsAndOneFreeTextChip() {
        Context app = RuntimeEnvironment.getApplication();
        SearchQueryParser parser = SearchQueryParser.parseQuery(app, "tag:work lunch* menu");

        // The free words join in one chip, without their wildcards; the field makes its own chip.
        assertEquals("lunch menu", parser.getDisplayText(app));
        Iterator<SearchChip> chips = parser.getTokenIterator();
        ImageQueryItem tag = (ImageQueryItem) chips.next().getQuery();
        assertEquals(ImageQueryItem.QueryType.TAG, tag.getQueryType());
        assertEquals(app.getString(R.string.search_string_with_tag, "work"), tag.getQueryText(app));
        assertEquals("lunch menu", chips.next().getQuery().getQueryText(app));
        assertFalse(chips.hasNext());
    }

    @Test
    public void wordOfTitleFindsTheNote() throws Exception {
        // The device has room: the indexer stops on a full disk.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String word = "zebra" + Long.toString(System.nanoTime(), 36);
        String guid = UUID.randomUUID().toString();
        ContentValues note = new ContentValues();
        note.put("guid", guid);
        note.put("title", "Notes on the " + word + " crossing");
        note.put("notebook_guid", UUID.randomUUID().toString());
        note.put("content_length", 0);
        note.put("content_hash", "");
        note.put("created", System.currentTimeMillis());
        note.put("updated", System.currentTimeMillis());
        note.put("is_active", 1);
        note.put("usn", 0);
        note.put("dirty", 1);
        note.put("cached", 0);
        note.put("deleted", 0);
        account.getDatabaseHelperInstance().getWritableDatabase().insertOrThrow("notes", null, note);
        ContentValues other = new ContentValues(note);
        other.put("guid", UUID.randomUUID().toString());
        other.put("title", "Groceries");
        account.getDatabaseHelperInstance().getWritableDatabase().insertOrThrow("notes", null, other);

        OfflineSearchIndex.startSearchIndexing(account);
        SignedIn.runUntil(() -> account.info().isSearchIndexed());

        Uri search = Uri.withAppendedPath(ProviderUris.SearchUris.searchUri, word);
        List<String> found = new ArrayList<>();
        try (Cursor cursor = account.provider().query(search, new String[]{"notes.guid"}, null, null, null)) {
            while (cursor.moveToNext()) {
                found.add(cursor.getString(0));
            }
        }
        assertEquals("[" + guid + "]", found.toString());
    }
}
