/*
 * Runs image markup across three screens, with native graphics so that bitmaps hold real pixels. A
 * background service creates a note from a 400 x 300 white png, and the gallery opens it and
 * invokes its markup action. The markup activity is built from the intent the gallery recorded, a
 * stroke is drawn and saved, and the result is handed back to the gallery by hand. Each hand-off
 * is awaited with runUntil polls that advance the main looper, because rows, menu items and
 * screens appear only after posted work runs. The added image is then decoded from the account's
 * store and its non-white pixels are counted.
 */
package com.evernote.markup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.ui.gallery.GalleryActivity;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.ui.notelist.NoteOperationsTest;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A note's image opened in the note's gallery, its markup action chosen: a pen stroke drawn on the markup screen and
 * saved, then added to the note, gives the note a second image resource, the annotated image.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMarkupTest {

    /**
     * Set by the test and read by resourcesOf, so it is a field rather than a local.
     */
    private Account account;

    /** The guids of the resources of the note of that title, in the order they were added. */
    private List<String> resourcesOf(String title) {
        List<String> guids = new ArrayList<>();
        // Joining on the title finds the note without its guid. Ordering by rowid gives insertion
        // order, so index 1 is the second resource added. No matching note gives an empty list.
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT r.guid FROM notes n JOIN resources r ON r.note_guid = n.guid WHERE n.title = ? ORDER BY r.rowid",
                new String[]{title})) {
            while (c.moveToNext()) {
                guids.add(c.getString(0));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return guids;
    }

    private static void idle() {
        // Moves the main looper's clock ahead 10 ms and runs what falls due. Each poll calls it so
        // that the app makes progress between checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void annotatedImageIsAddedToTheNote() throws Exception {
        SignedIn.signedIn();
        account = Global2.accountManager().getAccount();
        // 60L * 1024 * 1024 is 62914560 bytes, worked out in long arithmetic.
        account.info().setUploadLimit(60L * 1024 * 1024, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        account.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published, note_count, nb_order, deleted, size, downloaded)"
                        + " VALUES (?, ?, 1, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"nb-default", "Tester's notebook"});
        account.info().setDefaultNotebookGuid("nb-default");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // All white, so any non-white pixel found at the end must come from the markup.
        Bitmap white = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A random title makes resourcesOf match only this run's note.
        String title = "Photo " + UUID.randomUUID();
        Intent create = new Intent("com.obnevio.action.CREATE_NEW_NOTE.bg.V2");
        create.putExtra(Intent.EXTRA_TITLE, title);
        create.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        // The create command runs in the service, and the poll waits until the note's one
        // resource, the photo, is in the database.
        Robolectric.buildService(ENOperationService.class, create).create().startCommand(0, 1);
        SignedIn.runUntil(() -> {
            idle();
            return resourcesOf(title).size() == 1;
        });
        // The gallery opens the note by the guid that the service gave it.
        String noteGuid = NoteOperationsTest.sentGuid(account, title);

        // The note screen opens its images in the gallery (CeNoteFragment.startSlideshow).
        Intent slideshow = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("GUID", noteGuid).putExtra("EXTRA_IMAGE_POSITION", 0).putExtra("EXTRA_NOTE_NOT_EDITABLE", false);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, slideshow).setup().get();
        Menu menu = ((Toolbar) gallery.findViewById(R.id.toolbar)).getMenu();
        SignedIn.runUntil(() -> {
            idle();
            return menu.findItem(R.id.daltetro) != null && menu.findItem(R.id.daltetro).isVisible();
        });
        assertTrue(menu.findItem(R.id.daltetro).isVisible());
        // the host still lists the activity that the sign-in started (the home screen, no data): dropped, the wait below is for the markup screen
        while (shadowOf(gallery).getNextStartedActivityForResult() != null) {
        }
        // With the queue drained, the next activity started for result is the one this action
        // launches.
        assertTrue(menu.performIdentifierAction(R.id.daltetro, 0));
        SignedIn.runUntil(() -> {
            idle();
            return shadowOf(gallery).peekNextStartedActivityForResult() != null;
        });
        // peek leaves the entry queued. Robolectric does not start activities itself, so the
        // markup screen is built directly from this intent.
        Intent markupIntent = shadowOf(gallery).peekNextStartedActivityForResult().intent;

        ImageMarkupActivity markup = Robolectric.buildActivity(ImageMarkupActivity.class, markupIntent).setup().get();
        View loading = markup.findViewById(R.id.loading);
        SignedIn.runUntil(() -> {
            idle();
            // The loading view being gone is the signal that the image is ready to draw on.
            return loading.getVisibility() == View.GONE;
        });
        View canvas = markup.findViewById(R.id.daltetro_view);
        long down = SystemClock.uptimeMillis();
        // Stroke from (100,100) to (300,200) in ten moves 20 ms apart, with the up at 240 ms.
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 100 + i * 20, 100 + i * 10, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, 300, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The save button lives in the action bar's custom view. Waiting for the screen to finish
        // means its result code and intent are set before they are read.
        markup.getActionBar().getCustomView().findViewById(R.id.save).performClick();
        SignedIn.runUntil(() -> {
            idle();
            return markup.isFinishing();
        });

        // Back in the gallery, the markup is added to the note beside the original.
        shadowOf(gallery).receiveResult(markupIntent, shadowOf(markup).getResultCode(), shadowOf(markup).getResultIntent());
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button of the latest dialog is clicked, the note should gain a second
        // resource.
        SignedIn.runUntil(() -> {
            idle();
            return resourcesOf(title).size() == 2;
        });
        List<String> added = resourcesOf(title);
        assertEquals(2, added.size());
        // a sync that deletes another note leaves the gallery open, with no "not found" error
        Dialog shown = ShadowDialog.getLatestDialog();
        // The deleted guid is not this note's.
        gallery.sendBroadcast(new Intent("com.obnevio.action.NOTE_DELETED").putExtra("old_guid", "another-note"));
        idle();
        // Identity with the earlier dialog means no new dialog was shown.
        assertSame(shown, ShadowDialog.getLatestDialog());
        // added.get(1) is the second resource by rowid, the annotated image, and it must keep the
        // original's 400 x 300 size.
        Bitmap annotated = BitmapFactory.decodeFile(account.getLocalStore().findResourceFile(added.get(1), false, false));
        assertEquals(400, annotated.getWidth());
        assertEquals(300, annotated.getHeight());
        // Scans all 120000 pixels and requires more than 1000 non-white ones; the failure message
        // includes the count.
        int ink = 0;
        for (int x = 0; x < annotated.getWidth(); x++) {
            for (int y = 0; y < annotated.getHeight(); y++) {
                if (annotated.getPixel(x, y) != Color.WHITE) {
                    ink++;
                }
            }
        }
        assertTrue("ink pixels: " + ink, ink > 1000);
    }
}
