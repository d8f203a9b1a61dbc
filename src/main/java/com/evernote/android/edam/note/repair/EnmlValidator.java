package com.evernote.android.edam.note.repair;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.breadcrumb.BreadcrumbLog;

import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.note.composer.draft.BaseDraft;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.util.Global2;

import app.draft.DraftLockManager;

import enml.EnmlConverter;

import errors.WrappedException;

import logging.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.ccil.cowan.tagsoup.XMLWriter;

import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import urlvalidation.UrlValidator;

/**
 * Shared utility class for ENML corruption removal and repair.
 */
public final class EnmlValidator {
    protected static final Logger2 LOG = new Logger2(EnmlValidator.class.getSimpleName(), null);

    // Byte arrays that can be written to streams in place of Strings to avoid string encoding
    private static final byte[] TAG_OPEN = "<".getBytes();
    private static final byte[] TAG_CLOSE = ">".getBytes();
    private static final byte[] END_TAG_OPEN = "</".getBytes();
    private static final byte[] SELF_CLOSE = "/>".getBytes();
    private static final byte[] SPACE = " ".getBytes();
    private static final byte[] ATTR_EQ_QUOTE = "=\"".getBytes();
    private static final byte[] QUOTE = "\"".getBytes();
    private static final byte[] ENML_DOCTYPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">".getBytes();
    private static final byte[] XML_DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes();
    private static final byte[] EN_NOTE_OPEN = "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">".getBytes();
    private static final byte[] EN_NOTE_CLOSE = "</en-note>".getBytes();
    private static final byte[] DOCTYPE_OPEN = "<!DOCTYPE".getBytes();
    private static final byte[] ENML_DTD = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">".getBytes();
    // Matches any character that is not a valid XML 1.0 character
    private static final Pattern INVALID_CHAR_PATTERN = Pattern.compile(
            "[^" +
                    "\u0009\r\n" +
                    "\u0020-\uD7FF" +
                    "\uE000-\uFFFD" +
                    "\ud800\udc00-\udbff\udfff" +
            "]");
    private static final Pattern XML_NAME_PATTERN = Pattern.compile("[xX][mM][lL]");

    private static volatile XmlPullParserFactory repairFactory;
    private static volatile XmlPullParserFactory validatorFactory;

    public static final int ZERO = 0;

    private EnmlValidator() {}

