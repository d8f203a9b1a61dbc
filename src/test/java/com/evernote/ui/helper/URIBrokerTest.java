package com.evernote.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.note.composer.FullScreenNoteActivity;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.ContractNoUiActivity;
import com.evernote.util.Global2;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.account.Note;
import app.account2.ItemPayload;
import notes.NoteLinks;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Another app opens a link of the signed-in account: the URI broker hands a note link to the note link screen, which
 * opens the note, and a deep link to the main page, which opens what it leads to.
 */
@RunWith(AppTestRunner.class)
public class URIBrokerTest {

    @Test
    public void aNoteLinkOpensTheNote() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String book = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("guid", book);
        values.put("name", "Link book " + book);
        values.put("usn", 0);
        values.put("dirty", true);
        values.put("offline", false);
        values.put("published", false);
        account.providerWriter().insert(ProviderUris.NotebookUris.notebooksUri, values);
        String guid = UUID.randomUUID().toString();
        values = new ContentValues();
        values.put("guid", guid);
        values.put("title", "Linked " + guid);
        values.put("notebook_guid", book);
        values.put("created", System.currentTimeMillis());
        values.put("updated", System.currentTimeMillis());
        values.put("usn", 0);
        values.put("deleted", 0);
        values.put("is_active", true);
        values.put("dirty", true);
        values.put("cached", true);
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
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

        Robolectric.buildActivity(ContractNoUiActivity.class, next).create();
        Intent[] note = new Intent[1];
        SignedIn.runUntil(() -> (note[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && note[0].hasExtra("GUID"));
        // the note link screen finds the note in the account's database and opens its view
        assertEquals(FullScreenNoteActivity.class.getName(), note[0].getComponent().getClassName());
        assertEquals(guid, note[0].getStringExtra("GUID"));
        assertEquals("Linked " + guid, note[0].getStringExtra("NAME"));
        assertEquals(account, Global2.accountManager().getAccountFromIntent(note[0]));
    }

    /** Whether the account's database holds the note. */
    private static boolean isHere(Account account, String guid) {
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery("select guid from notes where guid=?",
                new String[]{guid})) {
            return c.moveToFirst();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aNoteNotYetSyncedOpensOnceTheSyncBringsIt() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // another device of the user puts a note on the service
        ItemPayload auth = SignedIn.session();
        Note note = new Note();
        note.setTitle("From the other device " + UUID.randomUUID());
        note.setContent("<en-note>hello</en-note>");
        String guid = NoteStoreClientFactory.createNoteStoreClient(auth.getNoteStoreUrl(),
                RuntimeEnvironment.getApplication().getCacheDir()).createNote(auth.getAuthenticationToken(), note).getGuid();
        assertFalse(isHere(account, guid));

        // another app asks to view it; the note screen hands the request to the note link screen to wait for the sync
        Intent view = new Intent("com.obnevio.action.VIEW_NOTE")
                .setClass(RuntimeEnvironment.getApplication(), NewNoteAloneActivity.class)
                .putExtra("GUID", guid).putExtra("DELAYED_MAX_SYNC_WAIT", 30_000L);
        NewNoteAloneActivity screen = Robolectric.buildActivity(NewNoteAloneActivity.class, view).create().get();
        Intent delayed = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.obnevio.action.DELAYED_NOTE_ACTION", delayed.getAction());
        Robolectric.buildActivity(ContractNoUiActivity.class,
                delayed.setClass(RuntimeEnvironment.getApplication(), ContractNoUiActivity.class)).create();
        Intent[] opened = new Intent[1];
        SignedIn.runUntil(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && opened[0].hasExtra("GUID"));

        // the screen starts a sync and opens the note once the sync has brought it, not after its whole wait
        assertEquals(guid, opened[0].getStringExtra("GUID"));
        assertTrue(opened[0].getBooleanExtra("NO_WAIT_GUID_AVAILABILITY", false));
        assertTrue(isHere(account, guid));
    }

    @Test
    public void aTierLinkIsHandedOnToTheMainPageWhichOpensIt() throws Exception {
        SignedIn.signedIn();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("evernote://show-tiers/premium?offercode=spring"));
        Robolectric.buildActivity(URIBrokerActivity.class, view).create();
        Intent[] main = new Intent[1];
        SignedIn.runUntil(() -> (main[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(TaskHomeActivity.class.getName(), main[0].getComponent().getClassName());
        Intent paywall = main[0].getParcelableExtra("EXTRA_PRESERVED_INTENT");
        assertNotNull(paywall);

        // the main page starts and opens the tier's paywall over it
        TaskHomeActivity home = Robolectric.buildActivity(TaskHomeActivity.class, main[0]).create().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(paywall.filterEquals(next));
    }

    @Test
    public void aShortLinkIsResolvedWithoutHoldingTheScreenAndItsNoteLinkOpens() throws Exception {
        SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        // a short link on the account's web host, which redirects to a note's shard link there
        CountDownLatch created = new CountDownLatch(1);
        boolean[] createdFirst = new boolean[1];
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://" + Uri.parse(account.getInfo().getWebPrefixUrl()).getHost() + ":" + web.getAddress().getPort();
        String target = base + "/shard/s1/nl/" + account.getUserId() + "/" + UUID.randomUUID() + "/";
        web.createContext("/", exchange -> {
            if ("/short".equals(exchange.getRequestURI().getPath())) {
                try {
                    createdFirst[0] = created.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                exchange.getResponseHeaders().add("Location", target);
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        web.start();
        try {
            Robolectric.buildActivity(URIBrokerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/short"))).create();
            created.countDown();
            Intent[] next = new Intent[1];
            SignedIn.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    && (next[0].getComponent().getClassName().equals(URIBrokerActivity.class.getName())
                    || next[0].getComponent().getClassName().equals(ContractNoUiActivity.class.getName())));
            // the screen was created before the web host answered, so the link was not resolved on the main thread
            assertTrue(createdFirst[0]);
            assertEquals(URIBrokerActivity.class.getName(), next[0].getComponent().getClassName());
            assertEquals(target, next[0].getDataString());

            // the link it resolved to comes back to the broker, which hands it to the note link screen
            Robolectric.buildActivity(URIBrokerActivity.class, next[0]).create();
            Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(link);
            assertEquals(ContractNoUiActivity.class.getName(), link.getComponent().getClassName());
            assertEquals("com.obnevio.action.OPEN_NOTE_LINK", link.getAction());
            assertEquals(target, link.getDataString());
        } finally {
            web.stop(0);
        }
    }
}
