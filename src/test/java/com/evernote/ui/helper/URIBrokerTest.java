package com.evernote.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.ContractNoUiActivity;
import com.evernote.util.Global2;

import java.util.UUID;

import notes.NoteLinks;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Another app opens a note link of the signed-in account: the URI broker leads to the note. */
@RunWith(AppTestRunner.class)
public class URIBrokerTest {

    @Test
    public void aNoteLinkOpensTheNote() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String guid = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("title", "Linked " + guid);
        values.put("notebook_guid", account.getInfo().getDefaultNotebookGuid());
        values.put("usn", 0);
        values.put("is_active", true);
        values.put("dirty", true);
        account.providerWriter().insert(ProviderUris.NoteUris.notesUri, values);
        Uri link = NoteLinks.buildPublicUri(guid, null, Integer.toString(account.getUserId()),
                account.getInfo().getShardId());

        Intent view = new Intent(Intent.ACTION_VIEW, link);
        Robolectric.buildActivity(URIBrokerActivity.class, view).create();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        // the app's link form is turned into the account's shard link of the note, opened for the note's account
        assertEquals(ContractNoUiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.obnevio.action.OPEN_NOTE_LINK", next.getAction());
        assertEquals(account.getInfo().getWebPrefixUrl() + "nl/" + account.getUserId() + "/" + guid + "/",
                next.getDataString());
        assertEquals(account, Global2.accountManager().getAccountFromIntent(next));
    }
}
