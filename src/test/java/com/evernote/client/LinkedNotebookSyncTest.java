package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.messaging.notesoverview.SharedWithMeActivity;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.Global2;
import com.obnevio.notebook.activity.NotebookActivity;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Linked notebooks: a notebook that another user shares in a work chat shows in "Shared with me"; a tap joins it,
 * its notes sync into the account's linked tables, the notebook screen lists it, and a search from its note list finds
 * its note.
 */
@RunWith(AppTestRunner.class)
public class LinkedNotebookSyncTest {

    @Test
    public void joiningSharedNotebookSyncsItsNote() throws Exception {
        String name = "Team plans " + System.nanoTime();
        String title = "Agenda " + System.nanoTime();
        Account account = join(name, title);
        assertEquals(1, count(account, ProviderUris.LinkedNoteUris.daldaRoUri, "title=?", title));
        assertEquals(1, count(account, ProviderUris.LinkedNotebookUris.linkedNotebooksUri, "share_name=?", name));

        // the account's search finds the note, as the service searches the joined notebook for it
        SignedIn.runUntil(() -> !search(account, title).isEmpty());
        try (Cursor note = account.getContentReader().query(ProviderUris.LinkedNoteUris.daldaRoUri,
                new String[]{"guid"}, "title=?", new String[]{title}, null)) {
            note.moveToFirst();
            assertEquals("[" + note.getString(0) + "]", search(account, title).toString());
        }

        // the notebook screen lists it among the user's notebooks
        NotebookActivity again = Robolectric.buildActivity(NotebookActivity.class).setup().get();
        SignedIn.runUntil(() -> shows(laidOut(again), name));
        assertTrue(shows(laidOut(again), name));

        // the joined notebook's note list, which the app opens once joined: its search lists the note with the word
        Intent[] opened = new Intent[1];
        SignedIn.runUntil(() -> (opened[0] = shadowOf(again).getNextStartedActivity()) != null && opened[0].hasExtra("LINKED_NB"));
        DrawerNoteListActivity notes = Robolectric.buildActivity(DrawerNoteListActivity.class, opened[0]).setup().get();
        shadowOf(notes).clickMenuItem(R.id.search);
        Intent search = shadowOf(notes).getNextStartedActivity();
        assertEquals("[" + title + "]", searched(search, "Monday").toString());
        // and a word that no note has lists none
        assertEquals("[]", searched(search, "Tuesday").toString());
    }

    /**
     * Another user shares a notebook holding a note of that title with the user, in a work chat; the user signs in and
     * joins it from the notebook screen's "Shared with me", and its note syncs.
     */
    public static Account join(String name, String title) throws Exception {
        SignedIn.startService().shareNotebook("colleague", name, title,
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note>Monday</en-note>");
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // the work chat message that shares it arrives with the account's message sync
        MessageSyncService.startSync(account);
        SignedIn.runUntil(() -> !account.getMessageUtil().getSharedWithMeItems(name, null, -1, null).isEmpty());

        NotebookActivity notebooks = Robolectric.buildActivity(NotebookActivity.class).setup().get();
        notebooks.findViewById(R.id.share_with_me).performClick();
        SharedWithMeActivity shared = Robolectric.buildActivity(SharedWithMeActivity.class,
                shadowOf(notebooks).getNextStartedActivity()).setup().get();
        ListView list = shared.findViewById(R.id.list);
        // the user scrolls down past the screen's header to the list's last row
        SignedIn.runUntil(() -> { list.setSelection(list.getCount() - 1); return row(list, name) != null; });
        row(list, name).performClick();

        SignedIn.runUntil(() -> count(account, ProviderUris.LinkedNoteUris.daldaRoUri, "title=?", title) > 0);
        return account;
    }

    /** The note titles that the search screen, started with that intent, lists once it has searched for the words. */
    private static List<String> searched(Intent search, String words) throws InterruptedException {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, new Intent(search).putExtra("query", words))
                .setup().get();
        ListView[] list = new ListView[1];
        SignedIn.runUntil(() -> screen.getMainFragment() instanceof NoteListFragment
                && ((NoteListFragment) screen.getMainFragment()).getAdapter() != null
                && (list[0] = screen.getMainFragment().getView().findViewById(R.id.note_list_listview)).getAdapter() != null);
        List<String> titles = new ArrayList<>();
        // the note rows, below the list's headers ("Share this notebook") and above its footers
        for (int i = list[0] == null ? 0 : list[0].getHeaderViewsCount();
                list[0] != null && i < list[0].getAdapter().getCount() - list[0].getFooterViewsCount(); i++) {
            TextView text = list[0].getAdapter().getView(i, null, list[0]).findViewById(R.id.title);
            if (text != null) {
                titles.add(text.getText().toString());
            }
        }
        return titles;
    }

    /** The screen after a layout pass, which puts the list's rows in it. */
    private static View laidOut(NotebookActivity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        return screen;
    }

    /** The list's row that shows the text. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }


    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The guids of the notes that the account's search for the words finds. */
    private static List<String> search(Account account, String words) {
        List<String> guids = new ArrayList<>();
        try (Cursor cursor = account.getContentReader().query(Uri.withAppendedPath(ProviderUris.SearchUris.searchUri, words),
                new String[]{"notes.guid"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                guids.add(cursor.getString(cursor.getColumnIndex("guid")));
            }
        }
        return guids;
    }

    private static int count(Account account, Uri uri, String where, String value) {
        try (Cursor cursor = account.getContentReader().query(uri, null, where, new String[]{value}, null)) {
            return cursor != null ? cursor.getCount() : 0;
        }
    }
}
