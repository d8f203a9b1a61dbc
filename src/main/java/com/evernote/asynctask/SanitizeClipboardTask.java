/*
 * Turns clipboard HTML into note markup with local attachments, on an AsyncTask background thread.
 * doInBackground first parses the HTML with a relaxed pull parser and sorts img and object sources
 * into provider, local-file and remote lists, repairing the markup once if parsing fails. Provider
 * URIs become attachments directly. Remote URLs are downloaded into temp files while a latch holds
 * the thread until the downloads report back, and local files are copied. A second parse then
 * rewrites the markup, pointing matched img tags at their attachments and stripping internal
 * attributes, and subclasses receive the html and attachments in onPostExecute.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.android.permission.sharing.SharingContentProvider;
import com.evernote.client.Account;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.UrlTextProcessor;
import com.evernote.note.composer.richtext.SpannedHtmlWriter;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.util.Global2;

import download.DownloadListener2;

import logging.Logger2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class knows how to convert HTML to a format that can be understood inside a note
 */
public abstract class SanitizeClipboardTask extends AsyncTask<Void, Void, SanitizeClipboardTask.SanitizeResult> {

    protected static final Logger2 LOG = Logger2.forClass(SanitizeClipboardTask.class);

    private Account account;
    private String html;
    /**
     * Null when the factory cannot be created; doInBackground then returns the input HTML
     * untouched.
     */
    private XmlPullParserFactory parserFactory;
    /**
     * Application context, passed to each Attachment built in doInBackground.
     */
    protected Context context = Evernote.getAppContext();

    /**
     * Tag fragments written straight into the output stream when findAndReplaceSrcUrls rebuilds
     * each element; getBytes uses the platform default charset.
     */
    private static final byte[] OPEN_TAG_BYTES = "<".getBytes();
    private static final byte[] CLOSE_TAG_BYTES = ">".getBytes();
    private static final byte[] END_TAG_OPEN_BYTES = "</".getBytes();
    private static final byte[] SELF_CLOSE_BYTES = "/>".getBytes();
    private static final byte[] SPACE_BYTES = " ".getBytes();
    private static final byte[] ATTR_EQUALS_BYTES = "=\"".getBytes();
    private static final byte[] QUOTE_BYTES = "\"".getBytes();

    /**
     * Create a new instance of this class to sanitize the HTML data passed in
     */
    public SanitizeClipboardTask(Account account, String html) {
        this.account = account;
        this.html = html;
        try {
            parserFactory = XmlPullParserFactory.newInstance();
            // Relaxed mode makes the parser more tolerant of HTML that is not strict XML; input it
            // still rejects goes through the repair path in findResourceUrls.
            parserFactory.setFeature(Xml.FEATURE_RELAXED, true);
        } catch (XmlPullParserException e) {
            LOG.warn(e, null);
        }
    }

