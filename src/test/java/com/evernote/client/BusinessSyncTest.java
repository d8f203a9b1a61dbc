/*
 * Tests the sync of business notebooks and the export of a note into a business, with the app
 * signed in against a loopback service. Each test sets up the service first (joinBusiness, and in
 * one test the tier), then signs in. It writes data through note store clients as another device
 * would, starts a manual sync, and polls with SignedIn.runUntil until the provider or a screen
 * shows the result. The value helper reads back provider rows scoped to the current user, and the
 * names helper reads the notebook screen's rows. A random UUID mark goes into every title and
 * name, so lookups by title or name match only this run's data.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import app.account.LinkedNotebook;
import app.account.Note;
import app.account.ServiceLevel;
import app.account.SyncedNotebook;
import app.account2.ItemPayload;
import app.search.NoteStoreClient;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.note.composer.NoteActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.notebook.NotebookPublishedActivity;
import com.evernote.ui.notebook.NotebookQuery;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.mine.fragment.MineFragment;
import com.obnevio.notebook.activity.NotebookActivity;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sync of the notebooks of the user's business, which come to the account as linked notebooks; a premium user's
 * export of a note to the team account, which the service copies into the business.
 */
@RunWith(AppTestRunner.class)
public class BusinessSyncTest {

    /** The value of one column of the first row of the app's provider that matches, or null. */
    private static String value(android.net.Uri uri, String column, String where, String... args) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Provider rows are kept per user, so the URI is scoped with the signed-in account's id
        // through ProviderUris.withUserId before querying.
        int userId = Global2.accountManager().getAccount().getUserId();
        // Try-with-resources closes the cursor on return. A null resource is allowed by the
        // language and simply not closed.
        try (Cursor cursor = resolver.query(ProviderUris.withUserId(uri, userId), new String[]{column}, where, args,
                null)) {
            // Only the first matching row is read, so with duplicate matches the provider's row
            // order decides the result. A null cursor or no rows gives null, which the runUntil
            // conditions treat as not synced yet.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void aNoteOfTheBusinessNotebookArrives() throws Exception {
        // The mark makes titles unique across runs, because the title=? and share_name=? lookups
        // below have no other key.
        String mark = UUID.randomUUID().toString();
        // The service is started and the business created before sign-in, and joinBusiness returns
        // the guid of the business's notebook.
        LoopbackService service = SignedIn.startService();
        String notebookGuid = service.joinBusiness("Acme " + mark);
        SignedIn.signedIn();

        // the user's other device writes a note in the business notebook through a business session
        ItemPayload business = SignedIn.userStore().authenticateToBusiness(SignedIn.session().getAuthenticationToken());
        Note note = new Note();
        note.setTitle("Quarterly plan " + mark);
        note.setNotebookGuid(notebookGuid);
        note.setContent("<en-note>targets</en-note>");
        NoteStoreClient businessStore = NoteStoreClientFactory.createNoteStoreClient(business.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        businessStore.createNote(business.getAuthenticationToken(), note);
        // and a second one
        note.setTitle("Hiring plan " + mark);
        // The same Note object is sent a second time with only its title changed, so both notes
        // land in the business notebook with the same content.
        businessStore.createNote(business.getAuthenticationToken(), note);
        // and joins a notebook that a colleague shares
        ItemPayload personal = SignedIn.session();
        // This link is created with the personal session's token, so it belongs to the user's own
        // account, unlike the business notebook, which comes from the business.
        LinkedNotebook joined = new LinkedNotebook();
        joined.setShareName("Recipes " + mark);
        joined.setUsername("colleague");
        joined.setShardId("s1");
        joined.setSharedNotebookGlobalId(service.shareNotebook("colleague", "Recipes " + mark, "Soup", "<en-note/>"));
        NoteStoreClientFactory.createNoteStoreClient(personal.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir()).createLinkedNotebook(personal.getAuthenticationToken(), joined);

        // One manual sync must bring both the business note and the joined notebook.
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        // The wait covers both rows, the business note and the joined link, so the assertions
        // below do not run ahead of the sync.
        SignedIn.runUntil(() -> value(ProviderUris.LinkedNoteUris.daldaRoUri, "guid", "title=?",
                "Quarterly plan " + mark) != null && value(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, "guid",
                "share_name=?", "Recipes " + mark) != null);

        // The business note points to its linked notebook row, and the next three checks follow
        // that guid. That row holds the service's notebook guid, the business name as share name,
        // and the account's business id compared as a string, because value returns strings.
        String linkedNotebookGuid = value(ProviderUris.LinkedNoteUris.daldaRoUri, "linked_notebook_guid", "title=?",
                "Quarterly plan " + mark);
        assertEquals(notebookGuid, value(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, "notebook_guid", "guid=?",
                linkedNotebookGuid));
        assertEquals("Acme " + mark, value(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, "share_name", "guid=?",
                linkedNotebookGuid));
        assertEquals(String.valueOf(Global2.accountManager().getAccount().getInfo().getBusinessId()),
                value(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, "business_id", "guid=?", linkedNotebookGuid));
        // the business notebook stays out of the account's own notebooks
        assertNull(value(ProviderUris.NotebookUris.notebooksUri, "guid", "guid=?", notebookGuid));
        // its own note list lists both its notes
        DrawerNoteListActivity list = Robolectric.buildActivity(DrawerNoteListActivity.class, Global2.accountManager()
                .getAccount().notebooks().createBusinessNotebookIntent(linkedNotebookGuid, "Acme " + mark, 0, false))
                .setup().get();
        // The note list fills asynchronously, so the test waits for exactly two rows and then
        // compares them as sets, which ignores row order.
        SignedIn.runUntil(() -> LinkedNotebookSyncTest.titles(list.findViewById(R.id.note_list_listview)).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("Quarterly plan " + mark, "Hiring plan " + mark)),
                new HashSet<>(LinkedNotebookSyncTest.titles(list.findViewById(R.id.note_list_listview))));

        // the notebook screen is the user's own side: its list holds the default notebook and the joined one
        NotebookActivity notebooks = Robolectric.buildActivity(NotebookActivity.class).setup().get();
        // The check uses containsAll rather than equality, so the list may hold rows beyond the
        // default and joined notebooks.
        SignedIn.runUntil(() -> names(notebooks).containsAll(Arrays.asList(SignedIn.USERNAME + "'s notebook",
                "Recipes " + mark)));
        assertTrue(names(notebooks).toString(), names(notebooks).containsAll(Arrays.asList(
                SignedIn.USERNAME + "'s notebook", "Recipes " + mark)));
        // the Mine page's account switch turns to the business side, whose notebook screen lists the business notebook
        MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The third tab opens the Mine page. The click only takes effect once the current fragment
        // is a MineFragment, hence the wait.
        tabs.findViewById(R.id.maintab_p3).performClick();
        SignedIn.runUntil(() -> tabs.getCurrentFragment() instanceof MineFragment);
        tabs.getCurrentFragment().getView().findViewById(R.id.mine_account_list_item_business).performClick();
        // A fresh NotebookActivity is built after the switch, so the business side must be held
        // outside the MainActivity that was clicked.
        NotebookActivity businessSide = Robolectric.buildActivity(NotebookActivity.class).setup().get();
        SignedIn.runUntil(() -> names(businessSide).contains("Acme " + mark));
        assertTrue(names(businessSide).toString(), names(businessSide).contains("Acme " + mark));
    }

