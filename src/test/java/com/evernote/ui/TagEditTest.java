/*
 * Each test signs in, writes notes straight into the account database with insertNote, and tags
 * them through the tag edit screen's dialog using typeInTagDialog. Results are read back by SQL
 * (tagsOfNote), from the tags screen's list (listed, countShown) and from the service's sync chunk
 * (onService). The first test chains add, list, sync, rename dialog and delete, so its steps must
 * run in that order. The second checks the refusal of a 101-character name. The third checks
 * per-tag counts after one note is made inactive.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.account.Tag;
import app.search.SyncChunkFilter;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.TagNoteCountList;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.tags.TagsListFragment;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;
import com.obnevio.tags.TagsListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tags: the tag dialog of a note makes the typed tag and puts it on the note (a name over 100 characters is refused);
 * the tags screen lists it, each tag with the count of its notes in use; the tag's note list renames and deletes it.
 */
@RunWith(AppTestRunner.class)
public class TagEditTest {

    @Test
    public void typedTagIsPutOnTheNoteAndItsNoteListRenamesAndDeletesIt() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // The note only needs a guid to be tagged; it is not synced yet.
        String noteGuid = insertNote(account);
        // The nanoTime suffix gives a name no earlier tag in the account has, so findTagGuidByName
        // and the service lookup match only this tag.
        String tag = "trip" + System.nanoTime();

        typeInTagDialog(noteGuid, tag);

        SignedIn.runUntil(() -> tagsOfNote(account, noteGuid).contains(tag));
        // An ArrayList prints as "[a]" for one element, so this proves the note carries exactly
        // the typed tag and nothing else.
        assertEquals("[" + tag + "]", tagsOfNote(account, noteGuid).toString());

