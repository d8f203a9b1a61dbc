/*
 * Drives the widget's new-voice-note screen for a signed-in account with a default notebook,
 * storage room and a bound recording service. It polls the main looper until the recorder reaches
 * state 2, taps the finish control after three seconds of looper time, then polls until an audio
 * resource joined to a note is stored. Robolectric runs no editor script, so each polling round
 * calls answerAsThePage, which reports the page loaded once and then replies as the page would.
 */
package com.evernote.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.jsexec.NoteEditorBridge;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.WidgetNewNoteActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** A new voice note from the widget records at once; finishing the recording saves the note with it as its audio. */
@RunWith(AppTestRunner.class)
@Config(shadows = VoiceNoteTest.Microphone.class)
public class VoiceNoteFromWidgetTest {

    @Test
    public void newVoiceNoteRecordsAndIsSavedWithTheRecording() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // 60 × 1024 × 1024 = 62,914,560 bytes, far above the recording's size.
        account.info().setUploadLimit(60L * 1024 * 1024, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100,000 blocks in all, 50,000 free and available, so any free-space check on external
        // storage finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // Gives the new note a notebook to go in; the guid matches the default set below.
        account.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published, note_count, nb_order, deleted, size, downloaded)"
                        + " VALUES (?, ?, 1, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"nb-default", "Tester's notebook"});
        account.info().setDefaultNotebookGuid("nb-default");
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        // The app's bindService then reaches this very service object, whose recorder state the
        // test reads.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RecordingService.class), service.onBind(null));

        // The widget's voice button, as its rerouting screen hands it on: the new note records at once.
        WidgetNewNoteActivity activity = Robolectric.buildActivity(WidgetNewNoteActivity.class,
                new Intent("com.evernote.widget.action.NEW_VOICE_NOTE")).setup().get();
        NewNoteFragment<?> note = (NewNoteFragment<?>) activity.getMainFragment();
        // Each round advances the looper 10 ms and answers any new script before checking, since
        // recording starts only after the page has replied.
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            answerAsThePage(activity);
            return service.getRecorderState() == 2;
        });
        assertEquals(2, service.getRecorderState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        note.getView().findViewById(R.id.ivStart).performClick();

        // Finishing saves the new note with the recording as its audio resource.
        long[] length = new long[1];
        // length is a one-element array so the lambda can hand back the value it reads.
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery("SELECT r.length FROM resources r"
                    + " JOIN notes n ON r.note_guid = n.guid WHERE r.mime LIKE 'audio/%'", null)) {
                answerAsThePage(activity);
                // The assignment keeps the first row's length for the final check.
                return c.moveToFirst() && (length[0] = c.getLong(0)) > 0;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(activity.isFinishing());
        // Microphone.recorded holds the output path of the last stop, so the stored length must
        // equal that file's size.
        assertEquals(new File(VoiceNoteTest.Microphone.recorded).length(), length[0]);
    }

    /**
     * Keeps onWebViewLoaded to one call per test instance.
     */
    private boolean loaded;

    /** The editor page starts once loaded, then answers as {@link VoiceNoteTest#answerAsThePage} does. */
    private void answerAsThePage(WidgetNewNoteActivity activity) {
        WebView view = ((RichTextComposerCe) activity.findViewById(R.id.note_content)).webView;
        NoteEditorBridge page = (NoteEditorBridge) shadowOf(view).getJavascriptInterface("noteEditor");
        // In early rounds the editor may not have registered its interface yet; then only the
        // answer step runs, and it returns at once on null.
        if (page != null && !loaded) {
            loaded = true;
            page.onWebViewLoaded();
        }
        VoiceNoteTest.answerAsThePage(view);
    }
}
