package com.evernote.android.ce.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import org.junit.Test;

/**
 * The editor page's messages reach the app through this parser: a message name picks the event
 * class, and the checked-in adapters read and write its fields.
 */
public class CeJavascriptEventParserTest {

    private final CeJavascriptEventParser parser = new CeJavascriptEventParser(new Moshi.Builder().build());

    @Test
    public void editorMessagesBecomeEventsAndBack() throws Exception {
        CeEvent event = parser.parse("contentChanged", "{\"module\":\"rte\",\"isEmpty\":false,\"version\":\"7\"}");
        assertEquals(new ContentChangedCeEvent("rte", false, "7"), event);
        assertEquals(event, parser.parse("contentChanged", parser.toMessage(event)));
        assertEquals("contentChanged", CeEventKt.messageId(ContentChangedCeEvent.class));
    }

    @Test
    public void unknownNamesAndMissingFieldsAreRefused() throws Exception {
        assertNull(parser.parse("noSuchMessage", "{}"));
        try {
            parser.parse("contentChanged", "{\"module\":\"rte\"}");
            fail("a message without its required fields must not become an event");
        } catch (JsonDataException expected) {
            // isEmpty and version are missing
        }
    }
}