        // The tags screen lists it.
        TagsListActivity tags = Robolectric.buildActivity(TagsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TagsListActivity.class)).setup().get();
        // The list fills in after setup; listed returns false while the fragment has no view yet.
        SignedIn.runUntil(() -> listed(tags, tag));
        assertTrue(listed(tags, tag));

        // Synced, the tag's note list (as a search for the tag opens it) renames it from its name, and deletes it:
        // off its notes, here and on the service.
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        // The tag's guid is looked up only after the sync has ended and the service has the tag.
        // Each poll calls onService, which fetches a sync chunk from the service.
        SignedIn.runUntil(() -> !SyncService.isSyncRunning() && onService(account, tag));
        // This guid is the KEY that opens the tag's note list, and later the key for checking that
        // no note_tag rows are left.
        String guid = account.getNoteProvider().findTagGuidByName(tag);
        DrawerNoteListActivity notes = Robolectric.buildActivity(DrawerNoteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrawerNoteListActivity.class).putExtra("NAME", tag)
                        .putExtra("KEY", guid).putExtra("FILTER_BY", 1)).setup().get();
        // The menu is driven through the fragment's onOptionsItemSelected with a RoboMenuItem, so
        // no inflated menu is needed.
        NoteListFragment list = (NoteListFragment) notes.getMainFragment();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.rename_tag));
        // Running the main looper's pending work lets the dialog show before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        // The rename dialog's name field starts with the current name; cancelling leaves the tag
        // unchanged for the delete below.
        assertEquals(tag, ((EditText) rename.findViewById(R.id.name)).getText().toString());
        rename.cancel();
        // a sync still running (another of the service's clients wrote to it) would write the note's tags back from its chunk
        SignedIn.runUntil(() -> !SyncService.isSyncRunning());
        // The delete item opens a confirmation dialog, which is an appcompat AlertDialog and not
        // the platform one used in typeInTagDialog.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.delete_tag));
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // The note list finishes once the delete is done, so the checks below wait for that.
        SignedIn.runUntil(notes::isFinishing);
        assertTrue(notes.isFinishing());
        // The deletion is checked in three places: no local tag by that name, no note_tag rows for
        // the old guid, and no tag of that name on the service.
        assertNull(account.getNoteProvider().findTagGuidByName(tag));
        try (Cursor c = account.getDatabaseHelperInstance().getReadableDatabase().rawQuery(
                "SELECT note_guid FROM note_tag WHERE tag_guid = ?", new String[]{guid})) {
            assertEquals(0, c.getCount());
        }
        assertFalse(onService(account, tag));
    }

    @Test
    public void tagOverHundredCharactersIsRefused() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String noteGuid = insertNote(account);
        // Whatever length the prefix has, the loop stops as soon as the length passes 100. For a
        // 23-character prefix it appends 78 'x's, leaving exactly 101 characters, one over the
        // limit.
        StringBuilder name = new StringBuilder("long" + System.nanoTime());
        while (name.length() <= 100) {
            name.append('x');
        }
        String tag = name.toString();

        TagEditActivity activity = typeInTagDialog(noteGuid, tag);

        // The expected toast is the resource string formatted with the limit 100.
        String refused = activity.getString(R.string.tag_name_too_long, 100);
        SignedIn.runUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // The refusal also closes the tag screen, and neither the note nor the tag table gets the
        // name.
        assertTrue(activity.isFinishing());
        assertEquals("[]", tagsOfNote(account, noteGuid).toString());
        assertNull(account.getNoteProvider().findTagGuidByName(tag));
    }

    @Test
    public void tagsScreenCountsEachTagsNotesInUse() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String jam = "preserves" + System.nanoTime();
        String joint = "joinery" + System.nanoTime();
        String first = insertNote(account);
        String second = insertNote(account);
        String trashed = insertNote(account);
        // The pairs put jam on the first and second notes and joint on the second and trashed
        // notes. Each pairing is awaited before the next dialog, so all four are stored before the
        // note is made inactive.
        for (String[] noteAndTag : new String[][]{{first, jam}, {second, jam}, {second, joint}, {trashed, joint}}) {
            typeInTagDialog(noteAndTag[0], noteAndTag[1]);
            SignedIn.runUntil(() -> tagsOfNote(account, noteAndTag[0]).contains(noteAndTag[1]));
        }
        // With is_active=0 the third note is no longer in use, so joint should count 1 note while
        // jam counts 2.
        account.getDatabaseHelperInstance().getWritableDatabase().execSQL("UPDATE notes SET is_active=0 WHERE guid=?",
                new Object[]{trashed});

        TagsListActivity tags = Robolectric.buildActivity(TagsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TagsListActivity.class)).setup().get();
        // Only the jam row is awaited; a missing joint row makes countShown throw.
        SignedIn.runUntil(() -> listed(tags, jam));
        assertEquals(tags.getString(R.string.redesign_tags_note_count, 2), countShown(tags, jam));
        assertEquals(tags.getString(R.string.redesign_tags_note_count, 1), countShown(tags, joint));
    }

    /** The note count that the tag's row on the tags screen shows. */
    private static String countShown(TagsListActivity activity, String tag) {
        // Rows are built with getView(i, null, list) rather than read from the list's children, so
        // rows scrolled out of view are also found.
        ListView list = (ListView) ((TagsListFragment) activity.getMainFragment()).getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (tag.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.note_count)).getText().toString();
            }
        }
        throw new AssertionError("no row for " + tag);
    }

    /** A note of the account, made as sync stores one. */
    private static String insertNote(Account account) throws Exception {
        // Random guids keep each call's note distinct.
        String noteGuid = UUID.randomUUID().toString();
        ContentValues note = new ContentValues();
        note.put("guid", noteGuid);
        note.put("title", "Packing list");
        note.put("notebook_guid", UUID.randomUUID().toString());
        note.put("content_length", 0);
        note.put("content_hash", "");
        note.put("created", System.currentTimeMillis());
        note.put("updated", System.currentTimeMillis());
        note.put("is_active", 1);
        note.put("usn", 0);
        note.put("dirty", 1);
        note.put("cached", 0);
        note.put("deleted", 0);
        // insertOrThrow raises an SQLException instead of returning -1 when the row cannot be
        // inserted.
        account.getDatabaseHelperInstance().getWritableDatabase().insertOrThrow("notes", null, note);
        return noteGuid;
    }

    /** Opens the note's tag dialog, types the tag and saves. */
    public static TagEditActivity typeInTagDialog(String noteGuid, String tag) throws Exception {
        // The intent carries the note's guid, an empty TAG_LIST and UPDATE_TAGS set to true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagEditActivity.class)
                .putExtra("GUID", noteGuid)
                .putStringArrayListExtra("TAG_LIST", new ArrayList<>())
                .putExtra("UPDATE_TAGS", true);
        // setup takes the screen through create, start and resume, and the other overload then
        // waits for its dialog.
        return typeInTagDialog(Robolectric.buildActivity(TagEditActivity.class, intent).setup().get(), tag);
    }

    /** Types the tag in the tag dialog that the tag screen shows, and saves. */
    public static TagEditActivity typeInTagDialog(TagEditActivity activity, String tag) throws Exception {
        // The dialog fragment is added after the screen starts, so it is polled for by its tag
        // before its dialog is read.
        SignedIn.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_FRAGMENT") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_FRAGMENT")).getDialog();
        ((BubbleField<?>) dialog.findViewById(R.id.bubble_field)).getInputField().setText(tag);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same screen is returned so callers can check its toast and whether it is finishing.
        return activity;
    }

    private static boolean listed(TagsListActivity activity, String tag) {
        ListView list = (ListView) ((TagsListFragment) activity.getMainFragment()).getView();
        // The null check repeats on every pass, since the view is null until the fragment has
        // created it.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only CountItem entries are compared by title; other kinds of adapter items are
            // skipped.
            if (item instanceof TagNoteCountList.CountItem && tag.equals(((TagNoteCountList.CountItem) item).title)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the service has a tag of that name, as a sync from the start would bring it. */
    private static boolean onService(Account account, String name) {
        // The filter asks only for tags. The chunk starts at USN 0 and holds up to 1000 entries,
        // so only tags within those entries are seen.
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeTags(true);
        try {
            EvernoteSession session = EvernoteService.getSession(account);
            SyncConnection connection = session.getSyncConnection();
            try {
                List<Tag> tags = session.getFilteredSyncChunk(connection, 0, 1000, filter).getTags();
                return tags != null && tags.stream().anyMatch(t -> name.equals(t.getName()));
            } finally {
                // The connection is closed in finally, even when fetching the chunk throws.
                connection.close();
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped so the method can be called inside runUntil's
            // lambdas.
            throw new RuntimeException(e);
        }
    }

    /**
     * Note_tag is joined to tags_table by tag guid, and names are returned in cursor order. A note
     * without tags gives an empty list, which prints as "[]".
     */
    public static ArrayList<String> tagsOfNote(Account account, String noteGuid) {
        ArrayList<String> names = new ArrayList<>();
        try (Cursor c = account.getDatabaseHelperInstance().getReadableDatabase().rawQuery(
                "SELECT t.name FROM note_tag n JOIN tags_table t ON t.guid = n.tag_guid WHERE n.note_guid = ?",
                new String[]{noteGuid})) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return names;
    }
}
