package com.evernote.note.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.jsexec.NoteEditorBridge;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.dialog.QuickNoteDialogActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.skittles.NoteType;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import app.account.Note;
import app.account2.ItemPayload;
import app.search.NoteStoreClient;
import app.ui.NoteLauncher;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Writing a note in the quick-note editor (the notification's and widget's new-note screen): its title and text are
 * saved by a job into the signed-in account's database, as a note of the default notebook with ENML content; and the
 * new-note screen that the app's new-note button opens, with its web editor, where a note written with an attachment
 * is saved with it; and a note that the sync brings, which opens there with its text and whose edit, and rename alone,
 * reach the service; and a new note with only a title, which is saved and synced with it; and the native editor, where
 * Ctrl+Z undoes what was typed and Ctrl+Shift+Z redoes it.
 */
@RunWith(AppTestRunner.class)
public class NewNoteTest {

    private Account account;
    /** The save jobs that have ended (each one broadcasts its end). */
    private final AtomicInteger saves = new AtomicInteger();

    @Before
    public void signedIn() throws Exception {
        SignedIn.signedIn();
        account = Global2.accountManager().getAccount();
        account.info().setUploadLimit(60L * 1024 * 1024, true);
        // A device with free storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saves.incrementAndGet();
            }
        }, new IntentFilter("com.evernote.widget.action.WIDGET_NOTE_SAVED"));
    }

    /** What the first sync leaves (with the user's upload limit): the default notebook. */
    private void firstSyncDone() throws IOException {
        account.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published, note_count, nb_order, deleted, size, downloaded)"
                        + " VALUES (?, ?, 1, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"nb-default", "Tester's notebook"});
        account.info().setDefaultNotebookGuid("nb-default");
    }

    private static ActivityController<QuickNoteDialogActivity> openQuickNote(String title, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickNoteDialogActivity.class)
                .setAction("ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET");
        ActivityController<QuickNoteDialogActivity> controller = Robolectric.buildActivity(QuickNoteDialogActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) controller.get().findViewById(R.id.title)).setText(title);
        ((EditText) controller.get().findViewById(R.id.message)).setText(text);
        return controller;
    }

    /** Guids of the notes of that title, once there are the wanted number of them (the save job runs a millisecond later). */
    private List<String> notesTitled(String title, int wanted) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        List<String> guids = new ArrayList<>();
        SignedIn.runUntil(() -> {
            guids.clear();
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT guid FROM notes WHERE title = ?", new String[]{title})) {
                while (c.moveToNext()) {
                    guids.add(c.getString(0));
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return guids.size() >= wanted;
        });
        return guids;
    }

    private String enml(String guid) throws IOException {
        return new String(Files.readAllBytes(new File(account.getLocalStore().getNotePath2(guid, false, false), "content.enml")
                .toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void quickNoteIsSavedToTheAccountsDatabase() throws Exception {
        firstSyncDone();
        ActivityController<QuickNoteDialogActivity> controller = openQuickNote("Quick note title", "Milk & eggs");
        controller.get().findViewById(R.id.positiveButton).performClick();

        List<String> guids = notesTitled("Quick note title", 1);
        assertEquals(1, guids.size());
        String enml = enml(guids.get(0));
        assertTrue(enml, enml.contains("<en-note") && enml.contains("Milk &amp; eggs"));
        assertTrue(controller.get().isFinishing());
        SignedIn.runUntil(() -> saves.get() == 1);
    }

    @Test
    public void backOnAWrittenQuickNoteAsksBeforeLeaving() throws Exception {
        firstSyncDone();
        QuickNoteDialogActivity activity = openQuickNote("Kept title", "Kept words").get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newNoteButtonOpensTheEditorWithItsTitleField() throws Exception {
        firstSyncDone();
        Intent intent = NoteLauncher.INSTANCE.buildNewNoteIntent(RuntimeEnvironment.getApplication(), new Intent(),
                NoteType.TEXT, false, null, null);
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View editor = activity.getMainFragment().getView();
        assertTrue(activity.getMainFragment() instanceof CeNoteFragment);
        assertTrue(editor.findViewById(R.id.note_content) instanceof RichTextComposerCe);
        assertTrue(editor.findViewById(R.id.title) instanceof EditText);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingTheEditorAutosavesAndClosingUpdatesThatNote() throws Exception {
        firstSyncDone();
        ActivityController<QuickNoteDialogActivity> controller = openQuickNote("Autosaved title", "First words");
        controller.pause().stop();
        List<String> guids = notesTitled("Autosaved title", 1);
        // The editor learns the saved note's guid from the save's broadcast.
        SignedIn.runUntil(() -> saves.get() == 1);
        assertEquals(1, guids.size());
        assertTrue(enml(guids.get(0)).contains("First words"));
        // The sync that the save starts gives the note the service's guid; the editor goes on under that one.
        SignedIn.runUntil(() -> {
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT guid FROM notes WHERE title = ? AND dirty = 0", new String[]{"Autosaved title"})) {
                return c.getCount() == 1;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });

        controller.start().resume();
        ((EditText) controller.get().findViewById(R.id.message)).setText("First words, then more");
        controller.get().findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        SignedIn.runUntil(() -> saves.get() == 2);
        // One note still (the sync after a save may have given it the service's guid), with the new text.
        List<String> after = notesTitled("Autosaved title", 1);
        assertEquals(1, after.size());
        assertTrue(enml(after.get(0)).contains("First words, then more"));
    }

    @Test
    public void noteSavedBeforeTheFirstSyncWaitsForTheDefaultNotebook() throws Exception {
        ActivityController<QuickNoteDialogActivity> controller = openQuickNote("Before the first sync", "Early words");
        long listening = notebookListeners();
        controller.get().findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The save job waits for the sync's notebook broadcast.
        SignedIn.runUntil(() -> notebookListeners() > listening);
        assertEquals(listening + 1, notebookListeners());
        assertEquals(0, saves.get());

        firstSyncDone();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.obnevio.action.NOTEBOOK_UPDATED"));
        List<String> guids = notesTitled("Before the first sync", 1);
        assertEquals(1, guids.size());
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT notebook_guid FROM notes WHERE guid = ?", new String[]{guids.get(0)})) {
            assertTrue(c.moveToFirst());
            assertEquals("nb-default", c.getString(0));
        }
        SignedIn.runUntil(() -> saves.get() == 1);
    }

    @Test
    public void aNoteWrittenInTheEditorIsSavedWithItsAttachmentWhichStaysWhenItIsEdited() throws Exception {
        firstSyncDone();
        byte[] bytes = "seed list for the spring beds\n".getBytes(StandardCharsets.UTF_8);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "seeds.txt");
        Files.write(file.toPath(), bytes);
        String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        String media = "<en-media hash=\"" + hash + "\" type=\"text/plain\"/>";
        // a new note, to which the user attaches a file and which the user names and writes
        CeNoteFragment editor = openEditor(NoteLauncher.INSTANCE.buildNewNoteIntent(RuntimeEnvironment.getApplication(),
                new Intent(), NoteType.TEXT, false, null, null));
        editor.attachUri(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.obnevio.oldEverTask", file),
                0, "seeds.txt", "text/plain", bytes.length);
        ((EditText) editor.getView().findViewById(R.id.title)).setText("Spring beds");
        typeAndSave(editor, "Spring beds", "<div>Sow the beans</div>" + media, hash);
        // the sync that the save starts gives the note the service's guid, its files going along
        String[] guid = new String[1];
        SignedIn.runUntil(() -> {
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT guid FROM notes WHERE title = ? AND dirty = 0", new String[]{"Spring beds"})) {
                return c.moveToFirst() && (guid[0] = c.getString(0)) != null;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });

        // the saved note, opened again with its title, and edited (title too), keeps its attachment
        editor = openEditor(account.getNotesHelper().getViewNoteIntent(guid[0], true));
        EditText title = editor.getView().findViewById(R.id.title);
        SignedIn.runUntil(() -> "Spring beds".contentEquals(title.getText()));
        assertEquals("Spring beds", title.getText().toString());
        title.setText("Spring and autumn beds");
        typeAndSave(editor, "Spring and autumn beds", "<div>Sow the beans, then the peas</div>" + media, hash);
    }

    @Test
    public void aSyncedNoteOpensWithItsTextAndItsEditAndItsRenameReachTheService() throws Exception {
        // a note of the user's other device, which the sync brings here unchanged
        ItemPayload auth = SignedIn.session();
        NoteStoreClient noteStore = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        Note note = new Note();
        note.setTitle("Bean rows");
        note.setContent("<en-note><div>Sow the beans</div></en-note>");
        String guid = noteStore.createNote(auth.getAuthenticationToken(), note).getGuid();
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        assertEquals(guid, notesTitled("Bean rows", 1).get(0));

        // opened, it shows its text; edited, saved and left, its new text reaches the service; opened again, it shows that
        CeNoteFragment editor = openEditor(account.getNotesHelper().getViewNoteIntent(guid, true));
        assertShows(editor, "<div>Sow the beans</div>");
        typed = "<div>Sow the beans, then the peas</div>";
        page.handleJavascriptEvent("contentChanged", "{\"module\":\"rte\",\"isEmpty\":false,\"version\":\"1\"}");
        shadowOf(editor.getActivity()).clickMenuItem(android.R.id.home);
        editor.getActivity().onBackPressed();
        String held = onTheService(editor, noteStore, auth, guid, stored -> stored.getContent().contains(typed)).getContent();
        assertTrue(held, held.contains(typed));
        CeNoteFragment reopened = openEditor(account.getNotesHelper().getViewNoteIntent(guid, true));
        assertShows(reopened, typed);

        // renamed alone, its new title reaches the service through the check mark, and a second one through back
        EditText title = reopened.getView().findViewById(R.id.title);
        SignedIn.runUntil(() -> "Bean rows".contentEquals(title.getText()));
        title.setText("Bean and pea rows");
        shadowOf(reopened.getActivity()).clickMenuItem(android.R.id.home);
        assertEquals("Bean and pea rows", onTheService(reopened, noteStore, auth, guid,
                stored -> "Bean and pea rows".equals(stored.getTitle())).getTitle());
        title.setText("Pea rows");
        reopened.getActivity().onBackPressed();
        shown.pause(); // as the system pauses the screen that back finishes
        assertEquals("Pea rows", onTheService(reopened, noteStore, auth, guid,
                stored -> "Pea rows".equals(stored.getTitle())).getTitle());
    }

    @Test
    public void aNewNoteWithATitleAloneIsSavedAndSyncedThroughTheCheckMarkAndThroughBack() throws Exception {
        firstSyncDone();
        ItemPayload auth = SignedIn.session();
        NoteStoreClient noteStore = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        for (String title : new String[]{"Spare key under the blue pot", "Call the piano tuner"}) {
            CeNoteFragment editor = openEditor(NoteLauncher.INSTANCE.buildNewNoteIntent(RuntimeEnvironment.getApplication(),
                    new Intent(), NoteType.TEXT, false, null, null));
            ((EditText) editor.getView().findViewById(R.id.title)).setText(title);
            if (title.startsWith("Spare")) {
                shadowOf(editor.getActivity()).clickMenuItem(android.R.id.home);
            } else {
                editor.getActivity().onBackPressed();
                shown.pause();
            }
            String[] guid = new String[1];
            SignedIn.runUntil(() -> {
                answerAsThePage((NewNoteActivity) editor.getActivity());
                try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                        "SELECT guid FROM notes WHERE title = ? AND dirty = 0", new String[]{title})) {
                    return c.moveToFirst() && (guid[0] = c.getString(0)) != null;
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            });
            assertEquals(title, guid[0] == null ? null
                    : noteStore.getNote(auth.getAuthenticationToken(), guid[0], false, false, false, false).getTitle());
        }
    }

    @Test
    public void ctrlZInTheNativeEditorUndoesTheTypingAndCtrlShiftZRedoesIt() throws Exception {
        firstSyncDone();
        // the native editor, which a handwriting note opens in: back closes the ink editor, a tap gives a text line
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, NoteLauncher.INSTANCE.buildNewNoteIntent(
                RuntimeEnvironment.getApplication(), new Intent(), NoteType.HANDWRITING, false, null, null)).setup().get();
        SignedIn.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("INK_CONTROL_FRAGMENT") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        SignedIn.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("INK_CONTROL_FRAGMENT") == null);
        ViewGroup composer = (ViewGroup) ((NewNoteFragment<?>) activity.getMainFragment()).composer;
        composer.performClick();
        EditText text = firstEditText(composer);
        text.append("Sow the beans");

        text.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z, 0, KeyEvent.META_CTRL_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text.getText().toString());
        text.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z, 0,
                KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sow the beans", text.getText().toString());
    }

    private static EditText firstEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            EditText found = child instanceof EditText ? (EditText) child
                    : child instanceof ViewGroup ? firstEditText((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The note as the service holds it, once it is as wanted (the editor's page answering the save meanwhile). */
    private Note onTheService(CeNoteFragment editor, NoteStoreClient noteStore, ItemPayload auth, String guid,
            Predicate<Note> wanted) throws InterruptedException {
        Note[] held = new Note[1];
        SignedIn.runUntil(() -> {
            answerAsThePage((NewNoteActivity) editor.getActivity());
            try {
                held[0] = noteStore.getNote(auth.getAuthenticationToken(), guid, true, false, false, false);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return wanted.test(held[0]);
        });
        return held[0];
    }

    /** The editor hands its page the note's text. */
    private static void assertShows(CeNoteFragment editor, String text) throws InterruptedException {
        RichTextComposerCe composer = editor.getView().findViewById(R.id.note_content);
        SignedIn.runUntil(() -> composer.getEnml().contains(text));
        assertTrue(composer.getEnml(), composer.getEnml().contains(text));
    }

    /** The screen that openEditor last opened. */
    private ActivityController<NewNoteActivity> shown;

    private CeNoteFragment openEditor(Intent intent) throws Exception {
        shown = Robolectric.buildActivity(NewNoteActivity.class, intent).setup();
        NewNoteActivity activity = shown.get();
        page = null;
        SignedIn.runUntil(() -> answerAsThePage(activity) != null);
        return (CeNoteFragment) activity.getMainFragment();
    }

    /** The editor page's script, which Robolectric doesn't run: the bridge it talks to, and the last script it ran. */
    private NoteEditorBridge page;
    private String ran;
    private String typed = "";
    /** The body the page was loaded with: the page has changes once its body differs from it. */
    private String loaded;

    /**
     * Does what the page's script does for the editor: it starts once loaded, runs each command the editor sends,
     * answers the editor's questions (the note's ENML is what was typed) and asks for the next command.
     */
    private NoteEditorBridge answerAsThePage(NewNoteActivity activity) {
        WebView view = activity.findViewById(R.id.note_content) == null ? null
                : ((RichTextComposerCe) activity.findViewById(R.id.note_content)).webView;
        if (page == null) {
            page = view == null ? null : (NoteEditorBridge) shadowOf(view).getJavascriptInterface("noteEditor");
            if (page != null) {
                ran = null;
                loaded = typed;
                page.onWebViewLoaded();
            }
            return page;
        }
        String script = shadowOf(view).getLastEvaluatedJavascript();
        if (script == null || script.equals(ran)) {
            return page;
        }
        ran = script;
        Matcher call = Pattern.compile("noteEditor\\.(sendData|sendState|commandExecuted|commandEnabled)\\((\\d+)").matcher(script);
        if (call.find()) {
            int id = Integer.parseInt(call.group(2));
            switch (call.group(1)) {
                case "sendData": page.sendData(id, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" + typed + "</en-note>"); break;
                case "sendState": page.sendState(id, !typed.equals(loaded)); break;
                case "commandEnabled": page.commandEnabled(id, true); break;
                default: page.commandExecuted(id);
            }
        }
        page.onReady();
        return page;
    }

    /**
     * Types the note's content in the editor page and saves it; returns once it is saved so: its row (by its title),
     * its ENML, and its one resource, the file's.
     */
    private void typeAndSave(CeNoteFragment editor, String title, String content, String hash) throws Exception {
        typed = content;
        page.handleJavascriptEvent("contentChanged", "{\"module\":\"rte\",\"isEmpty\":false,\"version\":\"1\"}");
        // the toolbar's navigation button, a check mark while editing
        shadowOf(editor.getActivity()).clickMenuItem(android.R.id.home);
        String[] saved = new String[3]; // the note's guid, its ENML and its resources' hashes
        SignedIn.runUntil(() -> {
            answerAsThePage((NewNoteActivity) editor.getActivity());
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery("SELECT n.guid, r.hash FROM notes n"
                    + " JOIN resources r ON r.note_guid = n.guid WHERE n.title = ?", new String[]{title})) {
                saved[2] = "";
                while (c.moveToNext()) {
                    saved[0] = c.getString(0);
                    saved[2] += String.format("%032x", new BigInteger(1, c.getBlob(1)));
                }
                saved[1] = saved[0] == null ? "" : enml(saved[0]);
            } catch (IOException e) {
                saved[1] = "";
            }
            return saved[1].contains(content);
        });
        assertTrue(saved[1], saved[1].contains(content));
        assertEquals(hash, saved[2]);
    }

    private static long notebookListeners() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction("com.obnevio.action.NOTEBOOK_UPDATED")).count();
    }
}
