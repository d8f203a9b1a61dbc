package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;

import app.account.Note;
import app.account2.ItemPayload;
import app.account2.UserStoreClient;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;

import java.util.UUID;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import userstore.AuthenticationParameters;

/** Sync of the notebooks of the user's business, which come to the account as linked notebooks. */
@RunWith(AppTestRunner.class)
public class BusinessSyncTest {

    /** The value of one column of the first row of the app's provider that matches, or null. */
    private static String value(android.net.Uri uri, String column, String where, String... args) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        int userId = Global2.accountManager().getAccount().getUserId();
        try (Cursor cursor = resolver.query(ProviderUris.withUserId(uri, userId), new String[]{column}, where, args,
                null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void aNoteOfTheBusinessNotebookArrives() throws Exception {
        String mark = UUID.randomUUID().toString();
        LoopbackService service = SignedIn.startService();
        String notebookGuid = service.joinBusiness("Acme " + mark);
        SignedIn.signedIn();

        // the user's other device writes a note in the business notebook through a business session
        AuthenticationParameters parameters = new AuthenticationParameters();
        parameters.setUsernameOrEmail(SignedIn.USERNAME);
        parameters.setPassword(SignedIn.PASSWORD);
        UserStoreClient userStore = NoteStoreClientFactory.createUserStoreClient(service.getUrl() + "/edam/user",
                RuntimeEnvironment.getApplication().getCacheDir());
        ItemPayload business = userStore.authenticateToBusiness(
                userStore.authenticateLongSession(parameters).getAuthenticationToken());
        Note note = new Note();
        note.setTitle("Quarterly plan " + mark);
        note.setNotebookGuid(notebookGuid);
        note.setContent("<en-note>targets</en-note>");
        NoteStoreClientFactory.createNoteStoreClient(business.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir()).createNote(business.getAuthenticationToken(), note);

        SyncService.startSync(RuntimeEnvironment.getApplication(),
                new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync");
        SignedIn.runUntil(() -> value(ProviderUris.LinkedNoteUris.daldaRoUri, "guid", "title=?",
                "Quarterly plan " + mark) != null);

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
    }
}
