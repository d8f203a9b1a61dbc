package com.evernote.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.jsexec.NoteEditorBridge;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NoteAttachmentDialog;
import com.evernote.ui.notelist.NoteOperationsTest;
import com.evernote.ui.skittles.NoteType;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import app.ui.NoteLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Recording in a note: the new-note menu's audio entry records at once; the composer's attachment choice "record
 * audio" records through the recording service, finishing hands the recorded file to the note as its audio attachment
 * and closes the note, and opening the recording plays it in the note's player.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = VoiceNoteTest.Microphone.class)
public class VoiceNoteTest {

    /** The device's recorder: what it heard (a second of silent AMR frames) is in its output file when it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static String recorded;

        @Implementation
        @Override
        protected void stop() {
            recorded = getOutputPath();
            try (FileOutputStream out = new FileOutputStream(recorded)) {
                out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
                for (int frame = 0; frame < 50; frame++) {
                    out.write(0x3C);
                    out.write(new byte[31]);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            super.stop();
        }
    }

    private Account account;

    /** A signed-in user with a default notebook and room for notes; returns the recording service the system binds. */
    private RecordingService signedInWithRecorder() throws Exception {
        SignedIn.signedIn();
        account = Global2.accountManager().getAccount();
        account.info().setUploadLimit(60L * 1024 * 1024, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        account.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published, note_count, nb_order, deleted, size, downloaded)"
                        + " VALUES (?, ?, 1, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"nb-default", "Tester's notebook"});
        account.info().setDefaultNotebookGuid("nb-default");
        // The system binds the app's recording service when asked.
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RecordingService.class), service.onBind(null));
        return service;
    }

    @Test
    public void newNoteMenusAudioEntryRecordsAtOnce() throws Exception {
        RecordingService service = signedInWithRecorder();
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, NoteLauncher.INSTANCE.buildNewNoteIntent(
                RuntimeEnvironment.getApplication(), new Intent(), NoteType.AUDIO, false, null, null)).setup().get();
        // the editor page starts (Robolectric runs no script), and the note records
        WebView page = ((RichTextComposerCe) activity.findViewById(R.id.note_content)).webView;
        SignedIn.runUntil(() -> shadowOf(page).getJavascriptInterface("noteEditor") != null);
        ((NoteEditorBridge) shadowOf(page).getJavascriptInterface("noteEditor")).onWebViewLoaded();
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return service.getRecorderState() == 2;
        });
        assertEquals(2, service.getRecorderState());
    }

    @Test
    public void recordingBecomesTheNotesAudioAttachmentAndPlays() throws Exception {
        RecordingService service = signedInWithRecorder();

        // A note of the user's, opened in the editor as the note list opens it.
        String title = "Voice " + UUID.randomUUID();
        Robolectric.buildService(ENOperationService.class, new Intent("com.obnevio.action.CREATE_NEW_NOTE.bg.V2")
                .putExtra(Intent.EXTRA_TITLE, title)).create().startCommand(0, 1);
        String[] guid = new String[1];
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery("SELECT guid FROM notes WHERE title = ?", new String[]{title})) {
                return c.moveToFirst() && (guid[0] = c.getString(0)) != null;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // The editor opens the note by the guid that the service gave it.
        guid[0] = NoteOperationsTest.sentGuid(account, title);
        Intent view = account.getNotesHelper().getViewNoteIntent(guid[0], true);
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, view).setup().get();
        NewNoteFragment<?> note = (NewNoteFragment<?>) activity.getMainFragment();
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return note.draft != null;
        });

        // The composer's attach button: the attachment choices, then "record audio".
        note.showAttachmentPicker();
        shadowOf(Looper.getMainLooper()).idle();
        NoteAttachmentDialog picker = (NoteAttachmentDialog) activity.getSupportFragmentManager().findFragmentByTag("NoteAttachmentDialog");
        ListView choices = picker.getView().findViewById(R.id.attachment_type_lv);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (choices.getAdapter().getItem(i) == NoteAttachmentDialog.AttachmentType.RECORD_AUDIO) {
                choices.performItemClick(null, i, i);
            }
        }
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return service.getRecorderState() == 2;
        });
        assertEquals(2, service.getRecorderState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        note.getView().findViewById(R.id.ivStart).performClick();

        // Finishing stops the recorder; its file becomes the note's audio attachment and the note closes.
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return activity.isFinishing();
        });
        assertTrue(activity.isFinishing());
        assertEquals(4, service.getRecorderState());
        assertEquals(6 + 50 * 32, new File(Microphone.recorded).length());
        assertEquals(6 + 50 * 32, note.getAttachmentsSize());

        // Opening the recording plays it in the note's player.
        AudioPlayerService player = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class), player.onBind(null));
        Uri recording = Uri.fromFile(new File(Microphone.recorded));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), recording),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        note.openAttachmentUri(recording, "audio/amr");
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return player.player != null && player.player.isPlaying();
        });
        assertTrue(player.player.isPlaying());
        assertEquals(View.VISIBLE, note.getView().findViewById(R.id.audio_player).getVisibility());
    }
}
