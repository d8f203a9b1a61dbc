package com.evernote.note.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.jsexec.NoteEditorBridge;
import com.evernote.ui.NoteAttachmentDialog;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.skittles.NoteType;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import app.ui.NoteLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Attaching from the note editor's attachment choices: the chosen "file" asks a chooser for one, and the file it
 * gives back is saved with the note as its resource (then exported from the note menu); "take a photo", which the
 * new-note menu's camera entry takes at once, adds the camera's photo.
 */
@RunWith(AppTestRunner.class)
public class AttachFileTest {

    private NoteEditorBridge page;
    private String ran;

    private Account account;

    /** A new note in the editor, opened as the new-note menu's entry of that type opens it, once its page has started. */
    private NewNoteActivity openNewNote(NoteType type) throws Exception {
        SignedIn.signedIn();
        account = Global2.accountManager().getAccount();
        account.info().setUploadLimit(60L * 1024 * 1024, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        account.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published, note_count, nb_order, deleted, size, downloaded)"
                        + " VALUES (?, ?, 1, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"nb-default", "Tester's notebook"});
        account.info().setDefaultNotebookGuid("nb-default");
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, NoteLauncher.INSTANCE.buildNewNoteIntent(
                RuntimeEnvironment.getApplication(), new Intent(), type, false, null, null)).setup().get();
        SignedIn.runUntil(() -> answerAsThePage(activity, "") != null);
        return activity;
    }

    /** The editor's attachment choices, then the given one; returns what the editor starts for it. */
    private static ShadowActivity.IntentForResult choose(NewNoteActivity activity, NoteAttachmentDialog.AttachmentType type) {
        ((CeNoteFragment) activity.getMainFragment()).showAttachmentPicker();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((NoteAttachmentDialog) activity.getSupportFragmentManager().findFragmentByTag("NoteAttachmentDialog"))
                .getView().findViewById(R.id.attachment_type_lv);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (choices.getAdapter().getItem(i) == type) {
                choices.performItemClick(null, i, i);
            }
        }
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void aFilePickedFromTheAttachMenuIsSavedWithTheNote() throws Exception {
        NewNoteActivity activity = openNewNote(NoteType.TEXT);
        CeNoteFragment editor = (CeNoteFragment) activity.getMainFragment();
        byte[] bytes = "the plot plan, row by row\n".getBytes(StandardCharsets.UTF_8);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plot.txt");
        Files.write(file.toPath(), bytes);
        String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        String title = "Plot " + UUID.randomUUID();

        // "File": a chooser for any openable file is asked for, and gives back the file.
        ShadowActivity.IntentForResult chooser = choose(activity, NoteAttachmentDialog.AttachmentType.ATTACH_FILE);
        Intent asked = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("*/*", asked.getType());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();

        // The note, named and written, is saved with the file as its resource, and goes up to the service.
        ((EditText) editor.getView().findViewById(R.id.title)).setText(title);
        String content = "<div>Beans by the fence</div><en-media hash=\"" + hash + "\" type=\"text/plain\"/>";
        page.handleJavascriptEvent("contentChanged", "{\"module\":\"rte\",\"isEmpty\":false,\"version\":\"1\"}");
        shadowOf(activity).clickMenuItem(android.R.id.home);
        String[] saved = new String[1];
        SignedIn.runUntil(() -> {
            answerAsThePage(activity, content);
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery("SELECT r.hash, r.length FROM notes n"
                    + " JOIN resources r ON r.note_guid = n.guid WHERE n.title = ? AND n.dirty = 0", new String[]{title})) {
                saved[0] = c.moveToFirst() ? String.format("%032x", new BigInteger(1, c.getBlob(0))) + " " + c.getLong(1) : null;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return saved[0] != null;
        });
        assertEquals(hash + " " + bytes.length, saved[0]);

        // The menu's "export attachments", the file chosen in its list: it is copied to the downloads folder.
        shadowOf(activity).clickMenuItem(R.id.export_res);
        SignedIn.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView() != null);
        AlertDialog export = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        export.getListView().performItemClick(export.getListView().getAdapter().getView(0, null, export.getListView()), 0, 0);
        export.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "plot.txt");
        SignedIn.runUntil(() -> exported.length() == bytes.length);
        assertEquals(new String(bytes, StandardCharsets.UTF_8), new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8));

        // Exported again, with the earlier copy changed since: the earlier copy stays, the new one takes a free name.
        Files.write(exported.toPath(), "my notes on the plot\n".getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).clickMenuItem(R.id.export_res);
        SignedIn.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != export
                && ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView() != null);
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        again.getListView().performItemClick(again.getListView().getAdapter().getView(0, null, again.getListView()), 0, 0);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File second = new File(exported.getParentFile(), "plot (1).txt");
        SignedIn.runUntil(() -> second.length() == bytes.length);
        assertEquals("my notes on the plot\n", new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsAddedToTheNote() throws Exception {
        // The new-note menu's camera entry takes the attachment choice "take a photo" at once.
        NewNoteActivity activity = openNewNote(NoteType.CAMERA);
        CeNoteFragment editor = (CeNoteFragment) activity.getMainFragment();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        SignedIn.runUntil(() -> answerAsThePage(activity, "") != null
                && (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult camera = started[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The camera writes the photo where it is asked to, and answers with no data.
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo.toByteArray());
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        SignedIn.runUntil(() -> answerAsThePage(activity, "") != null && editor.getAttachments().size() == 1);
        assertEquals("image/jpeg", editor.getAttachments().get(0).mime);
        assertEquals(photo.size(), editor.getAttachments().get(0).length);
    }

    /**
     * Does what the editor page's script (which Robolectric doesn't run) does: it starts once loaded, runs each command
     * the editor sends, and answers the editor's questions (the note's ENML is the given content).
     */
    private NoteEditorBridge answerAsThePage(NewNoteActivity activity, String content) {
        RichTextComposerCe composer = activity.findViewById(R.id.note_content);
        WebView view = composer == null ? null : composer.webView;
        if (page == null) {
            page = view == null ? null : (NoteEditorBridge) shadowOf(view).getJavascriptInterface("noteEditor");
            if (page != null) {
                page.onWebViewLoaded();
            }
            return page;
        }
        String script = shadowOf(view).getLastEvaluatedJavascript();
        if (script != null && !script.equals(ran)) {
            ran = script;
            Matcher call = Pattern.compile("noteEditor\\.(sendData|sendState|commandExecuted|commandEnabled)\\((\\d+)").matcher(script);
            if (call.find()) {
                int id = Integer.parseInt(call.group(2));
                switch (call.group(1)) {
                    case "sendData": page.sendData(id, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM"
                            + " \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" + content + "</en-note>"); break;
                    case "sendState": page.sendState(id, true); break;
                    case "commandEnabled": page.commandEnabled(id, true); break;
                    default: page.commandExecuted(id);
                }
            }
            page.onReady();
        }
        return page;
    }
}
