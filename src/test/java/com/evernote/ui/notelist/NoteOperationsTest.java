package com.evernote.ui.notelist;

import static com.evernote.ui.notelist.NoteListTest.note;
import static com.evernote.ui.notelist.NoteListTest.notebook;
import static com.evernote.ui.notelist.NoteListTest.shownOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Operations on the notes of the list: a note deleted there goes to the trash. */
@RunWith(AppTestRunner.class)
public class NoteOperationsTest {

    @Test
    public void deletedNoteLeavesTheListForTheTrash() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String book = notebook(account, "Ops book");
        long now = System.currentTimeMillis();
        String keep = "Keep " + now;
        String drop = "Drop " + now;
        List<String> titles = List.of(keep, drop);
        note(account, book, keep, now - 20000);
        note(account, book, drop, now - 10000);

        DrawerNoteListActivity list = Robolectric.buildActivity(DrawerNoteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class)).setup().get();
        SignedIn.runUntil(() -> shownOf(list, titles).size() == 2);
        assertEquals(2, shownOf(list, titles).size());

        // A long press on the note selects it; the selection's delete asks first.
        View row = rowOf(list, drop);
        row.performLongClick();
        ActionMode mode = ReflectionHelpers.getField(list, "mActionMode");
        assertNotNull(mode);
        mode.getMenu().performIdentifierAction(R.id.delete_notes, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SignedIn.runUntil(() -> List.of(keep).equals(shownOf(list, titles)));
        assertEquals(List.of(keep), shownOf(list, titles));
        // By title: a sync that has sent the note up meanwhile gave it the service's guid.
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("select deleted, is_active from notes where title=?", new String[]{drop})) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getLong(0) > 0);
            assertEquals(0, c.getInt(1));
        }

        // The trash lists it.
        DrawerNoteListActivity trash = Robolectric.buildActivity(DrawerNoteListActivity.class,
                account.notebookHelper().getTrashIntent(false)).setup().get();
        SignedIn.runUntil(() -> shownOf(trash, titles).size() == 1);
        assertEquals(List.of(drop), shownOf(trash, titles));
    }

    /** The list's row (as the list lays it out) of the note with the given title. */
    private static View rowOf(DrawerNoteListActivity list, String title) {
        ListView listView = list.findViewById(R.id.note_list_listview);
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView shown = listView.getChildAt(i).findViewById(R.id.title);
            if (shown != null && title.contentEquals(shown.getText())) {
                return listView.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + title);
    }
}