    @Test
    public void aBusinessNotebookIsPublishedWithItsDescription() throws Exception {
        String mark = UUID.randomUUID().toString();
        LoopbackService service = SignedIn.startService();
        String notebookGuid = service.joinBusiness("Board " + mark);
        SignedIn.signedIn();
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        // Publishing needs the linked notebook row, because the publish screen is opened with its
        // local guid, not the service's notebook guid.
        SignedIn.runUntil(() -> value(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, "guid", "notebook_guid=?",
                notebookGuid) != null);

        // the publish screen of the business notebook, as its sharing screen opens it: a description, then save
        NotebookPublishedActivity publish = Robolectric.buildActivity(NotebookPublishedActivity.class, new Intent()
                .putExtra("EXTRA_NOTEBOOK_GUID", value(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, "guid",
                        "notebook_guid=?", notebookGuid)).putExtra("EXTRA_IS_LINKED", true)).setup().get();
        // The screen shows a dialog while it loads. The description is only typed after the latest
        // dialog closes, so loaded data cannot overwrite it.
        SignedIn.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((TextView) publish.findViewById(R.id.description)).setText("Minutes " + mark);
        // clickMenuItem returns true when the activity handled the save item.
        assertTrue(shadowOf(publish).clickMenuItem(R.id.save));
        SignedIn.runUntil(publish::isFinishing);

        // the service has the business notebook published with that description
        ItemPayload business = SignedIn.userStore().authenticateToBusiness(SignedIn.session().getAuthenticationToken());
        // The notebook lives in the business, so it is read back with a business session rather
        // than the personal one.
        SyncedNotebook published = NoteStoreClientFactory.createNoteStoreClient(business.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir()).getNotebook(business.getAuthenticationToken(),
                notebookGuid);
        assertTrue(published.isPublished());
        assertEquals("Minutes " + mark, published.getBusinessNotebook().getNotebookDescription());
    }

