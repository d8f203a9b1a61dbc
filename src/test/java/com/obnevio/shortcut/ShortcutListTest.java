/*
 * Checks two ways a shortcut is made and what the shortcuts list then shows. A notebook is added
 * from its note list's options menu and then listed and opened from the list. A note is added from
 * the home screen's selection bar, after which that bar offers removal, and removal clears it from
 * the list. The UI actions only start the work that writes the shortcut, so shortcutRows polls the
 * account's content provider to tell when it has finished. Each shortcuts list screen is built
 * only afterwards, so it loads the rows as they then stand.
 */
package com.obnevio.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.notelist.NoteListTest;
import com.evernote.ui.notelist.NoteOperationsTest;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.Global2;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.oldEverTask.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/** The shortcuts list shows what the user added to shortcuts, and opens it. */
@RunWith(AppTestRunner.class)
public class ShortcutListTest {

    /**
     * Counts the rows of the provider's shortcuts table; try-with-resources closes each cursor,
     * which matters because runUntil calls this again and again.
     */
    static int shortcutRows(Account account) {
        try (Cursor cursor = account.provider().query(ProviderUris.ShortcutUris.shortcutsUri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void notebookAddedToShortcutsIsListedAndOpens() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // The timestamp keeps the name distinct from earlier runs' notebooks, which the lookup by
        // name at the end relies on.
        String name = "Shortcut book " + System.currentTimeMillis();
        String guid = NoteListTest.notebook(account, name);

        // The notebook's note list, and its "add to shortcuts" menu item.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class)
                .putExtra("NAME", name).putExtra("KEY", guid).putExtra("FILTER_BY", 2);
        // NAME and KEY tell the note list which notebook to show; the same two extras come back in
        // the intent the shortcut row starts.
        DrawerNoteListActivity notes = Robolectric.buildActivity(DrawerNoteListActivity.class, open).setup().get();
        // The note list is found under the tag its activity gives the main fragment, and the menu
        // item is fed to it directly instead of through a shown menu.
        NoteListFragment fragment = (NoteListFragment) notes.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.shortcuts));
        // Wait until the add has written a shortcut row before the list screen is built.
        SignedIn.runUntil(() -> shortcutRows(account) > 0);

        // Built only after the row exists, so the list has it on setup.
        ShortcutListActivity shortcuts = Robolectric.buildActivity(ShortcutListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShortcutListActivity.class)).setup().get();
        RecyclerView list = shortcuts.findViewById(R.id.shortcut_list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        // The row is created and bound through the adapter by hand, so the check does not depend
        // on the list having laid out its children.
        ShortcutViewHolder row = (ShortcutViewHolder) adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals(name, row.getTitleView().getText().toString());

        // A tap opens the notebook's note list (under the guid the service gave it once it synced).
        row.itemView.performClick();
        // The tap only records the intent it would start, which is read back here.
        Intent started = shadowOf(shortcuts).getNextStartedActivity();
        assertEquals(DrawerNoteListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(name, started.getStringExtra("NAME"));
        // The guid is read from the provider by name rather than taken from the one made above;
        // moveToFirst takes the first match, which the timestamped name makes this notebook.
        try (Cursor notebook = account.provider().query(ProviderUris.NotebookUris.notebooksUri, new String[]{"guid"},
                "name=?", new String[]{name}, null)) {
            notebook.moveToFirst();
            assertEquals(notebook.getString(0), started.getStringExtra("KEY"));
        }
    }

    @Test
    public void noteAddedFromHomesBarIsOfferedForRemovalAndRemoved() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String title = "Pinned " + System.currentTimeMillis();
        NoteListTest.note(account, NoteListTest.notebook(account, "Pin book"), title, System.currentTimeMillis());
        NoteOperationsTest.sentGuid(account, title);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen loads its notes asynchronously; wait until exactly this note is among
        // those shown.
        SignedIn.runUntil(() -> NoteListTest.shownOf(home, List.of(title)).size() == 1);

        // A long press picks the note; the bar's More adds it to shortcuts, and the bar closes when that is done.
        NoteOperationsTest.rowOf(home, title).performLongClick();
        home.findViewById(R.id.note_more).performClick();
        home.findViewById(R.id.note_quick).performClick();
        // The quick-action view leaving the hierarchy marks the bar closed, and only then is the
        // provider row counted.
        SignedIn.runUntil(() -> home.findViewById(R.id.note_quick) == null);
        assertEquals(1, shortcutRows(account));

        // Picked again, the bar offers to remove it, not to add it; remove takes it out of shortcuts.
        NoteOperationsTest.rowOf(home, title).performLongClick();
        home.findViewById(R.id.note_more).performClick();
        // On the second pick the same More menu shows the remove item and hides the add item,
        // since the note is now a shortcut.
        assertTrue(home.findViewById(R.id.note_remove_from_shortcuts).isShown());
        assertFalse(home.findViewById(R.id.note_quick).isShown());
        home.findViewById(R.id.note_remove_from_shortcuts).performClick();
        // As after the add, the closing bar marks the removal done before the count is checked.
        SignedIn.runUntil(() -> home.findViewById(R.id.note_quick) == null);
        assertEquals(0, shortcutRows(account));
        // A freshly built list screen confirms the list itself no longer shows the note, not only
        // the provider.
        ShortcutListActivity shortcuts = Robolectric.buildActivity(ShortcutListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShortcutListActivity.class)).setup().get();
        assertEquals(0, ((RecyclerView) shortcuts.findViewById(R.id.shortcut_list)).getAdapter().getItemCount());
    }
}
