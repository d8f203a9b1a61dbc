/*
 * Checks the Thrift binary protocol in two ways. First, a Note carrying nested structs, binary
 * data, a list, a set, a map and edge values for several number types is written to bytes and read
 * back equal. Second, canned getNote replies are fed to a NoteStoreClient to see how it turns each
 * one into a result or an exception. The write and read helpers wrap byte-array streams in a
 * one-way TIOStreamTransport under TBinaryProtocol.
 */
package com.evernote.thrift.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.account.ApplicationData;
import app.account.Note;
import app.account.NoteAttributes;
import app.account.Resource2;
import app.account.Tag;
import app.promo.RatingFeedback;
import app.search.NoteStoreClient;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TIOStreamTransport;
import errors.ErrorCode;
import errors.EvernoteApiException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import types.Data;

public class TBinaryProtocolTest {

    private static byte[] write(TBase<?> struct) throws TException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        struct.write(new TBinaryProtocol(new TIOStreamTransport(null, out)));
        return out.toByteArray();
    }

    /**
     * Fills the struct passed in from the bytes and returns that same instance, so callers supply
     * an empty struct of the type to read.
     */
    private static <T extends TBase<?>> T read(byte[] bytes, T struct) throws TException {
        struct.read(new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(bytes), null)));
        return struct;
    }

    @Test
    public void structsRoundTripEveryFieldKind() throws Exception {
        Data data = new Data();
        // Bytes at 0, -1 and both ends of the signed range check that binary fields keep every
        // bit.
        data.setBody(new byte[] {0, -1, 127, -128});
        data.setSize(4);
        Resource2 resource = new Resource2();
        resource.setData(data);
        resource.setWidth((short) -300);
        resource.setMime("image/png");
        ApplicationData appData = new ApplicationData();
        appData.setKeysOnly(Collections.singleton("key"));
        appData.putToFullMap("one", "1");
        NoteAttributes attributes = new NoteAttributes();
        attributes.setLatitude(-33.5);
        attributes.setApplicationData(appData);
        Note note = new Note();
        note.setGuid("g-1");
        // A non-ASCII title checks that strings survive the protocol's UTF-8 encoding.
        note.setTitle("Grüße");
        note.setContentHash(new byte[] {1, 2, 3});
        // Integer.MIN_VALUE and Long.MAX_VALUE check that 32-bit and 64-bit integers keep their
        // sign and full width.
        note.setContentLength(Integer.MIN_VALUE);
        note.setCreated(Long.MAX_VALUE);
        note.setActive(false);
        note.setTagGuids(Arrays.asList("a", "b"));
        note.addToResources(resource);
        note.setAttributes(attributes);

        byte[] bytes = write(note);
        Note copy = read(bytes, new Note());
        assertEquals(note, copy);
        assertTrue("a false bool that was set stays set", copy.isSetActive());
        assertEquals(-33.5, copy.getAttributes().getLatitude(), 0);
        assertArrayEquals(data.getBody(), copy.getResources().get(0).getData().getBody());

        RatingFeedback feedback = new RatingFeedback();
        feedback.setRating((byte) -5);
        assertEquals(-5, read(write(feedback), new RatingFeedback()).getRating());

        // A reader that knows none of the fields skips them all, nested ones included.
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        new Tag().read(new TBinaryProtocol(new TIOStreamTransport(in, null)));
        // An available count of 0 shows the skipping consumed exactly the bytes written, up to the
        // Note's closing stop field.
        assertEquals(0, in.available());

        note.setUpdateSequenceNum(7);
        // Changing one field after the round trip makes the two unequal, so the earlier equality
        // compared field values.
        assertNotEquals(note, copy);
    }

    /**
     * Lets the reply helper take any writer, whether a result struct's write or a
     * TApplicationException's, as a method reference.
     */
    private interface Body {
        void write(TProtocol oprot) throws TException;
    }

    /** Replies as the service sends them, read by the note store client. */
    private static NoteStoreClient clientWithReply(Body result, byte messageType, int seqid) throws TException {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        TBinaryProtocol out = new TBinaryProtocol(new TIOStreamTransport(null, reply));
        out.writeMessageBegin(new TMessage("getNote", messageType, seqid));
        result.write(out);
        TBinaryProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(reply.toByteArray()), null));
        return new NoteStoreClient(in, new TBinaryProtocol(new TIOStreamTransport(null, new ByteArrayOutputStream())));
    }

    @Test
    public void clientReadsResultsAndErrors() throws Exception {
        NoteStoreClient.getNote_result ok = new NoteStoreClient.getNote_result();
        ok.success = new Note();
        ok.success.setTitle("t");
        // Message type 2 is Thrift's reply type; a reply under sequence id 1 whose success field
        // is set yields that note.
        assertEquals("t", clientWithReply(ok::write, (byte) 2, 1).getNote("token", "g", true, false, false, false).getTitle());

        NoteStoreClient.getNote_result refused = new NoteStoreClient.getNote_result();
        refused.userException = new EvernoteApiException(ErrorCode.PERMISSION_DENIED);
        try {
            // A reply whose declared exception field is set is thrown as that exception, carrying
            // its error code.
            clientWithReply(refused::write, (byte) 2, 1).getNote("token", "g", true, false, false, false);
            fail();
        } catch (EvernoteApiException e) {
            assertEquals(ErrorCode.PERMISSION_DENIED, e.getErrorCode());
        }

        try {
            // Type 3 is Thrift's exception message: its body is a TApplicationException, which the
            // client throws with the same type.
            clientWithReply(new TApplicationException(TApplicationException.UNKNOWN_METHOD, "no")::write, (byte) 3, 1)
                    .getNote("token", "g", true, false, false, false);
            fail();
        } catch (TApplicationException e) {
            assertEquals(TApplicationException.UNKNOWN_METHOD, e.getType());
        }

        try {
            // The same good reply under sequence id 9 is refused, because it does not match the
            // sequence id of the client's request, which the replies under 1 did.
            clientWithReply(ok::write, (byte) 2, 9).getNote("token", "g", true, false, false, false);
            fail();
        } catch (TApplicationException e) {
            assertEquals(TApplicationException.BAD_SEQUENCE_ID, e.getType());
        }
    }
}