    /**
     * Corrupts the file passed in by appending an unclosed tag.
     */
    public static void corruptFile(String path) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "rw");
            long pos = file.length();
            file.seek(pos);
            file.write("<span> corrupted span".getBytes());
            file.getFD().sync();
        } catch (Throwable e) {
            LOG.error(e, null);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (Throwable e2) {
                    LOG.error(e2, null);
                }
            }
        }
    }

    /**
     * Checks the file for invalid XML characters, then validates its content as ENML.
     * Returns false if the file isn't valid.
     */
    public static boolean isValidFile(File fileObj, boolean sendErrorIfNoteInvalid) throws Exception {
        // Filter the entire note checking for surrogate pairs & other invalid chars
        boolean hasIllegalXmlChars = false;

        FileReader fr = null;
        try {
            fr = new FileReader(fileObj);
            BufferedReader frr = new BufferedReader(fr);

            char[] chars = new char[1];
            char[] firstPair = new char[2];

            while (frr.read(chars) > 0) {
                char cur = chars[0];
                char last = firstPair[0];

                if (last != 0) {
                    if (!Character.isLowSurrogate(cur)) {
                        BreadcrumbLog.logEvent("EnmlValidator.hasInvalidXmlCharacters - matching low surrogate not found 0x  " + Integer.toHexString(last));
                        hasIllegalXmlChars = true;
                        break;
                    }
                } else {
                    if (isValidXmlChar(cur)) {
                        continue;
                    } else if (Character.isLowSurrogate(cur)) {
                        BreadcrumbLog.logEvent("EnmlValidator.hasInvalidXmlCharacters - missing matching high surrogate 0x" + Integer.toHexString(cur));
                        hasIllegalXmlChars = true;
                        break;
                    } else if (Character.isHighSurrogate(cur)) {
                        firstPair[0] = cur;
                        continue;
                    }

                    BreadcrumbLog.logEvent("EnmlValidator.hasInvalidXmlCharacters - invalid character 0x" + Integer.toHexString(cur));
                    hasIllegalXmlChars = true;
                    break;
                }

                // If we got here, we're ready to reset our pair
                firstPair[0] = 0;
                firstPair[1] = 0;
            }

            if (firstPair[0] != 0) {
                BreadcrumbLog.logEvent("EnmlValidator.hasInvalidXmlCharacters - matching low surrogate not found 0x" + Integer.toHexString(firstPair[0]));
                hasIllegalXmlChars = true;
            }
        }
        finally {
            if (fr != null) {
                try {
                    fr.close();
                }
                catch (Throwable e) {
                    LOG.error("", e);
                }
            }
        }

        if (hasIllegalXmlChars) {
            final String msg = "isValidEnml() has invalid xml characters";
            LOG.error(msg, null);
            if (sendErrorIfNoteInvalid) {
                ErrorReporter.report(new InvalidEnmlException(msg));
            }

            return false;
        }

        InputStream fis = null;
        try {
            fis = new FileInputStream(fileObj);

            final InputStream bfis = new BufferedInputStream(fis, 32 * 1024);

            return EnmlValidator.validateStream(bfis, sendErrorIfNoteInvalid);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Throwable e) {
                    LOG.error("", e);
                }
            }
        }
    }

    /**
     * Validates the stream as ENML with a strict pull parser.
     */
    private static boolean validateStream(InputStream inputStream, boolean sendErrorIfNoteInvalid) throws Exception {
        try {

            if (validatorFactory == null) {
                synchronized (EnmlValidator.class) {
                    if (validatorFactory == null) {
                        validatorFactory = XmlPullParserFactory.newInstance();
                    }
                }
            }
            // Use a strict parser
            final XmlPullParser parser = validatorFactory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            parser.defineEntityReplacementText("nbsp", " ");

            int eventType = parser.getEventType();

            boolean foundSpecialTag = false;
            boolean foundDocDeclaration = false;
            boolean parsingENML2Note = false;
            boolean foundRootTag = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (foundSpecialTag) {
                    if (eventType == XmlPullParser.IGNORABLE_WHITESPACE) {
                        // Ignoring this.
                    } else {
                        throw new XmlPullParserException("Something after en-note");
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String tagName = parser.getName();
                    if ("en-note".equals(tagName)) {
                        foundSpecialTag = true;
                    }
                } else if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();

                    if (!foundDocDeclaration) {
                        throw new XmlPullParserException("Document is invalid: no grammar found.");
                    }
                    if (parsingENML2Note && !isTagAllowed(name)) {
                        throw new XmlPullParserException("Undeclared tag: " + name);
                    }

                    if (!foundRootTag && parsingENML2Note) {
                        if ("en-note".equals(name.trim())) {
                            foundRootTag = true;
                        } else {
                            throw new XmlPullParserException("Document root element must match DOCTYPE root \"en-note\".");
                        }
                    }

                    if ("a".equals(name)) {
                        int attCount = parser.getAttributeCount();

                        for (int i = 0; i < attCount; i++) {
                            String attrName = parser.getAttributeName(i);

                            attrName = attrName.toLowerCase();

                            if ("href".equals(attrName)) {
                                String attrValue = parser.getAttributeValue(i);
                                attrValue = NoteStoreClientFactory.normalizeUrl(attrValue);
                                // do not fail links that are "#" references
                                if (attrValue != null && !attrValue.startsWith("#") && !UrlValidator.isValidUrl(attrValue)) {
                                    throw new XmlPullParserException("Invalid a href attribute:" + parser.getAttributeValue(i));
                                }
                                break;
                            }
                        }
                    }

                    int attCount = parser.getAttributeCount();

                    for (int i = 0; i < attCount; i++) {
                        String attr = parser.getAttributeName(i);
                        if (parsingENML2Note && !isAttributeAllowed(name, attr)) {
                            throw new XmlPullParserException("Undeclared attribute: " + attr + " on element " + name);
                        }
                        else {
                            String attVal = parser.getAttributeValue(i);
                            if (INVALID_CHAR_PATTERN.matcher(attVal).find()) {
                                throw new XmlPullParserException("An invalid XML character was found in the value of attribute " + parser.getAttributeName(i));
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.CDSECT || eventType == XmlPullParser.ENTITY_REF) {
                    String text = parser.getText();
                    if (INVALID_CHAR_PATTERN.matcher(text).find()) {
                        throw new XmlPullParserException("An invalid XML character was found in the content.");
                    }
                } else if (eventType == XmlPullParser.DOCDECL) {
                    LOG.debug("DOCDECL = " + parser.getText(), null);
                    parsingENML2Note = parser.getText().contains("http://xml.evernote.com/pub/enml2.dtd");
                    foundDocDeclaration = true;
                } else if (eventType == XmlPullParser.PROCESSING_INSTRUCTION && XML_NAME_PATTERN.matcher(parser.getText()).matches()) {
                    throw new XmlPullParserException("The processing instruction target matching \"[xX][mM][lL]\" is not allowed.");
                }

                eventType = parser.nextToken();
            }

            if (!foundSpecialTag) {
                throw new XmlPullParserException("ENML document didn't end with matching <en-note> tag");
            }

            return true;
        } catch (XmlPullParserException xppe) {
            if (sendErrorIfNoteInvalid) {
                ErrorReporter.report(new InvalidEnmlException(xppe.toString()));
            } else {
                ErrorReporter.report(new EnmlParseException(xppe.toString()));
            }

            BreadcrumbLog.logEvent("isValidEnml ENML is invalid! error = " + xppe.toString());
            LOG.error("isValidEnml", xppe);
        }

        return false;
    }

    public static boolean isAttributeAllowed(String element, String attribute) {
        if (element == null || attribute == null) {
            return false;
        }

        element = element.trim();
        attribute = attribute.trim();

        return EnmlWhitelist.tagAttributes.containsKey(element) && EnmlWhitelist.tagAttributes.get(element).contains(attribute);
    }

    public static boolean isTagAllowed(String name) {
        return !(name == null || !EnmlWhitelist.tagAttributes.containsKey(name.trim()));
    }

    public static void updateNoteSnippet(@NonNull Account account, String guid, boolean linked) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("usn", 0);

            String snippet = account.getNotesHelper().generateSnippet2(guid, linked);
            if (snippet != null) {
                cv.put("snippet", snippet);
            }

            // Try to update the record
            int rc = account.getContentWriter().update(ProviderUris.SnippetUris.snippetsUri, cv,
                    "note_guid=?", new String[]{guid});

            // Otherwise insert a new one
            if (rc == 0) {
                cv.put("note_guid", guid);
                account.getContentWriter().insert(ProviderUris.SnippetUris.snippetsUri, cv);
            }
        } catch (Throwable t) {
            LOG.error(t, null);
        }
    }

    // Restores the previous version of the draft content over the current one
    public static void revertNoteContent(@NonNull Account account, String guid, boolean linked, String draftDir) throws Exception {
        try {
            DraftLockManager.getInstance().lock(guid);

            if (!BaseDraft.hasPreviousVersion(account, guid, linked)) {
                throw new RuntimeException("previous version does not exist:" + guid);
            }

            String noteDir = account.getLocalStore().getNotePath2(guid, linked, false);
            if (null == draftDir) {
                draftDir = noteDir + "/draft";
            }
            String draft = draftDir + "/content.enml";

            File draftFile = new File(draft);
            if (draftFile.exists()) {
                draftFile.delete();
            }

            File draftPrev = new File(draft + ".prev");
            if (draftPrev.exists()) {
                draftPrev.renameTo(draftFile);
            }

            // delete the note's .html files
            ArrayList<String> deletedFiles = new ArrayList<String>();
            deletedFiles.add(".html");
            FileUtils.deleteFilesWithSuffixes(noteDir, deletedFiles);

            // update the snippet if necessary
            updateNoteSnippet(account, guid, linked);
        } finally {
            DraftLockManager.getInstance().unlock(guid);
        }
    }

    public static void recoverNote(Account account, String guid, boolean linked) throws Exception {
        DraftLockManager.getInstance().lock(guid);
        try {
            ArrayList<EnmlConverter.MediaRef> resourceList = new ArrayList<EnmlConverter.MediaRef>();
            InputStream is = account.getLocalStore().openNoteStream(guid, linked);
            if (is == null) {
                throw new IOException("Unable to retrieve content");
            }
            BufferedReader r = new BufferedReader(new InputStreamReader(is), 8192);

            EnmlConverter enmlConvert = new EnmlConverter();
            Uri resourceUri = linked ? ProviderUris.LinkedResourceUris.linkedResourcesUri : ProviderUris.ResourceUris.resourcesUri;
            Cursor cc = null;
            try {
                cc = account.getContentReader()
                        .query(resourceUri,
                                new String[] {
                                        "mime",
                                        "hash"
                                },
                                "note_guid =? ",
                                new String[] {
                                    guid
                                },
                                null);
                if (cc != null && cc.getCount() > 0 && cc.moveToFirst()) {
                    do {
                        EnmlConverter.MediaRef ri = new EnmlConverter.MediaRef(cc.getBlob(1), cc.getString(0));
                        resourceList.add(ri);
                    } while (cc.moveToNext());
                }
            } catch (Exception e) {
                LOG.error("recoverNote()::", e);
            } finally {
                if (cc != null) {
                    cc.close();
                }
            }
            final String contentPath = account.getLocalStore().getEnmlPath(guid, linked, false, false);
            // then update contentEnml
            final String temp = contentPath + ".temp";
            File tempFile = new File(temp);
            FileOutputStream fos = new FileOutputStream(tempFile);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos), 8192);

            File content = new File(contentPath);

            try {
                // recover the content file from the hashed resources.
                // The note keeps its plain text (as HTML) and gets its resources back.
                enmlConvert.writeNoteFromFile(null, bw, EnmlConverter.textToHtml(enmlConvert.extractPlainText(r).toString(), false), resourceList);
                bw.flush();
                fos.getFD().sync();
            } finally {
                try {
                    fos.close();
                } catch (Exception e) {
                    LOG.error("recoverNote()::ignore exception", e);
                }
                try {
                    r.close();
                } catch (Exception e) {
                    LOG.error("recoverNote()::ignore exception", e);
                }
            }

            if (content.exists()) {
                content.delete();
            }
            tempFile.renameTo(content);

            String draftFullPath = account.getLocalStore().getNotePath2(guid, linked, false);
            final String draftBase = draftFullPath + "/draft";

            // Get rid of any outstanding previous draft
            final String draft = draftBase + "/content.enml.prev";
            File draftFile = new File(draft);
            if (draftFile.exists()) {
                draftFile.delete();
            }

            // delete the note's .html files
            ArrayList<String> deletedFiles = new ArrayList<String>();
            deletedFiles.add(".html");
            FileUtils.deleteFilesWithSuffixes(draftFullPath, deletedFiles);

            // update the snippet if necessary
            updateNoteSnippet(account, guid, linked);

        } finally {
            DraftLockManager.getInstance().unlock(guid);

        }
    }

    /**
     * Strips invalid XML characters into a temp file, runs TagSoup over it into a second temp file and then runs the
     * custom ENML repairs on that result. If the custom repairs fail, the TagSoup result is run through TagSoup again instead.
     *
     * @param inputFile An input stream containing ENML.
     * @param outputFile The stream the repaired ENML is written to.
     */
    public static void repairEnml(InputStream inputFile, OutputStream outputFile, RepairOptions options) throws Exception {
        OutputStream bos = null;
        InputStream is = null;

        File oFile = null, tempFile = null;

        try {
            // Step zero: Fix the invalid chars, which will need to go in a temp file
            tempFile = NetworkUtils.createTempFile("temp_invalid_char_" + Evernote.generateUuid() + ".enml", false);
            stripInvalidXmlChars(inputFile, tempFile);
            bos = null;
            is = null;

            // Step one: Run the tag soup stream parser
            try {
                is = new FileInputStream(tempFile);

                is = new BufferedInputStream(is, 8 * 1024);
                oFile = NetworkUtils.createTempFile("temp_" + Evernote.generateUuid() + "_repair_local.enml", false);
                bos = new FileOutputStream(oFile);
                OutputStream bufferedOut = new BufferedOutputStream(bos, 8 * 1024);

                BreadcrumbLog.logEvent("EnmlValidator.repairEnml - repairing using tag soup and saving to a temp file...");
                runTagSoup(is, bufferedOut);
                BreadcrumbLog.logEvent("EnmlValidator.repairEnml - ... done");

                bufferedOut.flush();

                ((FileOutputStream) bos).getFD().sync();
                bos.close();
                bos = null;
            } catch (Exception e) {
                LOG.error("Something went wrong while using tagsoup... ", e);

                BreadcrumbLog.logEvent("EnmlValidator.repairEnml - Something went wrong when repairing using tag soup");
                throw e;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable e) {
                        LOG.error(e, null);
                    }
                }
                // delete the temp files made....
                if (tempFile != null) {
                    try {
                        tempFile.delete();
                    } catch (Throwable e) {
                        LOG.error(e, null);
                    }
                }
                is = null;
            }

            is = null;

            try {
                // Step two: Use the custom repair parser to run more repairs
                try {
                    BreadcrumbLog.logEvent("EnmlValidator.repairEnml - running custom ENML repair procedures...");
                    is = new FileInputStream(oFile);
                    is = new BufferedInputStream(is, 8 * 1024);
                    repairStream(is, outputFile, options);

                    BreadcrumbLog.logEvent("EnmlValidator.repairEnml - ... done.");
                } catch (Exception ex) {
                    LOG.error("... Something went wrong, at least run tag soup.", ex);
                    BreadcrumbLog.logEvent("EnmlValidator.repairEnml - ... Something went wrong, at least run tag soup.");
                    RepairException rex = new RepairException("repairENMLInternal failed!!!!! ", ex);
                    // all the repairs are failed. so, report the failure.
                    ErrorReporter.report(rex);
                    if (is != null) {
                        is.close();
                    }
                    is = new BufferedInputStream(new FileInputStream(oFile), 8 * 1024);
                    runTagSoup(is, outputFile);
                    BreadcrumbLog.logEvent("EnmlValidator.repairEnml - ... done.");
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Throwable e) {
                            LOG.error(e, null);
                        }
                    }
                    is = null;
                }
            } finally {
                if (oFile != null) {
                    try {
                        oFile.delete();
                    } catch (Throwable e) {
                        LOG.error(e, null);
                    }
                    oFile = null;
                }
            }
        } catch (Exception e) {
            LOG.error("repairEnml", e);
            RepairException rex = new RepairException("EnmlValidator.repairENML failed completely!", e);
            ErrorReporter.report(rex);

            throw e;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Throwable e) {
                    LOG.error(e, null);
                }
            }
            if (oFile != null) {
                try {
                    oFile.delete();
                } catch (Throwable e) {
                    LOG.error(e, null);
                }
            }
        }
    }

    /**
     * Does ENML repairs. It's used by the public method only.
     */
    private static void repairStream(
            InputStream inputFile, OutputStream outputFile,
            RepairOptions options) throws Exception {
        // Lazily create the shared factory with double-checked locking
        if (repairFactory == null) {
            synchronized (EnmlValidator.class) {
                if (repairFactory == null) {
                    repairFactory = XmlPullParserFactory.newInstance();
                    repairFactory.setValidating(false);
                    repairFactory.setNamespaceAware(false);
                    repairFactory.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
                    repairFactory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
                }
            }
        }

        String attrNameStr;
        String tagNameStr;
        boolean enml20 = options.isEnml2;
        StringBuilder sb = new StringBuilder();
        int[] loc = new int[2];
        StringBuilder lastCharFragment = new StringBuilder();

        boolean isDocInserted = false;

        class StackEntry {
            boolean skipEndTag;

            StackEntry(String t) {
            }

            StackEntry(String t, boolean skipEndTag) {
                this.skipEndTag = skipEndTag;
            }
        }

        XmlPullParser parser = repairFactory.newPullParser();
        parser.setInput(inputFile, "UTF-8");
        parser.defineEntityReplacementText("nbsp", " ");

        int eventType = parser.getEventType();

        boolean foundSpecialTag = false;
        boolean foundDocDeclaration = false;

        Stack<StackEntry> stack = new Stack<StackEntry>();

        outputFile.write(XML_DECL);

        while (eventType != XmlPullParser.END_DOCUMENT && !foundSpecialTag) {

            if (eventType == XmlPullParser.START_TAG) {

                // set once the element has been pushed as an entry whose end tag gets dropped
                boolean postPoned = false;
                tagNameStr = parser.getName().toLowerCase();

                try {
                    if (!foundDocDeclaration && options.addMissingDeclarations) {
                        BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - DTD declaration was not found! Adding in the ENML2 decl");

                        outputFile.write(ENML_DTD);

                        enml20 = true;

                        foundDocDeclaration = true;
                    }

                    if (!options.skipDeclarationChecks && enml20 && !isTagAllowed(tagNameStr)) {
                        BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - dropping undeclared element " + tagNameStr);
                    } else {
                        writeTag:
                        {
                            if (enml20) {
                                if (isDocInserted) {
                                    if ("en-note".equals(tagNameStr)) {
                                        // 1. drop <en-note> tag.
                                        BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - already within <en-note>, but encountered another one. Drop it.");
                                        break writeTag;
                                    }
                                } else {
                                    if (!"en-note".equals(tagNameStr) && options.addMissingDeclarations) {
                                        // 2. no <en-note> tag.
                                        BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - root element is NOT <en-note>. Adding it.");
                                        outputFile.write(EN_NOTE_OPEN);
                                    }

                                    // either way, mark the document as inserted.
                                    isDocInserted = true;
                                }
                            }

                            int attCount = parser.getAttributeCount();

                            // <en-media> elements are dropped when their hash attribute names a missing resource
                            if ("en-media".equals(tagNameStr)
                                    && options.missingResourceHashes != null && !options.missingResourceHashes.isEmpty()) {
                                boolean isMissingRes = false;

                                for (int i = 0; i < attCount; i++) {
                                    attrNameStr = parser.getAttributeName(i).toLowerCase();

                                    if ("hash".equals(attrNameStr)) {
                                        String hashText = parser.getAttributeValue(i);
                                        if (hashText != null && options.missingResourceHashes.contains(hashText)) {
                                            isMissingRes = true;
                                            BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - dropping missing resource reference in note, hash: " + hashText);
                                        }
                                        break;
                                    }
                                }

                                if (isMissingRes) {
                                    postPoned = true;
                                    stack.add(new StackEntry(tagNameStr, true));
                                    break writeTag;
                                }
                            }


                            outputFile.write(TAG_OPEN);
                            outputFile.write(tagNameStr.getBytes());

                            for (int i = 0; i < attCount; i++) {
                                attrNameStr = parser.getAttributeName(i).toLowerCase();

                                final String attrVal = parser.getAttributeValue(i);

                                if (enml20 && !options.skipDeclarationChecks && !isAttributeAllowed(tagNameStr, attrNameStr)) {
                                    BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - dropping undeclared attribute " + attrNameStr + " of element " + tagNameStr);
                                } else {
                                    outputFile.write(SPACE);
                                    outputFile.write(attrNameStr.getBytes());
                                    outputFile.write(ATTR_EQ_QUOTE);

                                    // An invalid a href value is replaced with "#"
                                    final String x;
                                    if ("a".equals(tagNameStr) && "href".equals(attrNameStr)) { //deal with 'a href' tag
                                        x = NoteStoreClientFactory.normalizeUrl(attrVal);
                                    } else {
                                        x = null;
                                    }

                                    String attrValue = attrVal;

                                    if (x != null && !x.startsWith("#") && !UrlValidator.isValidUrl(x)) {
                                        attrValue = "#";
                                        BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - invalid a href value, replacing with #");
                                    }

                                    sb.setLength(0);

                                    final char[] chars = attrValue.toCharArray();
                                    com.evernote.note.composer.richtext.SpannedHtmlWriter.appendEscaped(sb, null, 0, chars.length, chars);
                                    outputFile.write(sb.toString().getBytes());

                                    outputFile.write(QUOTE);
                                }
                            }

                            if (tagNameStr.equals("br")) {
                                BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - self closing br tag");
                                outputFile.write(SPACE);
                                outputFile.write(SELF_CLOSE);
                            } else {
                                outputFile.write(TAG_CLOSE);
                            }
                        }
                    }
                } finally {
                    if (!postPoned) {
                        stack.add(new StackEntry(tagNameStr));
                    }
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                StackEntry e;
                tagNameStr = parser.getName().toLowerCase();

                try {
                    e = stack.pop();
                } catch (EmptyStackException ese) {
                    // This can happen in the case where there are too many end element tags in html being parsed
                    if (Global2.features().isDevelopmentBuild()) {
                        throw ese;
                    } else {
                        ErrorReporter.report(new WrappedException(ese));
                    }

                    e = null;
                }

                if (!options.skipDeclarationChecks && enml20 && !isTagAllowed(tagNameStr)) {
                    BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - dropping invalid end tag: " + tagNameStr);
                } else if (e != null && e.skipEndTag) {
                    BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - dropping end tag: " + e + "/" + tagNameStr);
                } else {
                    final String tag = parser.getName().toLowerCase();
                    if (tag.equals("br")) {
                        BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - dropping end br tag: " + e + "/" + tag);
                    } else if ("en-note".equalsIgnoreCase(tag)) {
                        // make sure en-note is paired with start en-note. Ignore them elsewhere.
                        if (stack.empty()) {
                            // only handle top-level en-note here as en-note is embed in one doc.
                            outputFile.write(END_TAG_OPEN);
                            outputFile.write(tag.getBytes());
                            outputFile.write(TAG_CLOSE);

                            foundSpecialTag = true;
                        }
                    } else {
                        outputFile.write(END_TAG_OPEN);
                        outputFile.write(tag.getBytes());
                        outputFile.write(TAG_CLOSE);
                    }
                }
            } else if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.CDSECT) {
                final char[] chars = parser.getTextCharacters(loc);
                sb.setLength(0);
                com.evernote.note.composer.richtext.SpannedHtmlWriter.appendEscaped(sb, null, loc[0], loc[1], chars);
                outputFile.write(sb.toString().getBytes());
            } else if (eventType == XmlPullParser.ENTITY_REF) {
                final char[] chars = parser.getTextCharacters(loc);

                // Fix up a possibly corrupted surrogate pair that spanned two entity references
                if (loc[1] == 1 && Character.isHighSurrogate(chars[loc[0]])) {
                    lastCharFragment.append(chars[loc[0]]);

                    eventType = parser.nextToken();
                    continue;
                } else if (lastCharFragment.length() == 1 && Character.isHighSurrogate(lastCharFragment.charAt(0))) {
                    if (loc[1] != 1 || !Character.isLowSurrogate(chars[loc[0]])) {
                        lastCharFragment.setLength(0);
                    }
                } else if (loc[1] == 1 && Character.isLowSurrogate(chars[loc[0]])) {
                    // Ignore a dangling low surrogate
                    eventType = parser.nextToken();
                    continue;
                }

                lastCharFragment.append(chars, loc[0], loc[1]);

                final char[] t = lastCharFragment.toString().toCharArray();

                sb.setLength(0);
                lastCharFragment.setLength(0);

                com.evernote.note.composer.richtext.SpannedHtmlWriter.appendEscaped(sb, null, 0, t.length, t);
                outputFile.write(sb.toString().getBytes());
            } else if (eventType == XmlPullParser.DOCDECL) {
                String docDecl = parser.getText();
                if (docDecl.contains("http://xml.evernote.com/pub/enml2.dtd")) {
                    BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - document is ENML2");
                    enml20 = true;
                }

                outputFile.write(DOCTYPE_OPEN);
                outputFile.write(SPACE);
                outputFile.write(docDecl.getBytes());
                outputFile.write(TAG_CLOSE);

                foundDocDeclaration = true;
            }

            eventType = parser.nextToken();
        }

        // Add the end tag if necessary
        if (!foundSpecialTag && options.addMissingDeclarations) {
            BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - document did NOT end with <en-note>. Add it.");
            outputFile.write(EN_NOTE_CLOSE);
        }
    }

    /**
     * Runs TagSoup over the input and writes the result to the output as UTF-8 XML.
     */
    public static void runTagSoup(InputStream inputFile, OutputStream outputFile) throws Exception {
        final Parser s = new Parser();
        final HTMLSchema schema = new HTMLSchema();

        final OutputStreamWriter oStream = new OutputStreamWriter(outputFile, "UTF-8");
        final XMLWriter xmlWriter = new XMLWriter(oStream);
        xmlWriter.setOutputProperty(XMLWriter.ENCODING, "UTF-8");

        s.setContentHandler(xmlWriter);
        s.setProperty("http://xml.org/sax/properties/lexical-handler", xmlWriter);
        s.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", schema);

        InputSource src = new InputSource();
        src.setByteStream(inputFile);
        src.setEncoding("UTF-8");
        s.parse(src);
    }

    /**
     * Copies the input into the output file, dropping characters that are not valid in XML and unpaired surrogates.
     */
    private static void stripInvalidXmlChars(InputStream inputFile, File outputFile) throws Exception {
        InputStreamReader stream = null;
        FileOutputStream fStream = null;
        BufferedOutputStream bStream = null;

        try {
            fStream = new FileOutputStream(outputFile);
            bStream = new BufferedOutputStream(fStream);

            stream = new InputStreamReader(inputFile);
            BufferedReader buffer = new BufferedReader(stream);

            char[] chars = new char[1];
            char[] firstPair = new char[2];

            while (buffer.read(chars) > 0) {
                char cur = chars[0];
                char last = firstPair[0];

                if (last != 0) {
                    if (!Character.isLowSurrogate(cur)) {
                        BreadcrumbLog.logEvent("EnmlValidator.stripInvalidXmlChars - stripping high surrogate without matching low surrogate 0x" + Integer.toHexString(firstPair[0]));
                        if (isValidXmlChar(cur)) {
                            bStream.write(new String(chars).getBytes());
                        } else if (Character.isHighSurrogate(cur)) {
                            firstPair[0] = cur;
                            continue;
                        }
                    } else {
                        firstPair[1] = cur;
                        bStream.write(new String(firstPair).getBytes());
                    }

                } else {
                    if (isValidXmlChar(cur)) {
                        bStream.write(new String(chars).getBytes());
                        continue;
                    } else if (Character.isLowSurrogate(cur)) {
                        BreadcrumbLog.logEvent("EnmlValidator.stripInvalidXmlChars - stripping low surrogate without matching high surrogate: 0x" + Integer.toHexString(cur));
                        continue;
                    } else if (Character.isHighSurrogate(cur)) {
                        firstPair[0] = cur;
                        continue;
                    }

                    BreadcrumbLog.logEvent("EnmlValidator.stripInvalidXmlChars - stripping invalid character 0x" + Integer.toHexString(cur));
                }

                firstPair[0] = 0;
                firstPair[1] = 0;
            }
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (Throwable e) {
                    LOG.error("", e);
                }
            }

            if (bStream != null) {
                bStream.flush();
            }

            if (fStream != null) {
                fStream.flush();
                fStream.getFD().sync();
                fStream.close();
            }

            if (bStream != null) {
                bStream.close();
            }
        }
    }

    private static boolean isValidXmlChar(char cur) {
        /*
           Characters that are valid in an XML document, per Section 2.2 of the W3C's XML specification.

           The following ranges of Unicode characters are valid in an XML document:

            * #x9 | #xA | #xD
            * [#x20-#xD7FF]
            * [#xE000-#xFFFD]
            * [#x10000-#x10FFFF]
        */
        return
                cur == 0x9 || cur == 0xA || cur == 0xD ||
                        (cur >= 0x20 && cur <= 0xD7FF) ||
                        (cur >= 0xE000 && cur <= 0xFFFD);
    }

    public static final class InvalidEnmlException extends Exception {
        public InvalidEnmlException(String message) {
            super(message);
        }
    }

    public static final class RepairException extends Exception {
        public RepairException(String message) {
            super(message);
        }

        public RepairException(String message, Throwable fatal) {
            super(message, fatal);
        }
    }

    public static final class EnmlParseException extends Exception {
        public EnmlParseException(String message) {
            super(message);
        }
    }

    public static class RepairOptions {
        /** Whether auto add missing declaration or note tag if necessary. */
        public boolean addMissingDeclarations;
        /** Whether to treat the document as ENML2 from the start. */
        public boolean isEnml2;
        /** If bypass check for declared attributes and elements. */
        public boolean skipDeclarationChecks;

        /** Hashes of missing resources; <en-media> elements referencing them are dropped. */
        public Set<String> missingResourceHashes;
    }
}
