package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.account.Note;
import app.account.Resource2;
import app.account2.ItemPayload;
import app.search.NoteStoreClient;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.audio.VoiceNoteTest;
import com.evernote.messaging.notesoverview.SharedWithMeActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.jsexec.NoteEditorBridge;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.notelist.NoteListTest;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.Global2;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.notebook.activity.NotebookActivity;
import com.obnevio.oldEverTask.R;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import types.Data;

/**
 * Linked notebooks: a notebook that another user shares in a work chat shows in "Shared with me"; a tap joins it,
 * its notes sync into the account's linked tables, the notebook screen lists it, its note list lists its notes, a
 * search from there finds its note, and a tap opens its note with its text; picked on the notebook sheet over home,
 * home lists its notes.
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

        // the user's other device writes a second note into it, which comes with the next sync
        String second = "Minutes " + System.nanoTime();
        writeInto(account, name, second);
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        SignedIn.runUntil(() -> count(account, ProviderUris.LinkedNoteUris.daldaRoUri, "title=?", second) > 0);

        // the joined notebook's note list, which the app opens once joined, lists both notes
        Intent[] opened = new Intent[1];
        SignedIn.runUntil(() -> (opened[0] = shadowOf(again).getNextStartedActivity()) != null && opened[0].hasExtra("LINKED_NB"));
        DrawerNoteListActivity notes = Robolectric.buildActivity(DrawerNoteListActivity.class, opened[0]).setup().get();
        SignedIn.runUntil(() -> titles(notes.findViewById(R.id.note_list_listview)).size() == 2);
        assertEquals(Set.of(title, second), new HashSet<>(titles(notes.findViewById(R.id.note_list_listview))));
        // its search lists the note with the word
        shadowOf(notes).clickMenuItem(R.id.search);
        Intent search = shadowOf(notes).getNextStartedActivity();
        // its search box names the notebook
        assertEquals("Search in " + name, ((TextView) Robolectric.buildActivity(SearchActivity.class, search).setup().get()
                .getCustomView().findViewById(R.id.search)).getHint().toString());
        assertEquals("[" + title + "]", searched(search, "Monday").toString());
        // and a word that no note has lists none
        assertEquals("[]", searched(search, "Tuesday").toString());

        // a tap on its note opens it in the editor with its text
        NoteListTest.tap(notes, title);
        Activity editor = NoteListTest.open(NoteListTest.open(NoteListTest.open(notes)));
        VoiceNoteTest.pageLoaded(editor);
        RichTextComposerCe text = editor.findViewById(R.id.note_content);
        SignedIn.runUntil(() -> text.getEnml().contains("Monday"));
        assertTrue(text.getEnml(), text.getEnml().contains("Monday"));
    }

    @Test
    public void pickingAJoinedNotebookOnTheSheetListsItsNotesAtHome() throws Exception {
        String name = "Trips " + System.nanoTime();
        String title = "Tickets " + System.nanoTime();
        join(name, title);

        // home's title opens the notebook sheet over it, where the user picks the joined notebook
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(pickOnTheSheet(home, name).isFinishing());

        // home stays on it and lists its note
        SignedIn.runUntil(() -> titles(home.findViewById(R.id.note_list_listview)).contains(title));
        assertEquals("[" + title + "]", titles(home.findViewById(R.id.note_list_listview)).toString());
    }

    @Test
    public void notesWithFilesInAJoinedNotebookOpenWithThem() throws Exception {
        String name = "Designs " + System.nanoTime();
        Account account = join(name, "Brief " + System.nanoTime());
        // the user's other device writes two notes with a file each into it, which come in the next sync's chunk
        Map<String, String> files = Map.of("Sketch " + System.nanoTime(), "a round tower", "Plan " + System.nanoTime(),
                "three floors");
        for (Map.Entry<String, String> file : files.entrySet()) {
            writeInto(account, name, file.getKey(), file.getValue());
        }
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        SignedIn.runUntil(() -> files.keySet().stream()
                .allMatch(title -> count(account, ProviderUris.LinkedNoteUris.daldaRoUri, "title=?", title) > 0));

        // picked on the sheet over home, each opens from home's list with its file; the file opened is the service's
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        pickOnTheSheet(home, name);
        for (Map.Entry<String, String> file : files.entrySet()) {
            SignedIn.runUntil(() -> titles(home.findViewById(R.id.note_list_listview)).contains(file.getKey()));
            NoteListTest.tap(home, file.getKey());
            Activity editor = NoteListTest.open(NoteListTest.open(NoteListTest.open(home)));
            VoiceNoteTest.pageLoaded(editor);
            RichTextComposerCe text = editor.findViewById(R.id.note_content);
            String hash = md5(file.getValue());
            SignedIn.runUntil(() -> text.findAttachmentByHash(hash) != null);
            assertNotNull(file.getKey(), text.findAttachmentByHash(hash));
            shadowOf(editor).clearNextStartedActivities();
            ((NoteEditorBridge) shadowOf(text.webView).getJavascriptInterface("noteEditor"))
                    .handleJavascriptEvent("openLink", "{\"hash\":\"" + hash + "\"}");
            Intent[] open = new Intent[1];
            SignedIn.runUntil(() -> (open[0] = shadowOf(editor).getNextStartedActivity()) != null);
            try (InputStream in = editor.getContentResolver().openInputStream(open[0].getData())) {
                assertEquals(file.getValue(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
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
        // the user scrolls down past the screen's header to the notebook's row (the newest shares come first)
        SignedIn.runUntil(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (shows(list.getAdapter().getView(i, null, list), name)) {
                    list.setSelection(i);
                }
            }
            return row(list, name) != null;
        });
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
        return titles(list[0]);
    }

    /** The titles of a note list's note rows, below its headers ("Share this notebook") and above its footers. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = list == null || list.getAdapter() == null ? 0 : list.getHeaderViewsCount();
                list != null && list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            if (text != null) {
                titles.add(text.getText().toString());
            }
        }
        return titles;
    }

    /**
     * The user's other device writes a note into the joined notebook of that name, with the token its share opens, with
     * a text file of each of the words in it.
     */
    private static void writeInto(Account account, String name, String title, String... files) throws Exception {
        String shareKey;
        try (Cursor cursor = account.getContentReader().query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri,
                new String[]{"share_key"}, "share_name=?", new String[]{name}, null)) {
            cursor.moveToFirst();
            shareKey = cursor.getString(0);
        }
        ItemPayload auth = SignedIn.session();
        NoteStoreClient store = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        Note note = new Note();
        note.setTitle(title);
        StringBuilder content = new StringBuilder("<en-note>Friday");
        for (String file : files) {
            Resource2 resource = new Resource2();
            resource.setMime("text/plain");
            resource.setData(new Data());
            resource.getData().setBody(file.getBytes(StandardCharsets.UTF_8));
            note.addToResources(resource);
            content.append("<en-media type=\"text/plain\" hash=\"").append(md5(file)).append("\"/>");
        }
        note.setContent(content + "</en-note>");
        store.createNote(store.authenticateToSharedNotebook(shareKey, auth.getAuthenticationToken())
                .getAuthenticationToken(), note);
    }

    /** Opens the notebook sheet from home's title and picks the notebook of that name on it; returns the sheet. */
    public static NotebookActivity pickOnTheSheet(MainActivity home, String name) throws InterruptedException {
        SignedIn.runUntil(() -> home.findViewById(R.id.toolbar_title) != null);
        home.findViewById(R.id.toolbar_title).performClick();
        NotebookActivity sheet = Robolectric.buildActivity(NotebookActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        SignedIn.runUntil(() -> clickable(laidOut(sheet), name) != null);
        clickable(laidOut(sheet), name).performClick();
        return sheet;
    }

    /** The screen after a layout pass, which puts the list's rows in it. */
    private static View laidOut(NotebookActivity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        return screen;
    }

    /** The innermost view that takes a click and shows the text. */
    private static View clickable(View view, String text) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return view.isClickable() && shows(view, text) ? view : null;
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

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}