    /**
     * Scans img and object start tags and files each src into one of three lists: provider or
     * sharing content URIs into lastResortList, sources starting with "file" into fileList, and
     * all others except data: URIs into urlList. Returns the bytes that were actually parsed,
     * which are the repaired bytes after a retry, so the rewrite in findAndReplaceSrcUrls reads
     * the same markup. A parse error with allowTagSoup false keeps whatever was collected before
     * it.
     */
    private byte[] findResourceUrls(byte[] chunk, List<ResourceUrl> urlList,
                                    List<ResourceUrl> lastResortList, List<ResourceUrl> fileList,
                                    boolean allowTagSoup) throws Exception {

        LOG.debug("Looking for src urls, allowTagSoup = " + allowTagSoup, null);
        try {
            XmlPullParser parser = parserFactory.newPullParser();

            parser.setInput(new ByteArrayInputStream(chunk), "UTF-8");
            // Gives &nbsp; references a replacement text so they resolve as a known entity.
            parser.defineEntityReplacementText("nbsp", " ");

            // Step through the XML...
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                // Found an opening tag
                case XmlPullParser.START_TAG:
                    String name = parser.getName();

                    if ("img".equals(name) || "object".equals(name)) {
                        int numAttributes = parser.getAttributeCount();

                        // The object is added to a list as soon as src is seen, so hash, type and
                        // other attributes after src still fill the same listed object; a tag with
                        // no src attribute is never listed.
                        ResourceUrl resourceUrl = new ResourceUrl();
                        for (int i = 0; i < numAttributes; i++) {
                            String attr = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);

                            if ("src".equals(attr)) {
                                resourceUrl.src = value;

                                // provider urls go to the last resort list
                                if (resourceUrl.src != null && (resourceUrl.src.startsWith(
                                        ProviderUris.providerRootUri.toString())
                                        || resourceUrl.src.startsWith("content://" + SharingContentProvider.authority))) {
                                    lastResortList.add(resourceUrl);
                                } else if (resourceUrl.src != null && resourceUrl.src.startsWith("file")) {
                                    fileList.add(resourceUrl);
                                } else if (resourceUrl.src == null || !resourceUrl.src.startsWith("data:")) {
                                    // A data: URI goes into no list, so its img tag later keeps
                                    // its src unchanged.
                                    urlList.add(resourceUrl);
                                }

                            } else if ("hash".equals(attr)) {
                                resourceUrl.hash = value;
                            } else if ("type".equals(attr)) {
                                resourceUrl.type = value;
                            } else if ("attachment_type".equals(attr)) {
                                try {
                                    // A missing or non-numeric attachment_type leaves the default
                                    // of 0.
                                    resourceUrl.attachmentType = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    // not a big deal
                                }
                            } else if ("filesize".equals(attr)) {
                                resourceUrl.fileSize = value;
                            } else if ("filename".equals(attr)) {
                                resourceUrl.fileName = value;
                            }
                        }
                    }
                    break;
                }

