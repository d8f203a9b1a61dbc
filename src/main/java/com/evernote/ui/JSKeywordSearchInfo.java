/*
 * Gives a WebView, through JavaScript interface methods, a note's search keywords and the
 * rectangles in the note's images where those keywords were found. init stores the note URI and
 * turns a search string into the keywords array. getHighlightedRegions then queries the note's
 * large image resources, reads each image's recognition data under the note's draft lock, matches
 * the keywords with SearchHelper, and returns the rectangles as JSON. The noteUri, keywords and
 * account fields are shared by all methods. init, or the three-argument constructor, must set the
 * note and keywords first; provider queries also need the account, which only the two-argument
 * constructor sets.
 */
package com.evernote.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.HelperBase;
import com.evernote.ui.search.SearchQueryParser;
import com.evernote.util.OfflineSearchUtil;
import app.model2.Highlight;
import app.draft.DraftLockManager;
import logging.Logger2;
import app.textsearch.SearchHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSKeywordSearchInfo extends HelperBase {

    protected static final Logger2 LOGGER = new Logger2("JSKeywordSearchInfo", null);

    private ContentResolver contentResolver;
    private Uri noteUri;
    private String[] keywords = null;
    private Account account;

    /**
     * Sets only the account and resolver; init must supply the note URI and keywords later.
     */
    public JSKeywordSearchInfo(Account account, ContentResolver resolver) {
        this.contentResolver = resolver;
        this.account = account;
    }

    /**
     * Sets the note and keywords directly; the account stays null.
     */
    public JSKeywordSearchInfo(ContentResolver resolver, Uri noteuri, String[] keywords) {
        this.contentResolver = resolver;
        this.noteUri = noteuri;
        this.keywords = keywords;
    }

    /**
     * Returns the second path segment of the note URI, or null when there is no URI or it has
     * fewer than two segments. For example, segments ["notes", "abc"] give "abc".
     */
    private String getNoteGuid() {
        String noteGuid = null;
        if (noteUri != null && noteUri.getPathSegments() != null && noteUri.getPathSegments().size() > 1) {
            noteGuid = noteUri.getPathSegments().get(1);
        }
        return noteGuid;
    }

    /**
     * Reads the whole recognition stream into memory in 1024-byte chunks while the note's draft
     * lock is held. It returns null when there is no note GUID or when any step fails; the failure
     * is logged. The finally block always tries to close the stream and release the lock, and
     * errors from those two steps are ignored.
     */
    private byte[] getResourceIndexBytes(String hash) {
        byte[] recoIndexBytes = null;
        InputStream inputStream = null;
        String noteGuid = getNoteGuid();
        if (noteGuid == null) {
            return null;
        }

        try {
            DraftLockManager.getInstance().lock(noteGuid);
            inputStream = getResourceIndexInputStream(hash);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int bytesRead;
            // read returns -1 at end of stream. Only the bytesRead bytes of each chunk are
            // written, so a short final read adds no stale bytes.
            while ((bytesRead = inputStream.read(buffer)) >= 0) {
                bos.write(buffer, 0, bytesRead);
            }
            recoIndexBytes = bos.toByteArray();
        } catch (Exception e) {
            LOGGER.error("getResourceIndexBytes()::Error" + e.getMessage(), e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {

                }
            }
            try {
                DraftLockManager.getInstance().unlock(noteGuid);
            } catch (IOException e) {

            }
        }

        return recoIndexBytes;

    }

    /**
     * Builds noteUri/resources_recodata/<hash>, tags it with the account's user id, and opens it
     * through the content resolver. It throws FileNotFoundException when the provider cannot open
     * it.
     */
    private InputStream getResourceIndexInputStream(String hash) throws FileNotFoundException {
        Uri recoIndexUri = noteUri.buildUpon()
                .appendEncodedPath("resources_recodata")
                .appendEncodedPath(hash)
                .build();

        recoIndexUri = ProviderUris.withUserId(recoIndexUri, account.getUserId());
        return contentResolver.openInputStream(recoIndexUri);
    }

    /**
     * Keywords joined with single spaces, for example ["a","b"] gives "a b"; empty string when
     * none are set.
     */
    public String getKeywordString() {
        if (keywords == null) {
            return "";
        }
        return TextUtils.join(" ", keywords);
    }

    /**
     * The keywords as a JSON array string, such as ["a","b"]; null when init has not set any.
     */
    @JavascriptInterface
    public String getHighlightableKeywords() {
        if (keywords == null) {
            return null;
        }
        JSONArray ja = new JSONArray(Arrays.asList(keywords));
        return ja.toString();
    }

    /**
     * Returns the hex hashes of the note's resources taller and wider than 75 and with an image
     * MIME type. Any exception gives an empty or partial list, and the exception is not logged.
     */
    @JavascriptInterface
    public List<String> getResourceHighlightableImages() {
        // Bound in placeholder order: height, width, MIME pattern, where % is the SQL LIKE
        // wildcard.
        String images[] = {"75", "75", "image/%"};

        Cursor cursor = null;
        List<String> supportedImageList = new ArrayList<String>();
        try {
            Uri uri = noteUri.buildUpon()
                    .appendEncodedPath("resources").build();
            cursor = account.getDataProvider().query(uri,
                    new String[]{"hash"},
                    "height > ? AND width > ? AND mime like ?",
                    images,
                    null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                LOGGER.debug("mNoteUri=" + noteUri + " cursor count=" + cursor.getCount() + " coln count=" + cursor.getColumnCount(), null);
                do {
                    byte[] hashBytes = cursor.getBlob(0);
                    // The hash is stored as a blob; converted to hex, it serves as the path
                    // segment in getResourceIndexInputStream.
                    String hash = NoteStoreClientFactory.bytesToHex(hashBytes);
                    LOGGER.debug("HASH=" + hash, null);
                    supportedImageList.add(hash);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return supportedImageList;
    }

    @JavascriptInterface
    public Uri getNoteUri() {
        return noteUri;
    }

    /**
     * Builds {"hash": hash, "highlight": [{"x","y","h","w"}, ...]} for one image. It returns null
     * when there are no keywords, no recognition data, no matches, or an exception, including one
     * from the search or the HashSet cast.
     */
    @JavascriptInterface
    public JSONObject getHighlightedRegion(String hash) {
        if (keywords == null) {
            return null;
        }

        byte[] recoBytes = getResourceIndexBytes(hash);

        if (recoBytes == null) {
            return null;
        }

        LOGGER.debug("recoIndexBytes::length="
                + recoBytes.length + " keywordsArray=" + keywords.length, null);

        JSONObject obj = null;
        try {

            HashSet<Highlight> highlights = (HashSet<Highlight>) SearchHelper.search(recoBytes, keywords, 0);

            JSONArray array = null;

            for (Highlight highlight : highlights) {
                LOGGER.debug("getHighlightedRegion()::highlight=" + highlight.height + " w=" + highlight.width, null);
                // The object is created on the first match only, so an empty result set returns
                // null instead of an object with an empty highlight array.
                if (obj == null) {
                    obj = new JSONObject();
                    obj.put("hash", hash);
                    array = new JSONArray();
                }
                JSONObject hiObj = new JSONObject();
                hiObj.put("x", highlight.posX);
                hiObj.put("y", highlight.posY);
                hiObj.put("h", highlight.height);
                hiObj.put("w", highlight.width);
                array.put(hiObj);
            }

            if (obj != null) {
                obj.put("highlight", array);
                return obj;
            }

        } catch (Exception e) {

        }

        return null;

    }

    /**
     * Collects the non-null per-image objects into a JSON array string. Images with no match are
     * left out, so the result is "[]" when nothing matches; null when there are no keywords.
     */
    @JavascriptInterface
    public String getHighlightedRegions() {
        if (keywords == null) {
            return null;
        }
        JSONArray regions = new JSONArray();
        List<String> imagesList = getResourceHighlightableImages();
        for (String hash : imagesList) {
            JSONObject obj = getHighlightedRegion(hash);
            if (obj != null) {
                regions.put(obj);
            }
        }

        return regions.toString();
    }

    /**
     * Stores the URI, then looks up a saved search definition whose grammar equals kwString and
     * uses its words column if that is non-empty. Otherwise a string containing ':' is parsed to
     * its display text, and any other string is used as is. cleanSearchLines then turns the result
     * into the keywords array. On an exception, the error is logged and keywords keep their
     * earlier value.
     */
    @JavascriptInterface
    public void init(Uri noteUri, String kwString) {
        this.noteUri = noteUri;
        Cursor c = null;
        try {
            Uri searchDefinitionUri =
                    ProviderUris.SearchDefinitionUris.searchDefinitionUri;
            c = account.getDataProvider().query(searchDefinitionUri,
                    new String[]{"words"},
                    "grammar = "
                            + DatabaseUtils.sqlEscapeString(kwString)
                    , null, null);

            String keywordStr = null;
            if (c != null && c.moveToFirst() && !android.text.TextUtils.isEmpty(c.getString(0))) {
                keywordStr = c.getString(0);
            }
            // The search text is logged only in non-public builds.
            if (!Evernote.isPublicBuild()) {
                LOGGER.debug("Init()::searchString=" + keywordStr, null);
            } else {
                LOGGER.debug("Init()::", null);
            }
            if (keywordStr == null) {
                if (kwString.contains(":")) {
                    keywordStr =
                            SearchQueryParser.parseQuery(Evernote.getAppContext(), kwString)
                                    .getDisplayText(Evernote.getAppContext());
                } else {
                    keywordStr = kwString;
                }
            }
            if (keywordStr != null) {
                keywords = OfflineSearchUtil.cleanSearchLines(keywordStr);
            }
        } catch (Exception e) {
            LOGGER.error("Adding search error=" + e.toString(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