    /** The names of the notebook screen's list rows. */
    private static List<String> names(NotebookActivity activity) {
        List<String> names = new ArrayList<>();
        ListView list = activity.findViewById(R.id.list);
        // A list that is not found yields an empty result, and only rows whose item is a
        // NotebookInfo contribute a name.
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof NotebookQuery.NotebookInfo) {
                names.add(((NotebookQuery.NotebookInfo) list.getItemAtPosition(i)).name);
            }
        }
        return names;
    }

    @Test
    public void aPremiumUserExportsANoteFromItsMenuIntoTheBusiness() throws Exception {
        String mark = UUID.randomUUID().toString();
        LoopbackService service = SignedIn.startService();
        String notebookGuid = service.joinBusiness("Team " + mark);
        // The service tier is set before sign-in, and the first sync later carries PREMIUM to the
        // account.
        service.setServiceLevel(ServiceLevel.PREMIUM);
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();

        // a note of the user's own, written on another device, comes with the sync, and so does the user's tier
        ItemPayload auth = SignedIn.session();
        Note note = new Note();
        note.setTitle("Minutes " + mark);
        note.setContent("<en-note>decisions</en-note>");
        // No notebook guid is set, so the note is created in the user's own account, not in the
        // business.
        String guid = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir()).createNote(auth.getAuthenticationToken(), note).getGuid();
        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        // Both conditions are required: the note must be local for its screen to open, and the
        // level must be PREMIUM before the export is tried.
        SignedIn.runUntil(() -> value(ProviderUris.NoteUris.notesUri, "guid", "guid=?", guid) != null
                && account.info().getServiceLevel() == ServiceLevel.PREMIUM);

        // the note's menu: export to the team account, which the user confirms
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class,
                account.notes().getViewNoteIntent(guid, false)).setup().get();
        CeNoteFragment fragment = (CeNoteFragment) activity.getMainFragment();
        // The menu is clicked only once the fragment's draftHolder is set, which is when the note
        // has loaded.
        SignedIn.runUntil(() -> fragment.draftHolder != null);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.export_note_to_et));
        String confirm = activity.getString(R.string.confirm_sure_export_note_to_et);
        // The export waits for a confirmation dialog, recognised by its title, before the positive
        // button is pressed.
        SignedIn.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && confirm.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the service copies the note into the business's notebook
        SignedIn.runUntil(() -> service.findNotes("Minutes " + mark).size() == 2);
        // Two notes with the title mean the original plus a copy. The copy is the one in the
        // business notebook whose guid differs from the original's.
        assertTrue(service.findNotes("Minutes " + mark).stream()
                .anyMatch(copy -> notebookGuid.equals(copy.getNotebookGuid()) && !guid.equals(copy.getGuid())));
    }
}