                // nextToken also reports comments, entity references and other raw tokens; only
                // START_TAG is acted on here.
                eventType = parser.nextToken();
            }

        } catch (XmlPullParserException e) {
            if (allowTagSoup) {
                // Try it again, but repair it first.
                LOG.warn("Failed parsing HTML, retrying after repair", e);

                // try again
                urlList.clear();
                // All three lists are emptied so entries from the failed partial parse are not
                // repeated by the retry.
                lastResortList.clear();
                fileList.clear();

                ByteArrayOutputStream cleanedENML = new ByteArrayOutputStream();

                EnmlValidator.RepairOptions options = new EnmlValidator.RepairOptions();
                options.addMissingDeclarations = false;
                options.isEnml2 = true;
                options.skipDeclarationChecks = true;

                EnmlValidator.repairEnml(
                        new java.io.ByteArrayInputStream(chunk),
                        cleanedENML,
                        options);

                // Recurses once with allowTagSoup false, so a second failure is logged and the
                // repaired bytes are returned instead of another repair.
                return findResourceUrls(cleanedENML.toByteArray(), urlList, lastResortList, fileList, false);
            }

            LOG.warn("Failed parsing HTML even after repair", e);
        }

        // Without a retry this is the input array itself, including after a parse failure with
        // allowTagSoup false.
        return chunk;
    }

    @NonNull
    private File createTempFileWithExtension(ResourceUrl resourceUrl) throws IOException {
        String fileExtension = getFileExtension(resourceUrl);
        String suffix = fileExtension;

        String fileName = getFileName(resourceUrl);
        String prefix;
        if (fileName != null) {
            fileName = fileName.replaceAll("[^a-zA-Z0-9.-]", "_");
            prefix = fileName + "_";
        } else {
            prefix = "";
        }
        // A src with no slash gives an empty prefix, which becomes tmp here.
        if (prefix.length() < 3) {
            // temp file prefixes need at least three characters
            prefix = prefix + "tmp";
        }

        File tempFile = File.createTempFile(prefix, suffix, new File(Global2.file().getItemPath(0)));
        return tempFile;
    }

    /**
     * Takes the text after the last slash of the query-stripped src and returns it from its last
     * dot, dot included, e.g. .png for /img/a.b.png; returns null when that text has no dot.
     */
    private String getFileExtension(ResourceUrl resourceUrl) {
        String srcWithoutQuery = getSrcWithoutQuery(resourceUrl.src);
        int fileNameStart = srcWithoutQuery.lastIndexOf("/");
        if (fileNameStart >= 0) {
            srcWithoutQuery = srcWithoutQuery.substring(fileNameStart + 1);
        }
        int extensionStart = srcWithoutQuery.lastIndexOf(".");
        if (extensionStart >= 0) {
            return srcWithoutQuery.substring(extensionStart);
        }
        return null;
    }

    private String getFileName(ResourceUrl resourceUrl) {
        String srcWithoutQuery = getSrcWithoutQuery(resourceUrl.src);
        String fileName = null;
        int fileNameStart = srcWithoutQuery.lastIndexOf("/");
        if (fileNameStart != -1) {
            fileName = srcWithoutQuery.substring(fileNameStart);
            int extensionStart = fileName.lastIndexOf(".");
            if (extensionStart != -1) {
                fileName = fileName.substring(0, extensionStart);
            }
        }
        return fileName;
    }

    /**
     * Cuts src at its first question mark; src must not be null.
     */
    private String getSrcWithoutQuery(String src) {
        int indexOfParamStart = src.indexOf("?");
        if (indexOfParamStart != -1) {
            return src.substring(0, indexOfParamStart);
        }
        return src;
    }

    /**
     * Re-serializes the parsed markup into a string, rewriting img tags whose src is a key in map
     * and dropping internal attributes on every element. Keys in map are the src strings recorded
     * by doInBackground for each downloaded or copied attachment. Any parse error is thrown, and
     * doInBackground catches it and falls back to the original HTML.
     */
    private String findAndReplaceSrcUrls(Map<String, Attachment> map, byte[] html) throws Exception {
        LOG.debug("findAndReplaceSrcUrls", null);

        ByteArrayOutputStream out = new ByteArrayOutputStream(html.length);

        // Reusable buffers
        StringBuilder escapeBuffer = new StringBuilder();
        // Receives the start offset and length from getTextCharacters for each text token.
        int[] holderForStartAndLength = new int[2];

        final UrlTextProcessor urlTextProcessor = new UrlTextProcessor(account);

        XmlPullParser parser = parserFactory.newPullParser();

        parser.setInput(new ByteArrayInputStream(html), "UTF-8");
        parser.defineEntityReplacementText("nbsp", " ");

        int eventType = parser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT) {
            switch(eventType) {

            // Found an opening tag
            case XmlPullParser.START_TAG:
                String name = parser.getName();

                out.write(OPEN_TAG_BYTES);
                // Start tag names are written as parsed, while end tag names below are
                // lower-cased.
                out.write(name.getBytes());

                if ("img".equals(name)) {
                    // Here, images are spit out as attachments with hashes

                    int numAttributes = parser.getAttributeCount();
                    // foundSrc only drives the warning below; foundHash decides whether a hash
                    // attribute still has to be added.
                    boolean foundSrc = false;
                    boolean foundHash = false;
                    Attachment attachment = null;
                    String classValue= null;
                    for (int i = 0; i < numAttributes; i++) {

                        String attr = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);

                        switch (attr) {
                        case "src":
                            // Swaps the source for the attachment URI when this src was downloaded
                            // or copied; otherwise the original value is written.
                            attachment = map.get(value);
                            if (attachment != null) {
                                value = attachment.getUri().toString();
                            }

                            foundSrc = true;
                            // Intentional fall through -- the src is written out like the others

                        case "type":
                        case "width":
                        case "height":
                        case "hash":
                            // Set once a hash attribute is seen; type, width and height are
                            // written unchanged.
                            foundHash = foundHash || attr.equals("hash");

                            // Spit the key/value pair to output buffer
                            out.write(SPACE_BYTES);
                            out.write(attr.getBytes());
                            out.write(ATTR_EQUALS_BYTES);
                            escapeBuffer.setLength(0);
                            char[] data = value.toCharArray();
                            SpannedHtmlWriter.appendEscaped(escapeBuffer, null, 0, data.length, data);
                            out.write(escapeBuffer.toString().getBytes());
                            out.write(QUOTE_BYTES);
                            break;
                        case "class":
                            // Held back and written after the loop, because a matched attachment
                            // replaces it with en-media.
                            classValue = value;
                            break;
                        default:
                            // Internal metadata attributes are dropped from the output.
                            if (isInternalAttr(attr)) {
                                break;
                            }

                            // Spit the key/value pair to output buffer
                            out.write(SPACE_BYTES);
                            out.write(attr.getBytes());
                            out.write(ATTR_EQUALS_BYTES);
                            escapeBuffer.setLength(0);
                            char[] data2 = value.toCharArray();
                            SpannedHtmlWriter.appendEscaped(escapeBuffer, null, 0, data2.length, data2);
                            out.write(escapeBuffer.toString().getBytes());
                            out.write(QUOTE_BYTES);
                        }

                    }

                    // For a matched attachment the encoded hash is written as hash, only if the
                    // tag had none, and always as id, and class is set to en-media in place of any
                    // class the tag had.
                    if (attachment != null) {
                        byte[] hashBytes = NoteStoreClientFactory.encode(attachment.hash).getBytes();

                        if (!foundHash) {
                            out.write(SPACE_BYTES);
                            out.write("hash".getBytes());
                            out.write(ATTR_EQUALS_BYTES);
                            out.write(hashBytes);
                            out.write(QUOTE_BYTES);
                        }

                        out.write(SPACE_BYTES);
                        out.write("id".getBytes());
                        out.write(ATTR_EQUALS_BYTES);
                        out.write(hashBytes);
                        out.write(QUOTE_BYTES);

                        out.write(SPACE_BYTES);
                        out.write("class".getBytes());
                        out.write(ATTR_EQUALS_BYTES);
                        out.write("en-media".getBytes());
                        out.write(QUOTE_BYTES);
                    } else if (!TextUtils.isEmpty(classValue)) {
                        // add class attribute at the end
                        out.write(SPACE_BYTES);
                        out.write("class".getBytes());
                        out.write(ATTR_EQUALS_BYTES);
                        escapeBuffer.setLength(0);
                        char[] classData = classValue.toCharArray();
                        SpannedHtmlWriter.appendEscaped(escapeBuffer, null, 0, classData.length, classData);
                        out.write(escapeBuffer.toString().getBytes());
                        out.write(QUOTE_BYTES);
                    }

                    if (!foundSrc) {
                        LOG.warn("!!!!!src NOT FOUND!!!!!!", null);
                    }
                } else {
                    boolean isATag = "a".equals(name);

                    // Write each key/value pair attribute.
                    int numAttributes = parser.getAttributeCount();
                    for (int i = 0; i < numAttributes; i++) {
                        String attr = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);

                        // Link targets pass through UrlTextProcessor; the sink keeps the last link
                        // URL, or the last text piece when no link was found, and that becomes the
                        // href written below.
                        if (isATag && attr.equals("href")) {
                            value = (String) urlTextProcessor.tokenize(value, new UrlTextProcessor.ResultSink() {
                                String link;
                                String text;
                                @Override
                                public void appendLink(String linkedText, String url) {
                                    this.text = linkedText;
                                    this.link = url;
                                }
                                @Override
                                public void appendText(String text) {
                                    this.text = text;
                                }
                                @Override
                                public Object result() {
                                    return link != null ? link : text;
                                }
                            });
                        }

                        if (!isInternalAttr(attr)) {
                            out.write(SPACE_BYTES);
                            out.write(attr.getBytes());
                            out.write(ATTR_EQUALS_BYTES);
                            escapeBuffer.setLength(0);
                            char[] data = value.toCharArray();
                            SpannedHtmlWriter.appendEscaped(escapeBuffer, null, 0, data.length, data);
                            out.write(escapeBuffer.toString().getBytes());
                            out.write(QUOTE_BYTES);
                        }
                    }
                }

                // br is written self-closed as <br />, and its end tag is skipped below so no
                // </br> appears.
                if (name.equals("br")) {
                    out.write(SPACE_BYTES);
                    out.write(SELF_CLOSE_BYTES);
                } else {
                    out.write(CLOSE_TAG_BYTES);
                }
                break;

            // Found a closing tag
            case XmlPullParser.END_TAG:
                name = parser.getName().toLowerCase();
                if (!name.equals("br")) {
                    out.write(END_TAG_OPEN_BYTES);
                    out.write(name.getBytes());
                    out.write(CLOSE_TAG_BYTES);
                }
                break;

            // Found some text
            case XmlPullParser.TEXT:
            // Text, CDATA and entity reference tokens are all escaped as plain text, so CDATA
            // loses its wrapper; comments, processing instructions and doctype tokens match no
            // case and are dropped.
            case XmlPullParser.CDSECT:
            case XmlPullParser.ENTITY_REF:
                // Escape and write the text out
                char[] data = parser.getTextCharacters(holderForStartAndLength);
                escapeBuffer.setLength(0);
                SpannedHtmlWriter.appendEscaped(escapeBuffer,
                        null,
                        holderForStartAndLength[0],
                        holderForStartAndLength[1],
                        data);
                out.write(escapeBuffer.toString().getBytes());
                break;
            }

            // Keep stepping through the XML
            eventType = parser.nextToken();
        }

        // ByteArrayOutputStream.toString decodes with the platform default charset.
        String finalHtml = out.toString();

        return finalHtml;
    }

    /**
     * Names of the clipboard metadata attributes read by findResourceUrls; they are stripped from
     * the rewritten markup.
     */
    private boolean isInternalAttr(String attr) {
        switch (attr) {
            case "filename":
            case "filesize":
            case "attachment_type":
            case "thumbnailURL":
            case "contextURL":
            case "defaultActionURL":
                return true;
        }
        return false;
    }

    @Override
    protected SanitizeClipboardTask.SanitizeResult doInBackground(Void... arg0) {
        SanitizeClipboardTask.SanitizeResult result = new SanitizeClipboardTask.SanitizeResult();
        result.html = html;

        try {

            if (TextUtils.isEmpty(html)) {
                LOG.debug("input HTML is empty", null);
            } else if (parserFactory == null) {
                LOG.debug("pull parser is null", null);
            } else {

                byte[] htmlBytes = html.getBytes();

                final List<ResourceUrl> remoteSources = new ArrayList<ResourceUrl>();
                final List<ResourceUrl> lastResort = new ArrayList<ResourceUrl>();
                final List<ResourceUrl> fileList = new ArrayList<ResourceUrl>();

                // first find the src urls
                try {
                    // After a failure here the lists keep what was found and htmlBytes keeps the
                    // original bytes.
                    htmlBytes = findResourceUrls(htmlBytes, remoteSources, lastResort, fileList, true);
                } catch (Exception e) {
                    LOG.warn("Failed to parse out src urls, continuing with whatever we have at least.", e);
                    ErrorReporter.report(e);
                }

                for (ResourceUrl resourceUrl : lastResort) {
                    // Provider and sharing content URIs are wrapped as attachments without copying
                    // and are not put in map, so their img tags keep the original src.
                    Attachment resource = new Attachment(context, Uri.parse(resourceUrl.src), resourceUrl.type);
                    result.attachments.add(resource);
                }

                final Map<String, Attachment> map = new HashMap<String, Attachment>();

                // The latch starts at one count per remote source; counts drop in the download
                // callback's finally block and when starting a download throws.
                CountDownLatch latch = new CountDownLatch(remoteSources.size());
                // now download the urls -- do them asynchronously
                for (final ResourceUrl resourceUrl : remoteSources) {
                    try {
                        final File tempFile = createTempFileWithExtension(resourceUrl);

                        // Downloads run asynchronously, so the callback updates result.attachments
                        // and map under their own locks.
                        account.getStorage().downloadToFile(
                                Uri.parse(resourceUrl.src),
                                tempFile.getPath(),
                                new DownloadListener2() {
                                    @Override
                                    public void onDownloadEvent(Uri uri, int eventType, Object webClientData, long value, Object[] others) {
                                        try {
                                            // Only event type 20 with a positive value builds an
                                            // attachment; the finally block still counts the latch
                                            // down on this early return.
                                            if (eventType != 20 || value <= 0) {
                                                return;
                                            }

                                            String theType = resourceUrl.type;
                                            // When the tag had no type, the first extra callback
                                            // argument, if it is a non-empty string, is used as
                                            // the content type.
                                            if (TextUtils.isEmpty(theType) && others.length >= 1 && others[0] instanceof String) {
                                                String contentType = (String) others[0];
                                                if (!TextUtils.isEmpty(contentType)) {
                                                    theType = contentType;
                                                }
                                            }

                                            Attachment resource = new Attachment(context, Uri.fromFile(tempFile), theType);
                                            // Zero-length downloads are neither attached nor
                                            // mapped, so their img tags keep the remote src.
                                            if (resource.length != 0) {
                                                synchronized (result.attachments) {
                                                    result.attachments.add(resource);
                                                }

                                                synchronized (map) {
                                                    map.put(resourceUrl.src, resource);
                                                }
                                                LOG.debug("download complete", null);
                                            } else {
                                                LOG.warn("File length is 0", null);
                                            }
                                        } catch (IOException e) {
                                            LOG.warn("Failed to read attachment", e);
                                        } finally {
                                            latch.countDown();
                                        }
                                    }
                                },
                                null,
                                null);
                    } catch (Exception e) {
                        LOG.warn("Failed to download attachment", e);
                        latch.countDown();
                    }
                }

                try {
                    // Blocks this background thread until the latch reaches zero.
                    latch.await();
                } catch (InterruptedException e) {
                    // keep going with whatever has been downloaded
                }
                LOG.debug("all downloads done", null);

                // Local files are copied into temp files after the downloads, on this thread.
                for (final ResourceUrl resourceUrl : fileList) {
                    // copy the files locally
                    File thisFile = createTempFileWithExtension(resourceUrl);

                    String actualSrc;
                    if (NetworkUtils.isFileUri(resourceUrl.src)) {
                        actualSrc = resourceUrl.src.substring(7); // skip over "file://"
                    } else {
                        actualSrc = resourceUrl.src;
                    }

                    boolean copyFailed = false;
                    long bytesWritten = FileUtils.copyFile(new File(actualSrc), thisFile);
                    if (bytesWritten == -1) {
                        // On failure, retries with the URL-decoded path, e.g. /sdcard/my%20pic.jpg
                        // becomes /sdcard/my pic.jpg.
                        bytesWritten = FileUtils.copyFile(new File(URLDecoder.decode(actualSrc, "UTF-8")), thisFile);
                        if (bytesWritten == -1) {
                            copyFailed = true;
                            LOG.warn("Failed to copy file: " + resourceUrl.src, null);
                        }
                    }

                    // src is reassigned before the map put, so a local file's map key is its
                    // copy's absolute path.
                    resourceUrl.src = thisFile.getAbsolutePath();

                    Attachment resource = new Attachment(context,
                            Uri.fromFile(thisFile),
                            resourceUrl.attachmentType,
                            null,
                            resourceUrl.type,
                            -1,
                            null,
                            null);

                    if (resourceUrl.fileSize != null) {
                        resource.friendlySize = resourceUrl.fileSize;
                    }
                    if (resourceUrl.fileName != null) {
                        resource.fileName = resourceUrl.fileName;
                    }
                    // The tag's hash is applied only when both copy attempts failed.
                    if (resourceUrl.hash != null && copyFailed) {
                        resource.hash = NoteStoreClientFactory.hexToBytes(resourceUrl.hash);
                    }

                    result.attachments.add(resource);
                    map.put(resourceUrl.src, resource);
                }

                try {
                    final String replacedSrcAttributes = findAndReplaceSrcUrls(map, htmlBytes);
                    result.html = replacedSrcAttributes;
                    if (result.html != null) {
                        // restore a broken colgroup end tag
                        result.html = result.html.replace("</col>roup&gt;", "</colgroup>");
                    }
                } catch (Exception e) {
                    LOG.warn("Failed to replace src urls, returning the " +
                            "one with just the original src urls.", e);
                    ErrorReporter.report(e);

                    // Falls back to the untouched input, so the repaired form from
                    // findResourceUrls is dropped too.
                    result.html = html;
                }
                LOG.debug("done converting note links if any", null);
            }
        } catch (Exception e) {
            LOG.warn("Failure sanitizing clip data", e);
            ErrorReporter.report(e);
        }

        // Returned even after a failure; attachments collected up to that point stay in the
        // result.
        return result;
    }

    @Override
    protected abstract void onPostExecute(SanitizeResult sanitizeResult);

    public static class SanitizeResult {
        /**
         * Empty by default, but doInBackground sets it to the input HTML before any work.
         */
        protected String html = "";
        protected List<Attachment> attachments = new ArrayList<>();

        public List<Attachment> getAttachments() {
            return attachments;
        }

        public String getHtml() {
            return html;
        }
    }

    /**
     * Object representation of a URL to download.
     */
    private static class ResourceUrl {
        /**
         * Fields mirror the img or object attributes read in findResourceUrls; src is replaced by
         * the copy's path for local files.
         */
        String type;
        String src;
        String hash;
        int attachmentType = 0;
        String fileSize;
        String fileName;
    }

}
