package com.evernote.sharing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.UUID;

import app.account.Note;
import app.account.SharePrivilege;
import app.account2.ItemPayload;
import app.message.AttachmentType;
import app.search.NoteStoreClient;
import loopback.LoopbackService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import userstore.AuthenticationParameters;

/** The note's share screen invites an address with the permission picked; the service shares the note and the screen lists the person. */
@RunWith(AppTestRunner.class)
public class NoteInviteTest {

    @Test
    public void invitedAddressIsSharedAndListed() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        AuthenticationParameters parameters = new AuthenticationParameters();
        parameters.setUsernameOrEmail(SignedIn.USERNAME);
        parameters.setPassword(SignedIn.PASSWORD);
        ItemPayload auth = NoteStoreClientFactory.createUserStoreClient(service.getUrl() + "/edam/user",
                RuntimeEnvironment.getApplication().getCacheDir()).authenticateLongSession(parameters);
        NoteStoreClient noteStore = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir());
        Note note = new Note();
        note.setTitle("Invite " + UUID.randomUUID());
        note.setContent("<en-note>for a colleague</en-note>");
        note = noteStore.createNote(auth.getAuthenticationToken(), note);
        String guid = note.getGuid();
        ContentValues values = new ContentValues();
        values.put("guid", note.getNotebookGuid());
        values.put("name", "Invite book " + guid);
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
        values.put("usn", note.getUpdateSequenceNum());
        values.put("deleted", 0);
        values.put("is_active", true);
        values.put("dirty", false);
        values.put("cached", true);
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
        account.providerWriter().insert(ProviderUris.NoteUris.notesUri, values);
        String address = "colleague" + System.nanoTime() + "@example.com";

        MessageComposerIntent.Builder builder = new MessageComposerIntent.Builder(RuntimeEnvironment.getApplication());
        builder.setAttachmentType(AttachmentType.NOTE.getValue());
        builder.setAttachmentGuid(guid);
        builder.setNotebookGuid(note.getNotebookGuid());
        builder.setAttachmentTitle(note.getTitle());
        Intent intent = builder.build();
        NewSharingActivity invite = Robolectric.buildActivity(NewSharingActivity.class, intent).setup().get();
        SignedIn.runUntil(() -> laidOut(invite).findViewById(R.id.messaging_recipients) != null);
        ((BubbleField) invite.findViewById(R.id.messaging_recipients)).getEditText().setText(address);
        // "can edit": the second of the permissions
        ((Spinner) invite.findViewById(R.id.permissions_spinner)).setSelection(1);
        shadowOf(invite).clickMenuItem(R.id.share);
        SignedIn.runUntil(() -> service.getNoteSharePrivilege(guid, address) != null);
        assertEquals(SharePrivilege.MODIFY_NOTE, service.getNoteSharePrivilege(guid, address));

        // the note's share screen, opened again, lists the person
        NewSharingActivity again = Robolectric.buildActivity(NewSharingActivity.class, intent).setup().get();
        ArrayList<View> rows = new ArrayList<>();
        SignedIn.runUntil(() -> {
            laidOut(again).findViewsWithText(rows, address, View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        });
        assertEquals(R.id.name, rows.get(0).getId());
    }

    /** The screen after a layout pass, which puts the list's header and rows in it. */
    private static View laidOut(NewSharingActivity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        return screen;
    }
}
