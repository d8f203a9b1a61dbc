/*
 * Runs the app's Thrift UserStore and NoteStore clients against a LoopbackService that each test
 * starts for user tester with password secret and stops afterwards. Calls travel through
 * HttpTransport. It buffers what the binary protocol writes, sends it as one POST on flush, and
 * then serves the response body to the protocol's reads. signIn authenticates at the user-store
 * path, and the note test reuses the note-store URL and token from its payload. The tests check a
 * note's round trip, and check that an unknown GUID, a wrong password and a made-up token are
 * refused.
 */
package loopback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import app.account.Note;
import app.account2.ItemPayload;
import app.account2.UserStoreClient;
import app.search.NoteStoreClient;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import errors.ClaimAlreadyLinkedException;
import errors.ErrorCode;
import errors.EvernoteApiException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import userstore.AuthenticationParameters;

/** The app's Thrift clients against the loopback service, over HTTP on a free port. */
public class LoopbackServiceTest {

    private LoopbackService service;

    /** Sends the written call as one POST when flushed, as the app's HTTP transport does, and reads its reply. */
    private static final class HttpTransport extends TTransport {
        private final String url;
        /**
         * Holds the bytes of the call being written; flush sends them and then empties the buffer.
         */
        private final ByteArrayOutputStream request = new ByteArrayOutputStream();
        /**
         * Empty until the first flush, so an early read returns -1; each flush swaps in the full
         * reply body.
         */
        private InputStream reply = new ByteArrayInputStream(new byte[0]);

        HttpTransport(String url) {
            this.url = url;
        }

        @Override
        public int read(byte[] buf, int off, int len) throws TTransportException {
            try {
                return reply.read(buf, off, len);
            } catch (IOException e) {
                throw new TTransportException(e);
            }
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            request.write(buf, off, len);
        }

        @Override
        public void flush() throws TTransportException {
            try {
                // Opens one connection per call; setDoOutput(true) makes HttpURLConnection send
                // the body as a POST.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-thrift");
                try (OutputStream body = connection.getOutputStream()) {
                    request.writeTo(body);
                }
                // Emptied once sent, so the next call's bytes are not appended to this one's.
                request.reset();
                // For an HTTP error status, getInputStream throws an IOException, which reaches
                // the client as a TTransportException rather than as a Thrift error.
                try (InputStream body = connection.getInputStream()) {
                    reply = new ByteArrayInputStream(body.readAllBytes());
                }
            } catch (IOException e) {
                throw new TTransportException(e);
            }
        }

        @Override
        public void close() {
        }
    }

    /**
     * The same protocol serves as input and output, so a client reads back the reply to the call
     * it just flushed.
     */
    private static TBinaryProtocol protocol(String url) {
        return new TBinaryProtocol(new HttpTransport(url));
    }

    @Before
    public void start() throws IOException {
        service = LoopbackService.start("tester", "secret");
    }

    @After
    public void stop() {
        service.stop();
    }

    /**
     * Authenticates tester with the given password; the second test expects a wrong one to throw
     * EvernoteApiException.
     */
    private ItemPayload signIn(String password) throws Exception {
        TBinaryProtocol protocol = protocol(service.getUrl() + "/edam/user");
        AuthenticationParameters parameters = new AuthenticationParameters();
        parameters.setUsernameOrEmail("tester");
        parameters.setPassword(password);
        return new UserStoreClient(protocol, protocol).authenticateLongSession(parameters);
    }

    @Test
    public void noteRoundTripsThroughTheNoteStore() throws Exception {
        ItemPayload auth = signIn("secret");
        TBinaryProtocol protocol = protocol(auth.getNoteStoreUrl());
        NoteStoreClient noteStore = new NoteStoreClient(protocol, protocol);
        Note note = new Note();
        note.setTitle("Groceries");
        note.setContent("<en-note>milk</en-note>");

        Note created = noteStore.createNote(auth.getAuthenticationToken(), note);
        assertNotNull(created.getGuid());
        assertNull(created.getContent());
        // The stored length matches the 23-character content: 9 for <en-note>, 4 for milk and 10
        // for </en-note>.
        assertEquals(23, created.getContentLength());

        Note fetched = noteStore.getNote(auth.getAuthenticationToken(), created.getGuid(), true, false, false, false);
        assertEquals("Groceries", fetched.getTitle());
        assertEquals("<en-note>milk</en-note>", fetched.getContent());
        assertEquals(created.getUpdateSequenceNum(), fetched.getUpdateSequenceNum());

        try {
            // Only ClaimAlreadyLinkedException is caught, so any other exception escapes and fails
            // the test.
            noteStore.getNote(auth.getAuthenticationToken(), "no-such-guid", true, false, false, false);
            fail("an unknown note was found");
        } catch (ClaimAlreadyLinkedException expected) {
        }
    }

    @Test
    public void signInAndTokensAreChecked() throws Exception {
        try {
            signIn("wrong");
            fail("a wrong password signed in");
        } catch (EvernoteApiException e) {
            assertEquals(ErrorCode.INVALID_AUTH, e.getErrorCode());
            assertEquals("password", e.getParameter());
        }
        // Goes straight to the note-store path with no sign-in, so only the token check can refuse
        // the call.
        TBinaryProtocol protocol = protocol(service.getUrl() + "/shard/s1/notestore");
        try {
            new NoteStoreClient(protocol, protocol).listNotebooks("made-up token");
            fail("a made-up token was accepted");
        } catch (EvernoteApiException e) {
            assertEquals(ErrorCode.INVALID_AUTH, e.getErrorCode());
        }
    }
}
