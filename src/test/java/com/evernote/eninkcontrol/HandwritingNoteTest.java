package com.evernote.eninkcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import app.ui.NoteLauncher;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** A handwriting note, begun from the app's new-note menu: what is written is saved as a resource of the note. */
@RunWith(AppTestRunner.class)
public class HandwritingNoteTest {

    /** The note's resource: its type, and whether it carries a handwriting page's signature. */
    private static String inkResource(Account account, String noteGuid) {
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT mime, ink_signature IS NOT NULL FROM resources WHERE note_guid = ?", new String[]{noteGuid})) {
            return c.moveToFirst() ? c.getString(0) + (c.getInt(1) == 1 ? " with ink signature" : "") : null;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void handwritingIsSavedAsAResourceOfTheNote() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        account.getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published, note_count, nb_order, deleted, size, downloaded)"
                        + " VALUES (?, ?, 1, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"nb-ink", "Ink notebook"});
        account.info().setDefaultNotebookGuid("nb-ink");

        Intent intent = NoteLauncher.INSTANCE.buildNewNoteIntent(RuntimeEnvironment.getApplication(), new Intent(),
                NoteType.HANDWRITING, false, null, null);
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        NewNoteFragment<?> note = (NewNoteFragment<?>) activity.getMainFragment();
        // The note opens straight in the ink editor.
        SignedIn.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("INK_CONTROL_FRAGMENT") != null
                && activity.getSupportFragmentManager().findFragmentByTag("INK_CONTROL_FRAGMENT").getView() != null);
        ENInkControlFragment ink = (ENInkControlFragment) activity.getSupportFragmentManager().findFragmentByTag("INK_CONTROL_FRAGMENT");
        View control = ink.getView();

        View render = control.findViewById(R.id.renderview_id);
        long down = SystemClock.uptimeMillis();
        render.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, 40, 0));
        for (int i = 1; i <= 10; i++) {
            render.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 40 + i * 10, 40 + i * 5, 0));
        }
        render.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, 140, 90, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The ink toolbar's done control saves the handwriting into the note.
        note.composer.getToolbarController().actionHandler.onViewClicked(render);
        EvernoteEditText[] text = new EvernoteEditText[1];
        ViewGroup composer = activity.findViewById(R.id.note_content);
        SignedIn.runUntil(() -> {
            for (int i = 0; i < composer.getChildCount(); i++) {
                if (composer.getChildAt(i) instanceof EvernoteEditText) {
                    text[0] = (EvernoteEditText) composer.getChildAt(i);
                }
            }
            return text[0] != null;
        });
        // Ctrl+S in the note's text (after the handwriting) saves the note.
        assertNotNull(text[0]);
        text[0].dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S, 0, KeyEvent.META_CTRL_ON));
        String guid = note.draft.getMetaInfo().getGuid();
        SignedIn.runUntil(() -> inkResource(account, guid) != null);
        assertEquals("image/png with ink signature", inkResource(account, guid));
    }
}
