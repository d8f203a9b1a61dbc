/*
 * Inserts a notebook, and a note with reminder dates, straight into the account's provider, then
 * opens the reminder list activity. The test finds the note's row through a helper that binds each
 * adapter position to a newly created holder. It then clicks the row's checkbox twice, checking
 * that the note's task_complete_date becomes non-zero and then returns to 0. The second click must
 * also leave the title without strike-through.
 */
package com.evernote.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;
import com.obnevio.reminder.ReminderListActivity;
import com.obnevio.reminder.ReminderViewHolder;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The reminders list, as the home page's reminder entrance opens it. */
@RunWith(AppTestRunner.class)
public class ReminderListTest {

    @Test
    public void noteWithReminderIsListedAndMarkedDone() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // The random guid and nanoTime name keep this notebook apart from any other; it is written
        // only locally through providerWriter, with usn 0.
        String notebookGuid = UUID.randomUUID().toString();
        ContentValues notebook = new ContentValues();
        notebook.put("guid", notebookGuid);
        notebook.put("name", "Reminder book " + System.nanoTime());
        notebook.put("usn", 0);
        notebook.put("dirty", true);
        notebook.put("offline", false);
        notebook.put("published", false);
        account.providerWriter().insert(ProviderUris.NotebookUris.notebooksUri, notebook);
        String title = "Pay rent " + System.nanoTime();
        String guid = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        ContentValues note = new ContentValues();
        note.put("guid", guid);
        note.put("title", title);
        note.put("created", now);
        note.put("updated", now);
        note.put("notebook_guid", notebookGuid);
        note.put("usn", 0);
        note.put("deleted", 0);
        note.put("is_active", true);
        note.put("dirty", true);
        note.put("cached", true);
        note.put("content_length", title.length());
        note.put("content_hash", new byte[16]);
        // The reminder date is now, and the due date is one hour later (3,600,000 ms).
        note.put("task_date", now);
        note.put("task_due_date", now + 3_600_000L);
        account.providerWriter().insert(ProviderUris.NoteUris.notesUri, note);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReminderListActivity.class)
                .putExtra("IS_LINKED", false);
        ReminderListActivity activity = Robolectric.buildActivity(ReminderListActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.reminder_list);
        // The list fills asynchronously, so runUntil keeps calling row() until a bound holder
        // shows the title.
        SignedIn.runUntil(() -> row(list, title) != null);
        // row() creates and binds a new holder on each call, so this holder is separate from the
        // one found during the wait.
        ReminderViewHolder row = row(list, title);

        // The first click must set task_complete_date to a non-zero time in the notes table.
        row.getCheckBox().performClick();
        SignedIn.runUntil(() -> completed(account, guid) != 0);
        assertTrue(completed(account, guid) > 0);
        // The second click is checked on the view at once, while the database change is awaited
        // below.
        row.getCheckBox().performClick();
        assertEquals(0, row.getTitleView().getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        SignedIn.runUntil(() -> completed(account, guid) == 0);
        assertEquals(0, completed(account, guid));
    }

    /**
     * Binds every adapter position to a new holder, so rows that are not attached to the
     * RecyclerView can still be checked. It returns the first ReminderViewHolder whose title text
     * equals title, and null when the adapter is null or no row matches.
     */
    private static ReminderViewHolder row(RecyclerView list, String title) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (holder instanceof ReminderViewHolder && title.equals(((ReminderViewHolder) holder).getTitleView().getText().toString())) {
                return (ReminderViewHolder) holder;
            }
        }
        return null;
    }

    /**
     * Reads task_complete_date for the note with that guid, returning 0 when no row exists.
     */
    private static long completed(Account account, String guid) {
        try (Cursor cursor = account.provider().query(ProviderUris.NoteUris.notesUri, new String[]{"task_complete_date"},
                "guid=?", new String[]{guid}, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }
}
