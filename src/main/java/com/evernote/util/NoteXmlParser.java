/*
 * Streams an XML export of notes through a pull parser and rebuilds Note and Resource2 objects
 * from it. parseNotes holds the current note and resource in locals and hands each resource, then
 * each note, to a NoteSaver when its closing tag is reached. Child tags write straight into those
 * objects, so a parent element must open before its children. Helper methods turn element text
 * into UTC timestamps, doubles, shorts and Data blocks with body, size and hash. When the instance
 * flag is set, each new note also gets a former service level derived from the account and trial
 * state.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.obnevio.supernote.paywall.apiservice.PaywallApiService;

import app.account.ApplicationData;
import types.Data;
import app.account.Note;
import app.account.NoteAttributes;
import app.account.Resource2;
import model.ResourceAttributes;
import app.account.ServiceLevel;

import logging.Logger2;
import usage.UsageState;
import enml.PullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NoteXmlParser {

    protected static final Logger2 log = Logger2.forClass(NoteXmlParser.class);

    /**
     * Shared by every instance and set once at class load. The UTC zone makes the quoted 'Z'
     * suffix read as UTC, because the pattern itself treats Z only as a literal.
     */
    static final SimpleDateFormat dateFormat;
    static {
        dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    protected final PullParserFactory parserFactory;
    /**
     * When true, each new note gets a former service level at its opening tag; the two fields
     * below adjust that value.
     */
    private boolean correctServiceLevel = false;
    private boolean isBasicAccount = false;
    private String businessId = null;


    public NoteXmlParser() throws IOException {
        parserFactory = new PullParserFactory();
    }

    /**
     * Scans the attributes for encoding="base64", then moves one token forward to the element
     * text. That text is either base64-decoded or taken as UTF-8 bytes, and size and hash are then
     * computed from the resulting body.
     */
    protected Data parseDataBlock(XmlPullParser pullParser) throws XmlPullParserException, IOException {
        boolean base64 = false;
        for (int ii = 0; ii < pullParser.getAttributeCount(); ii++) {
            if ("encoding".equals(pullParser.getAttributeName(ii))) {
                String val = pullParser.getAttributeValue(ii);
                if ("base64".equals(val)) {
                    base64 = true;
                    break;
                }
            }
        }

        pullParser.nextToken();
        Data data = new Data();
        if (base64) {
            // Decode the base64 text from the parser's character buffer
            int[] len = new int[2];
            // len[0] receives the start and len[1] the length of the text inside the returned
            // buffer, which can be larger than the text itself. The decode is therefore limited to
            // that range.
            char peek[] = pullParser.getTextCharacters(len);
            int offset = len[0];
            int length = len[1];
            // Flag 0 is Base64.DEFAULT. Base64 text is ASCII, so byte positions match the char
            // offset and length taken from the buffer.
            byte decoded[] = android.util.Base64.decode(String.valueOf(peek).getBytes(), offset, length, 0);
            data.setBody(decoded);
            log.debug("Decoding data of length: " + length +
                    " decoded size:" + data.getSize(), null);
        } else {
            data.setBody(pullParser.getText().getBytes("UTF-8"));
        }
        // The size is the decoded length, not the text length; for example, 8 base64 characters
        // give a 6-byte body.
        data.setSize(data.getBody().length);
        data.setBodyHash(NoteStoreClientFactory.hash(data.getBody()));
        return data;
    }

    /**
     * nextText reads the element's text and leaves the parser on its end tag. A value that does
     * not match the compact pattern throws ParseException, which ends the whole parse.
     */
    protected long parseTimestamp(XmlPullParser pullParser) throws XmlPullParserException, IOException, ParseException {
        String text = pullParser.nextText();
        Date date = dateFormat.parse(text);
        return date.getTime();
    }

    protected double parseDouble(XmlPullParser pullParser) throws XmlPullParserException, IOException {
        String text = pullParser.nextText();
        return Double.parseDouble(text);
    }

    /**
     * Short.parseShort throws NumberFormatException above 32767, so a width of 40000, for example,
     * aborts the parse.
     */
    protected short parseShort(XmlPullParser pullParser) throws XmlPullParserException, IOException {
        String text = pullParser.nextText();
        return Short.parseShort(text);
    }

    public void parseNotes(InputStream in, StorageMarker resultListener) 
            throws XmlPullParserException, IOException, ParseException {
        XmlPullParser pullParser = parserFactory.newParser();
        pullParser.setInput(in, "UTF-8");

        int eventType = pullParser.getEventType();
        Note note = null;
        Resource2 resource = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are lowercased, so <Title> and <title> take the same branch.
                String tag = pullParser.getName().toLowerCase();
                if ("note".equals(tag)) {
                    note = new Note();
                    note.setAttributes(new NoteAttributes());
                    NoteAttributes noteAtt = note.getAttributes();
                    // Starts from the account's level, switches to PRO while the free trial is in
                    // use, and then to BASIC for a basic account with no business id. The BASIC
                    // check comes last, so it overrides the trial's PRO. Any exception is logged
                    // and the note simply keeps no former service level.
                    if (correctServiceLevel) {
                        try {
                            int serviceLevel = Global2.accountManager().getAccount().getAccountInfo()
                                    .getServiceLevel().getValue();
                            if (PaywallApiService.getInstance().getTrialInfo().getFreeTrialStatus()
                                    == UsageState.USING.getCode()) {
                                serviceLevel = ServiceLevel.PRO.getValue(); // 如果用户还在试用期,笔记等级固定为pro
                            }
                            if (TextUtils.isEmpty(businessId) && isBasicAccount) {
                                serviceLevel = ServiceLevel.BASIC.getValue();  //非商业号的basic用户笔记等级固定为basic
                            }
                            noteAtt.setFormerServiceLevel(serviceLevel);
                        } catch (Exception e) {
                            log.error("Error correctNoteServiceLevel: " + e, null);
                        }
                    }
                    // A fresh guid is generated for each parsed note, so importing the same XML
                    // twice yields distinct notes. Resources copy this guid at their opening tag.
                    note.setGuid(Evernote.generateUuid());
                } else if ("title".equals(tag)) {
                    note.setTitle(pullParser.nextText());
                } else if ("tag".equals(tag)) {
                    note.addToTagNames(pullParser.nextText());
                } else if ("content".equals(tag)) {
                    // next() moves to the content text. The hash and length are computed from that
                    // same string, and the length counts chars, not bytes.
                    pullParser.next();
                    note.setContent(pullParser.getText());
                    note.setContentHash(NoteStoreClientFactory.hash(note.getContent()));
                    note.setContentLength(note.getContent().length());
                }
                // Note attributes
                else if ("created".equals(tag)) {
                    note.setCreated(parseTimestamp(pullParser));
                } else if ("updated".equals(tag)) {
                    note.setUpdated(parseTimestamp(pullParser));
                } else if ("timestamp".equals(tag)) {
                    // Writes into the resource's attributes, which only the resource-attributes
                    // element creates. That element must therefore come before timestamp.
                    resource.getAttributes().setTimestamp(parseTimestamp(pullParser));
                } else if ("altitude".equals(tag)) {
                    note.getAttributes().setAltitude(parseDouble(pullParser));
                } else if ("longitude".equals(tag)) {
                    note.getAttributes().setLongitude(parseDouble(pullParser));
                } else if ("latitude".equals(tag)) {
                    note.getAttributes().setLatitude(parseDouble(pullParser));
                } else if ("author".equals(tag)) {
                    note.getAttributes().setAuthor(pullParser.nextText());
                } else if ("source-application".equals(tag)) {
                    note.getAttributes().setSourceApplication(pullParser.nextText());
                } else if ("source-url".equals(tag)) {
                    note.getAttributes().setSourceURL(pullParser.nextText());
                } else if ("longitude".equals(tag)) {
                    note.getAttributes().setLatitude(parseDouble(pullParser));
                } else if ("longitude".equals(tag)) {
                    note.getAttributes().setLatitude(parseDouble(pullParser));
                } else if ("source".equals(tag)) {
                    note.getAttributes().setSource(pullParser.nextText());
                } else if ("subject-date".equals(tag)) {
                    note.getAttributes().setSubjectDate(parseTimestamp(pullParser));
                } else if ("content-class".equals(tag)) {
                    note.getAttributes().setContentClass(pullParser.nextText());
                } else if ("application-data".equals(tag)) {
                    // Reads the key attribute. A missing or empty key drops the element. Otherwise
                    // the text is stored under that key in the note's existing ApplicationData, or
                    // in a new one. Repeated elements accumulate, so keys a and b end up in one
                    // map.
                    ApplicationData ad = null;
                    ad = note.getAttributes().getApplicationData();
                    String key = null;
                    for (int ii = 0; ii < pullParser.getAttributeCount(); ii++) {
                        if ("key".equals(pullParser.getAttributeName(ii))) {
                            key = pullParser.getAttributeValue(ii);
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(key)) {
                        // just ignore the whole thing
                        ad = null;
                    } else {
                        // Moves to the element text, which is read with getText rather than
                        // nextText.
                        pullParser.nextToken();
                        if (ad == null) {
                            ad = new ApplicationData();
                        }
                        ad.putToFullMap(key, pullParser.getText());
                    }
                    if (ad != null) {
                        note.getAttributes().setApplicationData(ad);
                    }
                } else if ("place-name".equals(tag)) {
                    note.getAttributes().setPlaceName(pullParser.nextText());
                }
                // Resource
                else if ("resource".equals(tag)) {
                    // Each resource is tied to the current note through its guid and starts at
                    // update sequence number 0.
                    resource = new Resource2();
                    resource.setNoteGuid(note.getGuid());
                    resource.setGuid(Evernote.generateUuid());
                    resource.setUpdateSequenceNum(0);
                } else if ("resource-attributes".equals(tag)) {
                    resource.setAttributes(new ResourceAttributes());
                } else if ("mime".equals(tag)) {
                    resource.setMime(pullParser.nextText());
                } else if ("width".equals(tag)) {
                    resource.setWidth(parseShort(pullParser));
                } else if ("duration".equals(tag)) {
                    resource.setDuration(parseShort(pullParser));
                } else if ("height".equals(tag)) {
                    resource.setHeight(parseShort(pullParser));
                } else if ("file-name".equals(tag)) {
                    resource.getAttributes().setFileName(pullParser.nextText());
                } else if ("recognition".equals(tag)) {
                    resource.setRecognition(parseDataBlock(pullParser));
                } else if ("data".equals(tag)) {
                    resource.setData(parseDataBlock(pullParser));
                } else if ("alternate-data".equals(tag)) {
                    resource.setAlternateData(parseDataBlock(pullParser));
                } else if ("reco-type".equals(tag)) {
                    resource.getAttributes().setRecoType(pullParser.nextText());
                } else if ("camera-make".equals(tag)) {
                    resource.getAttributes().setCameraMake(pullParser.nextText());
                } else if ("camera-model".equals(tag)) {
                    resource.getAttributes().setCameraModel(pullParser.nextText());
                } else if ("attachment".equals(tag)) {
                    // Only the exact strings "true" and "false" are honoured; any other value
                    // leaves the attachment flag untouched.
                    String content = pullParser.nextText();
                    if ("true".equals(content)) {
                        resource.getAttributes().setAttachment(true);
                    } else if ("false".equals(content)) {
                        resource.getAttributes().setAttachment(false);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Only resource and note end tags are acted on. Elements read with nextText
                // already sit on their end tag, and the next() below moves past it, so the loop
                // never sees those end tags.
                String tag = pullParser.getName().toLowerCase();
                if ("resource".equals(tag)) {
                    ((NoteSaver) resultListener).addResource(note, resource);
                    // The resource is handed off at its closing tag and the note at its own. The
                    // listener must be a NoteSaver, or the cast fails.
                    resource = null;
                } else if ("note".equals(tag)) {
                    ((NoteSaver) resultListener).saveNote(note);
                    note = null;
                }
            }
            eventType = pullParser.next();
        }
    }
}
