/*
 * Exercises the share screen for notes and notebooks. Each test seeds state, either through
 * sharedNote or by joining a linked notebook. It then opens the activity with an intent built by
 * MessageComposerIntent.Builder and drives its views after a forced layout pass from laidOut.
 * Results are checked on the loopback service, in the intent the screen starts, or in a reopened
 * screen. The fields hold the current test's service, account and session, so sharedNote (or the
 * join) must run before they are used. Every wait polls with SignedIn.runUntil, because the screen
 * loads its state asynchronously.
 */
package com.evernote.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.client.LinkedNotebookSyncTest;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.UUID;

import app.account.Note;
import app.account2.ItemPayload;
import app.message.AttachmentType;
import app.search.NoteStoreClient;
import com.evernote.android.edam.NoteStoreClientFactory;
import loopback.LoopbackService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import android.widget.Spinner;
import android.widget.TextView;
import com.evernote.ui.bubblefield.BubbleField;
import app.account.SharePrivilege;

/**
 * The note's share screen turns on its public link and offers it in the share sheet, and invites the addresses typed
 * with the permission picked: the service shares the note with each and the screen lists them. A notebook, the user's
 * own or a joined one, is shared with the addresses typed.
 */
@RunWith(AppTestRunner.class)
public class NewSharingActivityTest {

    /**
     * The service, account, auth and noteStore fields are all set by sharedNote; the
     * joined-notebook test sets only account and service.
     */
    private LoopbackService service;
    private Account account;
    private ItemPayload auth;
    private NoteStoreClient noteStore;

    @Test
    public void thePublicLinkGoesToTheShareSheet() throws Exception {
        Note note = sharedNote("Shared ", "<en-note>share me</en-note>", "Share book ");
        String guid = note.getGuid();
        // one app that takes shared text
        ComponentName mail = new ComponentName("org.mail", "org.mail.Compose");
        // An implicit activity intent must match CATEGORY_DEFAULT, so the filter needs that
        // category beside ACTION_SEND and text/plain.
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND);
        sendText.addCategory(Intent.CATEGORY_DEFAULT);
        sendText.addDataType("text/plain");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A fake activity and its filter give the share sheet a text target; the later assertion
        // expects the wrapped intent aimed at this package.
        packages.addActivityIfNotPresent(mail);
        packages.addIntentFilterForActivity(mail, sendText);

