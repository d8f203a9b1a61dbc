package com.evernote.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import loopback.LoopbackService;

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

    /**
     * The device's recorder: what it heard (a second of AMR frames, each take its own) is in its output file when it
     * stops; the MD5 hashes of its takes are kept in order.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static String recorded;
        static final List<String> takes = new ArrayList<>();

        @Implementation
        @Override
        protected void stop() {
            recorded = getOutputPath();
            ByteArrayOutputStream heard = new ByteArrayOutputStream();
            heard.writeBytes("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            for (int frame = 0; frame < 50; frame++) {
                heard.write(0x3C);
                heard.write(takes.size());
                heard.writeBytes(new byte[30]);
            }
            try (FileOutputStream out = new FileOutputStream(recorded)) {
                out.write(heard.toByteArray());
                takes.add(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(heard.toByteArray()))));
            } catch (IOException | NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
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
        pageLoaded(activity);
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return service.getRecorderState() == 2;
        });
        assertEquals(2, service.getRecorderState());
    }

    @Test
    public void recordingBecomesTheNotesAudioAttachmentAndPlays() throws Exception {
        RecordingService service = signedInWithRecorder();
        Microphone.takes.clear();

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
        NewNoteFragment<?> note = recordInto(guid[0], service);
        assertEquals(6 + 50 * 32, new File(Microphone.recorded).length());
        assertEquals(6 + 50 * 32, note.getAttachmentsSize());

        // A second recording in the same note: the note keeps both, each counted once, and both go up on sync.
        NewNoteFragment<?> again = recordInto(guid[0], service);
        assertEquals(2 * (6 + 50 * 32), again.getAttachmentsSize());
        NoteOperationsTest.sent(account, title);
        LoopbackService loopback = SignedIn.startService();
        SignedIn.runUntil(() -> loopback.findNotes(title).get(0).getResources() != null
                && loopback.findNotes(title).get(0).getResources().size() == 2);
        assertEquals(2, loopback.findNotes(title).get(0).getResources().size());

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

    /** The notification's play/pause, tapped while the track is still being opened, leaves the track to play. */
    @Test
    public void playPauseWhileTheTrackOpensLeavesItPlaying() throws Exception {
        CountDownLatch opening = new CountDownLatch(1), opened = new CountDownLatch(1);
        // A player called in a state it can't take goes to its error state, as on a device.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opening.countDown();
            try {
                opened.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        AudioPlayerService player = Robolectric.buildService(AudioPlayerService.class).create().get();
        player.play(Uri.parse("file:///voice.amr"), "Voice", false);
        opening.await();
        player.onStartCommand(new Intent("com.evernote.audio.TOGGLE_PLAY"), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        opened.countDown();
        SignedIn.runUntil(() -> player.player != null && player.player.isPlaying());
        assertTrue(player.player.isPlaying());
    }

    /** Opens the note in the editor as the note list opens it, and records through the attach button's "record audio". */
    private NewNoteFragment<?> recordInto(String guid, RecordingService service) throws Exception {
        Intent view = account.getNotesHelper().getViewNoteIntent(guid, true);
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, view).setup().get();
        NewNoteFragment<?> note = (NewNoteFragment<?>) activity.getMainFragment();
        WebView page = pageLoaded(activity);
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            answerAsThePage(page);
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
            answerAsThePage(page);
            return service.getRecorderState() == 2;
        });
        assertEquals(2, service.getRecorderState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        note.getView().findViewById(R.id.ivStart).performClick();

        // Finishing stops the recorder; its file becomes the note's audio attachment, the note is saved with it and closes.
        int saved = savedResources(guid);
        SignedIn.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            answerAsThePage(page);
            return activity.isFinishing() && savedResources(guid) == saved + 1;
        });
        assertTrue(activity.isFinishing());
        assertEquals(4, service.getRecorderState());
        assertEquals(saved + 1, savedResources(guid));
        return note;
    }

    private int savedResources(String guid) {
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT count(*) FROM resources WHERE note_guid = ?", new String[]{guid})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The editor page starts: Robolectric runs no script, so the editor is told, as the page would, that it is loaded. */
    public static WebView pageLoaded(Activity activity) throws InterruptedException {
        WebView page = ((RichTextComposerCe) activity.findViewById(R.id.note_content)).webView;
        SignedIn.runUntil(() -> shadowOf(page).getJavascriptInterface("noteEditor") != null);
        ((NoteEditorBridge) shadowOf(page).getJavascriptInterface("noteEditor")).onWebViewLoaded();
        return page;
    }

    private static String ran;

    /**
     * Does what the editor page's script (which Robolectric doesn't run) does: it runs the command it was last sent,
     * has changes, and sends back the note's ENML with the recordings made in it.
     */
    static void answerAsThePage(WebView view) {
        NoteEditorBridge page = (NoteEditorBridge) shadowOf(view).getJavascriptInterface("noteEditor");
        String script = shadowOf(view).getLastEvaluatedJavascript();
        if (page == null || script == null || script.equals(ran)) {
            return;
        }
        ran = script;
        Matcher call = Pattern.compile("noteEditor\\.(sendData|sendState|commandExecuted)\\((\\d+)").matcher(script);
        if (call.find()) {
            int id = Integer.parseInt(call.group(2));
            switch (call.group(1)) {
                case "sendData":
                    StringBuilder media = new StringBuilder();
                    for (String take : Microphone.takes) {
                        media.append("<en-media hash=\"").append(take).append("\" type=\"audio/amr\"/>");
                    }
                    page.sendData(id, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM"
                            + " \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" + media + "</en-note>");
                    break;
                case "sendState": page.sendState(id, true); break;
                default: page.commandExecuted(id);
            }
        }
        page.onReady();
    }
}
