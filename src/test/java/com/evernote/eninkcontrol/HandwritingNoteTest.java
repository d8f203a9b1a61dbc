/*
 * Drives a new handwriting note from launch to saved resource. It signs in, marks external storage
 * as mounted and gives the account a default notebook row. It then opens the new-note activity
 * with a handwriting intent, waits for the ink fragment and feeds a synthetic stroke into its
 * render view. After checking the toolbar's ink tools, it presses back twice and polls the account
 * database until the note's resource appears. Each step waits on state made by the step before it:
 * undo can only turn on once the stroke exists, and the second back can only finish the activity
 * once the ink editor is closed.
 */
package com.evernote.eninkcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.skittles.NoteType;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import androidx.appcompat.widget.Toolbar;

import app.ui.NoteLauncher;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** A handwriting note, begun from the app's new-note menu: what is written is saved as a resource of the note. */
@RunWith(AppTestRunner.class)
public class HandwritingNoteTest {

    /** The note's resource: its type, and whether it carries a handwriting page's signature. */
    private static String inkResource(Account account, String noteGuid) {
        // Only the first matching row is read. A note with no resource gives null, which the
        // polling wait near the end of the test treats as not yet saved.
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT mime, ink_signature IS NOT NULL FROM resources WHERE note_guid = ?", new String[]{noteGuid})) {
            // The second column is SQL's boolean result, 1 or 0, so a png with a signature yields
            // "image/png with ink signature" and one without yields just "image/png".
            return c.moveToFirst() ? c.getString(0) + (c.getInt(1) == 1 ? " with ink signature" : "") : null;
        } catch (IOException e) {
            // Rethrows the checked exception unchecked so that the test fails and callers need not
            // declare it.
            throw new AssertionError(e);
        }
    }

    @Test
    public void handwritingIsSavedAsAResourceOfTheNote() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reports 100000 blocks, of which 50000 are free and 50000 available, for the mounted
        // external directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // The notebook is inserted straight into the table and made the default so that the new
        // note has a notebook to land in. Only guid and name are bound; the other columns are
        // fixed literals.
        account.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published, note_count, nb_order, deleted, size, downloaded)"
                        + " VALUES (?, ?, 1, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"nb-ink", "Ink notebook"});
        account.info().setDefaultNotebookGuid("nb-ink");

        // NoteType.HANDWRITING is what the wait below relies on to find the ink editor already
        // open.
        Intent intent = NoteLauncher.INSTANCE.buildNewNoteIntent(RuntimeEnvironment.getApplication(), new Intent(),
                NoteType.HANDWRITING, false, null, null);
        ActivityController<NewNoteActivity> controller = Robolectric.buildActivity(NewNoteActivity.class, intent).setup();
        NewNoteActivity activity = controller.get();
        NewNoteFragment<?> note = (NewNoteFragment<?>) activity.getMainFragment();
        // The note opens straight in the ink editor.
        SignedIn.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("INK_CONTROL_FRAGMENT") != null
                && activity.getSupportFragmentManager().findFragmentByTag("INK_CONTROL_FRAGMENT").getView() != null);
        // The same tag the wait polled for, so this fragment's view is known to exist.
        ENInkControlFragment ink = (ENInkControlFragment) activity.getSupportFragmentManager().findFragmentByTag("INK_CONTROL_FRAGMENT");
        View control = ink.getView();

        View render = control.findViewById(R.id.renderview_id);
        long down = SystemClock.uptimeMillis();
        // One stroke: down at (40,40), then ten moves 20 ms apart, each 10 px right and 5 px down,
        // reaching (140,90). The up comes at that point at 240 ms. Every event shares the down
        // time as its gesture start.
        render.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, 40, 0));
        for (int i = 1; i <= 10; i++) {
            render.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 40 + i * 10, 40 + i * 5, 0));
        }
        render.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, 140, 90, 0));
        // The control takes no back until the stroke has ended a while.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The note's toolbar holds the ink tools: the eraser takes the control to erasing, and undo is offered for the stroke.
        Menu tools = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(tools.performIdentifierAction(R.id.btn_ink_erase, 0));
        assertEquals(3, ((PageController) ink.getPageController()).getMode());
        // Undo can turn on some time after the stroke, so it is polled first. The plain assertion
        // after it states the expected end state.
        SignedIn.runUntil(() -> tools.findItem(R.id.btn_ink_undo).isEnabled());
        assertTrue(tools.findItem(R.id.btn_ink_undo).isEnabled());

        // Back closes the ink editor with the handwriting in the note; back again leaves the note, which is saved.
        String guid = note.draft.getMetaInfo().getGuid();
        pressBack(activity);
        // The first back removes the ink fragment. Waiting for it to be gone means the composer's
        // state is settled before it is checked.
        SignedIn.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("INK_CONTROL_FRAGMENT") == null);
        assertFalse(note.composer.isInkEditorOpen());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
        // After pause, stop and destroy the resource is polled rather than read at once, so a save
        // that finishes after destroy is still seen.
        controller.pause().stop().destroy();
        SignedIn.runUntil(() -> inkResource(account, guid) != null);
        assertEquals("image/png with ink signature", inkResource(account, guid));
    }

    /**
     * Sends a full back press, down then up, then drains the main looper so that whatever the
     * press queued has run before the caller checks.
     */
    private static void pressBack(NewNoteActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
