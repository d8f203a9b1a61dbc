package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.account.Note;
import app.search.NoteStoreClient;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.audio.VoiceNoteTest;
import com.evernote.messaging.notesoverview.SharedWithMeActivity;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.jsexec.NoteEditorBridge;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.notelist.NoteListTest;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.Global2;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.notebook.activity.NotebookActivity;
import com.obnevio.oldEverTask.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Linked notebooks: a notebook that another user shares in a work chat shows in "Shared with me"; a tap joins it,
 * its notes sync into the account's linked tables, the notebook screen lists it, its note list lists its notes, a
 * search from there finds its note, and a tap opens its note with its text; picked on the notebook sheet over home,
 * home lists its notes. A note edited or written there stays in it and goes up to the owner's notebook.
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

    @Test
    public void anEditOfAJoinedNotebooksNoteReachesItsOwnerAndTheNoteStaysInTheNotebook() throws Exception {
        String name = "Recitals " + System.nanoTime();
        String title = "Allegro " + System.nanoTime();
        Account account = join(name, title);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        pickOnTheSheet(home, name);
        SignedIn.runUntil(() -> titles(home.findViewById(R.id.note_list_listview)).contains(title));

        // its note, opened from home's list: a line typed, then the check mark
        NoteListTest.tap(home, title);
        write(NoteListTest.open(NoteListTest.open(NoteListTest.open(home))), title, "<div>Monday</div><div>Tempo: brisk</div>");

        // the note stays in the notebook that home shows
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedIn.runUntil(() -> titles(again.findViewById(R.id.note_list_listview)).contains(title));
        assertEquals("[" + title + "]", titles(again.findViewById(R.id.note_list_listview)).toString());

        // a sync sends the edit to the owner's copy
        String guid = value(account, "guid", "title=?", title);
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        SignedIn.runUntil(() -> ownersCopy(account, name, guid).getContent().contains("brisk"));
        assertTrue(ownersCopy(account, name, guid).getContent().contains("Tempo: brisk"));
    }

    @Test
    public void aNoteWrittenWithAJoinedNotebookPickedIsListedThereAndReachesItsOwnerWithItsFile() throws Exception {
        String name = "Choir " + System.nanoTime();
        join(name, "Scores " + System.nanoTime());
        Account account = Global2.accountManager().getAccount();
        account.info().setUploadLimit(60L * 1024 * 1024, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        pickOnTheSheet(home, name);

        // the add menu's new note, with a file attached, named and written, then the check mark
        home.findViewById(R.id.maintab_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.maintab_menu_new_note).performClick();
        Activity editor = NoteListTest.open(home);
        byte[] bytes = "sopranos from bar 12\n".getBytes(StandardCharsets.UTF_8);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "parts.txt");
        Files.write(file.toPath(), bytes);
        String hash = md5(new String(bytes, StandardCharsets.UTF_8));
        ((CeNoteFragment) ((NewNoteActivity) editor).getMainFragment()).attachUri(FileProvider.getUriForFile(editor,
                "com.obnevio.oldEverTask", file), 0, "parts.txt", "text/plain", bytes.length);
        String title = "Parts " + System.nanoTime();
        ((EditText) editor.findViewById(R.id.title)).setText(title);
        write(editor, title, "<div>Learn them</div><en-media hash=\"" + hash + "\" type=\"text/plain\"></en-media>");

        // the notebook that home shows lists it
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedIn.runUntil(() -> titles(again.findViewById(R.id.note_list_listview)).contains(title));
        assertTrue(titles(again.findViewById(R.id.note_list_listview)).contains(title));

        // a sync sends it, with its file, into the owner's notebook
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        SignedIn.runUntil(() -> "0".equals(value(account, "dirty", "title=?", title)));
        Note sent = ownersCopy(account, name, value(account, "guid", "title=?", title));
        assertEquals(title, sent.getTitle());
        assertEquals(new String(bytes, StandardCharsets.UTF_8),
                new String(sent.getResources().get(0).getData().getBody(), StandardCharsets.UTF_8));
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
        Note note = new Note();
        note.setTitle(title);
        StringBuilder content = new StringBuilder("<en-note>Friday");
        for (String file : files) {
            content.append("<en-media type=\"text/plain\" hash=\"").append(SignedIn.attachText(note, file)).append("\"/>");
        }
        note.setContent(content + "</en-note>");
        store().createNote(shareToken(account, name), note);
    }

    /** The owner's copy of the joined notebook's note, as the service holds it. */
    private static Note ownersCopy(Account account, String name, String guid) {
        try {
            return store().getNote(shareToken(account, name), guid, true, true, false, false);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static NoteStoreClient store() throws Exception {
        return NoteStoreClientFactory.createNoteStoreClient(SignedIn.session().getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
    }

    /** The token that the share of the joined notebook of that name opens. */
    private static String shareToken(Account account, String name) throws Exception {
        try (Cursor cursor = account.getContentReader().query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri,
                new String[]{"share_key"}, "share_name=?", new String[]{name}, null)) {
            cursor.moveToFirst();
            return store().authenticateToSharedNotebook(cursor.getString(0), SignedIn.session().getAuthenticationToken())
                    .getAuthenticationToken();
        }
    }

    /**
     * Types the content into the editor's page (whose script Robolectric doesn't run: this answers the editor as it
     * does) and taps the check mark; returns once the joined notebook's note of that title is saved with it.
     */
    private static void write(Activity editor, String title, String content) throws Exception {
        WebView view = ((RichTextComposerCe) editor.findViewById(R.id.note_content)).webView;
        VoiceNoteTest.pageLoaded(editor);
        NoteEditorBridge page = (NoteEditorBridge) shadowOf(view).getJavascriptInterface("noteEditor");
        page.handleJavascriptEvent("contentChanged", "{\"module\":\"rte\",\"isEmpty\":false,\"version\":\"1\"}");
        shadowOf(editor).clickMenuItem(android.R.id.home);
        Account account = Global2.accountManager().getAccount();
        String[] ran = new String[1];
        SignedIn.runUntil(() -> {
            String script = shadowOf(view).getLastEvaluatedJavascript();
            Matcher call = Pattern.compile("noteEditor\\.(sendData|sendState|commandExecuted|commandEnabled)\\((\\d+)")
                    .matcher(script == null || script.equals(ran[0]) ? "" : (ran[0] = script));
            if (call.find()) {
                int id = Integer.parseInt(call.group(2));
                switch (call.group(1)) {
                    case "sendData": page.sendData(id, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note>" + content + "</en-note>"); break;
                    case "sendState": page.sendState(id, true); break;
                    case "commandEnabled": page.commandEnabled(id, true); break;
                    default: page.commandExecuted(id);
                }
            }
            page.onReady();
            String guid = value(account, "guid", "title=?", title);
            try {
                return guid != null && new String(Files.readAllBytes(new File(account.getLocalStore()
                        .getEnmlPath(guid, true, false, false)).toPath()), StandardCharsets.UTF_8).contains(content);
            } catch (IOException e) {
                return false;
            }
        });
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

    /** The column of the first linked note that matches. */
    private static String value(Account account, String column, String where, String value) {
        try (Cursor cursor = account.getContentReader().query(ProviderUris.LinkedNoteUris.daldaRoUri,
                new String[]{column}, where, new String[]{value}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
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