        MessageComposerIntent.Builder builder = new MessageComposerIntent.Builder(RuntimeEnvironment.getApplication());
        builder.setAttachmentType(AttachmentType.NOTE.getValue());
        builder.setAttachmentGuid(guid);
        builder.setNotebookGuid(note.getNotebookGuid());
        builder.setAttachmentTitle(note.getTitle());
        builder.setStartWithSharing(true);
        NewSharingActivity activity = Robolectric.buildActivity(NewSharingActivity.class, builder.build()).setup().get();
        // the public link row shows once the note's share state is loaded
        ArrayList<View> row = new ArrayList<>();
        // findViewsWithText appends on every pass. removeIf then keeps only the public link text
        // view that has a click listener, dropping any other view that shows the same words.
        SignedIn.runUntil(() -> {
            laidOut(activity).findViewsWithText(row, "Public link", View.FIND_VIEWS_WITH_TEXT);
            row.removeIf(view -> view.getId() != R.id.public_link_text || !view.hasOnClickListeners());
            return !row.isEmpty();
        });
        row.get(0).performClick();
        Intent[] chooser = new Intent[1];
        // the screen asks for its permissions first; the share sheet comes after
        SignedIn.runUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        assertNotNull(chooser[0]);
        // The chooser carries the real send intent as EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.mail", send.getComponent().getPackageName());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        // Appending the guid to the notes URI reads just this note's row.
        try (Cursor cursor = account.provider().query(Uri.withAppendedPath(ProviderUris.NoteUris.notesUri, guid),
                new String[]{"note_share_key"}, null, null, null)) {
            cursor.moveToFirst();
            String key = cursor.getString(0);
            assertNotNull(key);
            // the service's share key, kept with the note and put in the note's public link
            assertEquals(account.getInfo().getWebPrefixUrl() + "sh/" + guid + "/" + key, link);
            // Asking the service to share the note again must return the key already stored
            // locally, so the local and service keys agree.
            assertEquals(key, noteStore.shareNote(auth.getAuthenticationToken(), guid));
        }
    }

    @Test
    public void invitedAddressIsSharedAndListed() throws Exception {
        Note note = sharedNote("Invite ", "<en-note>for a colleague</en-note>", "Invite book ");
        String guid = note.getGuid();
        // The nanoTime suffix makes each address unique, so the service lookups cannot match a
        // share left by another run.
        String address = "colleague" + System.nanoTime() + "@example.com";
        String second = "partner" + System.nanoTime() + "@example.org";

        MessageComposerIntent.Builder builder = new MessageComposerIntent.Builder(RuntimeEnvironment.getApplication());
        builder.setAttachmentType(AttachmentType.NOTE.getValue());
        builder.setAttachmentGuid(guid);
        builder.setNotebookGuid(note.getNotebookGuid());
        builder.setAttachmentTitle(note.getTitle());
        Intent intent = builder.build();
        NewSharingActivity invite = Robolectric.buildActivity(NewSharingActivity.class, intent).setup().get();
        // The recipients field exists only after layout, so each poll lays the screen out again
        // before looking for it.
        SignedIn.runUntil(() -> laidOut(invite).findViewById(R.id.messaging_recipients) != null);
        // two addresses, as a list
        ((BubbleField) invite.findViewById(R.id.messaging_recipients)).getEditText().setText(address + ", " + second);
        // "can view", picked by the label its row shows
        Spinner permissions = invite.findViewById(R.id.permissions_spinner);
        // The permission is chosen by its visible label rather than by a fixed index, which would
        // depend on the adapter's order.
        permissions.setSelection(position(permissions, "Can view"));
        shadowOf(invite).clickMenuItem(R.id.share);
        // The wait covers only the first address; both are then expected to hold READ_NOTE, the
        // privilege that "Can view" maps to.
        SignedIn.runUntil(() -> service.getNoteSharePrivilege(guid, address) != null);
        assertEquals(SharePrivilege.READ_NOTE, service.getNoteSharePrivilege(guid, address));
        assertEquals(SharePrivilege.READ_NOTE, service.getNoteSharePrivilege(guid, second));

        // the note's share screen, opened again, lists the person
        NewSharingActivity again = Robolectric.buildActivity(NewSharingActivity.class, intent).setup().get();
        // Reopening with the same intent makes the screen reload the note's shares from the
        // service rather than from the first activity.
        ArrayList<View> rows = new ArrayList<>();
        SignedIn.runUntil(() -> {
            laidOut(again).findViewsWithText(rows, address, View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        });
        // The first view with the address text must be the name view of the person's row.
        assertEquals(R.id.name, rows.get(0).getId());
        // with "can view" chosen again in its row
        View item = rows.get(0);
        // Climbs parents until a view contains a permissions spinner; that ancestor is the
        // person's row, so the spinner belongs to this person.
        while (item.findViewById(R.id.permissions_spinner) == null) {
            item = (View) item.getParent();
        }
        Spinner chosen = item.findViewById(R.id.permissions_spinner);
        // The row's selection must be the same position that the "Can view" label has in that
        // spinner.
        assertEquals(position(chosen, "Can view"), chosen.getSelectedItemPosition());
    }

    /**
     * Builds each drop-down view and compares its permissions_text with label. contentEquals
     * accepts the CharSequence directly. The result is -1 when no entry matches.
     */
    private static int position(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            View row = spinner.getAdapter().getDropDownView(i, null, spinner);
            if (label.contentEquals(((TextView) row.findViewById(R.id.permissions_text)).getText())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void notebookSharedWithTwoAddresses() throws Exception {
        Note note = sharedNote("In a shared notebook ", "<en-note>plans</en-note>", "Team book ");
        String notebook = note.getNotebookGuid();
        String address = "fay" + System.nanoTime() + "@example.com";
        String second = "gus" + System.nanoTime() + "@example.org";

        // the notebook list's "Share notebook"
        MessageComposerIntent.Builder builder = new MessageComposerIntent.Builder(RuntimeEnvironment.getApplication());
        // Notebook mode: setShareNotebook together with the NOTEBOOK type and the note's notebook
        // guid shares the whole notebook rather than the note.
        builder.setShareNotebook(true);
        builder.setAttachmentType(AttachmentType.NOTEBOOK.getValue());
        builder.setGuid(notebook);
        builder.setTitle("Team book " + note.getGuid());
        builder.setStartWithSharing(true);
        NewSharingActivity share = Robolectric.buildActivity(NewSharingActivity.class, builder.build()).setup().get();
        SignedIn.runUntil(() -> laidOut(share).findViewById(R.id.messaging_recipients) != null);
        ((BubbleField) share.findViewById(R.id.messaging_recipients)).getEditText().setText(address + ", " + second);
        shadowOf(share).clickMenuItem(R.id.share);
        // The wait is on the second address, and the first is then checked as well, so both
        // invitations must have reached the service.
        SignedIn.runUntil(() -> service.getNotebookSharePrivilege(notebook, second) != null);
        assertNotNull(service.getNotebookSharePrivilege(notebook, address));
    }

    @Test
    public void joinedNotebookSharedOnWithAnotherAddress() throws Exception {
        String name = "Joined book " + System.nanoTime();
        // join signs in and syncs a linked notebook named name, returning the account;
        // startService then gives the service handle this test checks.
        account = LinkedNotebookSyncTest.join(name, "Minutes " + System.nanoTime());
        service = SignedIn.startService();
        String linked;
        String notebook;
        // The linked notebook's row supplies two guids: its own guid (the builder uses it) and
        // notebook_guid, the owner's notebook that the service check uses.
        try (Cursor cursor = account.provider().query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri,
                new String[]{"guid", "notebook_guid"}, "share_name=?", new String[]{name}, null)) {
            cursor.moveToFirst();
            linked = cursor.getString(0);
            notebook = cursor.getString(1);
        }
        String address = "ida" + System.nanoTime() + "@example.com";

        // the notebook list's "Share notebook" on the joined notebook
        MessageComposerIntent.Builder builder = new MessageComposerIntent.Builder(RuntimeEnvironment.getApplication());
        builder.setShareNotebook(true);
        builder.setAttachmentType(AttachmentType.NOTEBOOK.getValue());
        builder.setGuid(linked);
        builder.setTitle(name);
        // setLinked(true) marks the guid as a linked notebook's, so the screen resolves it to the
        // owner's notebook.
        builder.setLinked(true);
        builder.setStartWithSharing(true);
        NewSharingActivity share = Robolectric.buildActivity(NewSharingActivity.class, builder.build()).setup().get();
        SignedIn.runUntil(() -> laidOut(share).findViewById(R.id.messaging_recipients) != null);
        ((BubbleField) share.findViewById(R.id.messaging_recipients)).getEditText().setText(address);
        shadowOf(share).clickMenuItem(R.id.share);
        // the owner's notebook is shared with the address on the service
        SignedIn.runUntil(() -> service.getNotebookSharePrivilege(notebook, address) != null);
        assertNotNull(service.getNotebookSharePrivilege(notebook, address));
    }

    /** A note of the user made on the service, and stored here as the sync stores it with its notebook. */
    private Note sharedNote(String title, String content, String notebook) throws Exception {
        // Signs in afresh and refreshes the fields from the new session, so every caller starts
        // from its own account state.
        service = SignedIn.signedIn();
        account = Global2.accountManager().getAccount();
        auth = SignedIn.session();
        noteStore = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        Note note = new Note();
        note.setTitle(title + UUID.randomUUID());
        note.setContent(content);
        // The returned note carries the service's guid, notebook guid and update sequence number
        // used below.
        note = noteStore.createNote(auth.getAuthenticationToken(), note);
        String guid = note.getGuid();
        // A local notebook row with the service's notebook guid gives the local note a notebook to
        // belong to; the name's guid suffix makes it unique.
        ContentValues values = new ContentValues();
        values.put("guid", note.getNotebookGuid());
        values.put("name", notebook + guid);
        values.put("usn", 0);
        values.put("dirty", false);
        values.put("offline", false);
        values.put("published", false);
        account.providerWriter().insert(ProviderUris.NotebookUris.notebooksUri, values);
        values = new ContentValues();
        values.put("guid", guid);
        values.put("title", note.getTitle());
        values.put("notebook_guid", note.getNotebookGuid());
        values.put("created", System.currentTimeMillis());
        values.put("updated", System.currentTimeMillis());
        // The usn comes from the service and dirty is false, so the local row matches the
        // service's copy as a sync would leave it.
        values.put("usn", note.getUpdateSequenceNum());
        values.put("deleted", 0);
        values.put("is_active", true);
        values.put("dirty", false);
        values.put("cached", true);
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
        account.providerWriter().insert(ProviderUris.NoteUris.notesUri, values);
        return note;
    }

    /** The screen after a layout pass, which puts the list's header and rows in it. */
    private static View laidOut(NewSharingActivity activity) {
        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs fix the decor view at 1080 by 1920 pixels whatever its content asks for,
        // and layout then places it at that size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        return screen;
    }
}
