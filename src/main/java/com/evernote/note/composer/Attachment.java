/*
 * Turns a draft resource or a uri into an editor attachment by filling in its mime, type code,
 * file name, byte length, display size string, pixel bounds and content hash. Sources for these
 * are a content query, the file at the uri's path, or the decoded image. The constructors set
 * whatever the caller passed and then call loadMetadata, which fills only what is still empty,
 * missing or unknown: an empty name or mime, a length of -1, or a width of 0. getBitmap2 decodes
 * one thumbnail and caches it for the last requested size; getThumb, getFitBitmap and
 * getCachedBitmap choose or reuse that size. toJsonObject and toMap render the same fields for the
 * editor. writeToParcel and the Parcel constructor carry friendlySize, type and needsThumb in a
 * fixed order. Reads of account uris that have a note guid happen while the draft lock for that
 * guid is held.
 */
package com.evernote.note.composer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.android.edam.ResourceIconResolver;
import com.evernote.audio.record.bean.RecordMark;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftResourceManager;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.FileUtils;
import com.evernote.util.JsonBuilder;
import com.evernote.util.MimeUtil;
import com.evernote.util.StringUtils;
import com.evernote.util.UriFileUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnevio.oldEverTask.R;
import app.support.ThumbnailLoader;
import app.draft.DraftLockManager;
import logging.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits uri, mime, hash, length, width, height, account, guid and noteGuid from DraftResource,
 * and adds the type code, display strings and a thumbnail cache on top of them.
 */
public class Attachment extends DraftResource {

    protected static final Logger2 LOG = new Logger2("Attachment", null);
    /**
     * Side of the square thumbnail used by getThumb, read from a dimension resource when the class
     * loads, so the application context must already exist before this class is first touched.
     */
    private static final int thumbWidth = (int) Evernote.getAppContext().getResources().getDimension(R.dimen.note_editor_attachment_width);
    private Context context;
    /**
     * Set by loadMetadata when the uri's kind matches the type group; it gates the metadata query
     * there and the video decode in getBitmap2, and it is written to the parcel.
     */
    private boolean needsThumb = false;
    /**
     * Type code; 0 means not yet resolved and is replaced by resolveType. In the switches, 1, 4,
     * 8, 9 and 11 are handled as images, 3 and 5 as video, 2 and 6 as audio, and 7, 10 and 12 as
     * files.
     */
    public int type;
    /**
     * Last decoded thumbnail, shared by getBitmap2 and getCachedBitmap and guarded by getBitmap2's
     * lock.
     */
    private Bitmap thumb;
    /**
     * Recording marks; each is exported by toJsonObject and toMap as a text and time pair.
     */
    private List<RecordMark> marks;

    /**
     * The width and height the thumbnail was last requested at. They are stored before decoding,
     * so a decode that failed still records the size.
     */
    private int thumbWidthCache;
    private int thumbHeightCache;

    /**
     * Display text. It can hold a human-readable size, a raw byte count read from a cursor before
     * conversion, or, for audio and video, a duration in milliseconds that loadMetadata turns into
     * "N Secs", "N Mins" or "N Hrs".
     */
    public String friendlySize;

    /** When the editor made this attachment (System.nanoTime, as the editor's view groups stamp theirs). */
    public long timestamp;

    /** The uri this attachment was read from, when it was made from one. */
    public Uri source;

    /** The uri of a picture to fit in the editor's width instead of this attachment's own, if any. */
    public Uri fitSource;

    static {
        Evernote.getAppContext().getResources().getDimension(R.dimen.note_editor_attachment_height);
    }

    public Bitmap getThumb() {
        // Always asks for a thumbWidth by thumbWidth square. The cache holds only one size, so
        // alternating with getFitBitmap decodes again each time.
        return getBitmap2(thumbWidth, thumbWidth);
    }

    /**
     * Creates an attachment from an existing draft resource, optionally picking up
     * the ink of the cached resource for images
     */
    public Attachment(Context context, int type, String friendlySize, DraftResource res, boolean getFromCache) throws IOException {
        super(res);

        this.type = type;
        this.context = context;
        this.friendlySize = friendlySize;

        // Only image mimes need this check; the flag gates both the cache probe and the bounds
        // read below.
        boolean requiresCache = false;

        if (!TextUtils.isEmpty(res.mime)) {
            requiresCache |= res.mime.startsWith("image/");
        }

        // Runs only when the caller asks, the resource is not yet cached, it is an image and it
        // has an account. The stream is opened just to test that the content can be reached; a
        // null stream aborts the constructor with an IOException.
        if (getFromCache && !res.cached && requiresCache && res.getAccount() != null) {
            // check to see if there is a resource in cache
            InputStream jtest = this.context.getContentResolver().openInputStream(res.getUri());
            if (jtest == null) {
                throw new IOException("res not cached");
            } else {
                // The stored resource is looked up by guid and linked flag, so ink added since the
                // draft was saved is picked up.
                Resource updated = DraftResourceManager.findResourceByGuid(res.getAccount(), res.guid, res.isLinked);
                try {
                    // The probe stream is closed at once; a failure to close is logged and not
                    // thrown.
                    jtest.close();
                } catch (IOException e) {
                    LOG.error("Attachment()", e);
                }
                // grab the updated ink
                if (updated != null && updated.inkSignature != null) {
                    this.inkSignature = updated.inkSignature;
                    LOG.debug("Attachment(): found new ink, assigning ink", null);
                }
            }
        }

        // Resolved after the ink signature may have been replaced, so an image that now carries
        // ink resolves to 11 instead of 4.
        if (this.type == 0) {
            this.type = resolveType();
        }
        if (this.friendlySize == null) {
            // A null friendly size leaves friendlySize null.
            String friendly = NetworkUtils.getFriendlySize(length);
            if (friendly != null) {
                this.friendlySize = friendly;
            }
        }

        // A width of 0 means the bounds are unknown; only images are measured. When an account uri
        // has a note guid, the read happens under that note's draft lock. Any failure is logged
        // and the width stays 0.
        if (width == 0 && requiresCache) {
            try {
                BitmapFactory.Options bo = null;
                String guid = this.noteGuid;
                if (NetworkUtils.isAccountUri(getUri()) && guid != null) {
                    try {
                        DraftLockManager.getInstance().lock(guid);
                        bo = ThumbnailLoader.getImageBounds(this.context, getUri());
                    } finally {
                        DraftLockManager.getInstance().unlock(guid);
                    }
                } else {
                    bo = ThumbnailLoader.getImageBounds(this.context, getUri());
                }
                if (bo != null) {
                    this.width = bo.outWidth;
                    this.height = bo.outHeight;
                }
            } catch (Exception e) {
                LOG.error("exception while reading width/height", e);
            }
        }
    }

    public Attachment(Context context, Uri contentUri, String bareMime) throws IOException {
        // Type 0 and length -1 are the "unknown" markers that loadMetadata fills in, and the null
        // hash makes it read and hash the whole content.
        this(context, contentUri, 0, null, bareMime, -1, null, null);
    }

    public Attachment(Context context, Uri cUri, int attachmentType, String attachmentFilename,
                      String bareMime, long attachmentSize, String friendlySize, byte[] mHash) throws IOException {

        super(cUri, mHash, bareMime);
        // Kept so getRemoteUrl can report where the attachment came from.
        this.source = cUri;
        this.type = attachmentType;
        this.fileName = attachmentFilename;
        this.friendlySize = friendlySize;
        this.length = attachmentSize;
        this.context = context;

        // Must come after the assignments above, because loadMetadata only fills fields still
        // empty, 0 or -1.
        loadMetadata();
    }

    /**
     * Creates a new attachment object based on an existing draft resource and new info
     */
    public Attachment(Context context, DraftResource res, int attachmentType, String attachmentFilename,
                      String attachmentMime, long attachmentSize, String friendlySize) throws IOException {

        // The hash comes from res, so loadMetadata hashes the content again only when res had no
        // hash; mime, name and length passed here override those of res.
        super(res);

        this.mime = attachmentMime;
        this.type = attachmentType;
        this.fileName = attachmentFilename;
        this.friendlySize = friendlySize;
        this.length = attachmentSize;
        this.context = context;

        loadMetadata();
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: the superclass fields, a
     * presence flag, friendlySize when the flag is 1, type, then needsThumb. The context is not
     * parceled and is reset to the application context; thumb and marks start empty.
     */
    protected Attachment(Parcel in) {
        super(in);

        context = Evernote.getAppContext();
        if (in.readInt() == 1) {
            friendlySize = in.readString();
        }

        type = in.readInt();
        needsThumb = in.readInt() > 0;
    }

    /**
     * Bounds of the image at the uri, or null. The read is under the draft lock when the uri is an
     * account uri and a note guid exists.
     */
    private BitmapFactory.Options readBitmapOptions() throws IOException {
        BitmapFactory.Options bo = null;
        String guid = this.noteGuid;
        if (NetworkUtils.isAccountUri(getUri()) && guid != null) {
            try {
                DraftLockManager.getInstance().lock(guid);
                bo = ThumbnailLoader.getImageBounds(context, getUri());
            } finally {
                DraftLockManager.getInstance().unlock(guid);
            }
        } else {
            bo = ThumbnailLoader.getImageBounds(context, getUri());
        }
        return bo;
    }

    private void loadMetadata() throws IOException {

        // A missing uri, or one whose text is "null", is cleared and nothing else is loaded, so
        // type, name and hash stay as the constructor left them.
        if (getUri() == null || getUri().toString().equals("null")) {
            setUri(null);
            return;
        }

        // The mime is filled before resolveType, which decides almost entirely from the mime.
        if (TextUtils.isEmpty(mime)) {
            this.mime = MimeUtil.getMimeTypeForUri(getUri(), context);
        }

        if (this.type == 0) {
            this.type = resolveType();
        }

        // With no hash supplied, the whole content is read and hashed. When a note guid exists,
        // the note-aware reader is used.
        if (hash == null) {
            byte[] content;
            // The note-aware reader is used only when a note guid exists; a null read leaves hash
            // null.
            if (noteGuid != null) {
                content = UriFileUtils.readUriBytes(noteGuid, Evernote.getAppContext(), getUri());
            } else {
                content = FileUtils.readUriBytes(Evernote.getAppContext(), getUri());
            }
            hash = content != null ? NoteStoreClientFactory.hash(content) : null;
        }

        // Account uris are always queried. Other uris are queried only when their kind matches the
        // type group; for example, type 4 with a video uri gives false. Types 7, 10 and 12 keep
        // false and skip the query.
        if (NetworkUtils.isAccountUri(getUri())) {
            needsThumb = true;
        } else {
            switch (type) {
                case 1:
                case 4:
                case 8:
                case 9:
                case 11:
                    needsThumb = NetworkUtils.isImageUri(getUri());
                    break;
                case 3:
                case 5:
                    needsThumb = NetworkUtils.isVideoUri(getUri()) || NetworkUtils.isVideoUriString(getUri().toString());
                    break;
                case 2:
                case 6:
                    needsThumb = NetworkUtils.isAudioUri(getUri());
                    break;
                default:
                    break;

            }
        }

        Cursor cursor = null;
        if (needsThumb) {
            // The projection follows the same grouping as the switch above.
            String[] columns = null;
            if (NetworkUtils.isAccountUri(getUri())) {
                columns = ColumnSets.remoteColumns;
            } else {
                switch (type) {
                    case 1:
                    case 4:
                    case 8:
                    case 9:
                    case 11:
                        columns = ColumnSets.imageColumns;
                        break;
                    case 3:
                    case 5:
                        columns = ColumnSets.videoColumns;
                        break;
                    case 2:
                    case 6:
                        columns = ColumnSets.audioColumns;
                        break;
                    default:
                        columns = null;
                        break;
                }
            }

            try {
                String sizeColumn = null;
                String filenameColumn = null;
                String fallbackFilenameColumn = null;
                String mimeColumn = null;
                // Account providers and media-style providers name the same facts with different
                // columns, so the column names are chosen per kind before the row is read.
                if (NetworkUtils.isAccountUri(getUri())) {
                    sizeColumn = "length";
                    fallbackFilenameColumn = "filename";
                    filenameColumn = "filename";
                    mimeColumn = "mime";
                } else {
                    sizeColumn = "_size";
                    fallbackFilenameColumn = "title";
                    filenameColumn = "_display_name";
                    mimeColumn = "mime_type";
                }

                // An account uri with no account yields a null cursor, which sends it to the
                // file-path branch below.
                if (NetworkUtils.isAccountUri(getUri())) {
                    if (account == null) {
                        cursor = null;
                    } else {
                        cursor = account.getProvider().query(getUri(), columns, null, null, null);
                    }
                } else {
                    cursor = context.getContentResolver().query(getUri(), columns, null, null, null);
                }

                if (cursor != null) {
                    // Only the first row is used. A file name given by the caller is kept;
                    // otherwise the main name column is tried, then the fallback column.
                    if (cursor.moveToFirst() && cursor.getCount() > 0) {
                        if (TextUtils.isEmpty(fileName)) {
                            fileName = cursor.getString(cursor.getColumnIndex(filenameColumn));
                            if (TextUtils.isEmpty(fileName)) {
                                fileName = cursor.getString(cursor.getColumnIndex(fallbackFilenameColumn));
                            }
                        }
                        String sMime = cursor.getString(cursor.getColumnIndex(mimeColumn));
                        if (!TextUtils.isEmpty(sMime)) {
                            mime = MimeUtil.normalizeMimeType(sMime);
                        }
                        // The size column is read as text and parsed into length, then replaced by
                        // its friendly form; for example "2048" sets length to 2048. A parse
                        // failure jumps to the catch below, leaving friendlySize as the raw text.
                        friendlySize = cursor.getString(cursor.getColumnIndex(sizeColumn));
                        length = Long.parseLong(friendlySize);

                        // Pixel bounds are read only for the image group, whose projections are
                        // the only ones that request width and height.
                        if (hasDimensions()) {
                            width = cursor.getInt(cursor.getColumnIndex("width"));
                            height = cursor.getInt(cursor.getColumnIndex("height"));
                        }

                        String friendly = NetworkUtils.getFriendlySize(length);
                        if (friendly != null) {
                            friendlySize = friendly;
                        }
                    }
                } else {
                    // With no cursor, the uri path is treated as a local file. Length is taken
                    // from the file only when it is still negative, and mime is guessed from the
                    // path's extension.
                    File f = new File(uri.getPath());
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = f.getName();
                    }
                    if (TextUtils.isEmpty(mime)) {
                        mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.getPath()));
                    }
                    if (length < 0) {
                        length = f.length();
                    }
                    if (TextUtils.isEmpty(friendlySize)) {
                        friendlySize = NetworkUtils.getFriendlySize(length);
                    }
                    if (hasDimensions()) {
                        // inJustDecodeBounds reads only the image header and allocates no pixels.
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(),
                                bounds);

                        height = bounds.outHeight;
                        width = bounds.outWidth;
                    }
                }
            } catch (Exception e) {
                // Any failure leaves the metadata partly filled and only logs; the finally block
                // still closes the cursor.
                LOG.error("Attachment()::exception=", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Tracks whether a default name is still needed. It is cleared once a case supplies one,
        // so the cases that fall through afterwards keep that name.
        boolean needName = TextUtils.isEmpty(fileName);

        // The image cases fall through on purpose: 11, then 8, then 9, then 1 and 4. Each sets its
        // label only if no name exists yet, and all of them then share the mime, bounds and length
        // steps. For example, type 8 with no name gets its own label and skips the post_it and
        // picture labels.
        switch (type) {
            case 11:
                if (needName) {
                    fileName = context.getResources().getString(R.string.handwriting);
                    needName = false;
                }
            case 8:
                if (needName) {
                    fileName = context.getResources().getString(R.string.daltetro);
                    needName = false;
                }
            case 9:
                if (needName) {
                    fileName = context.getResources().getString(R.string.post_it);
                    needName = false;
                }
            case 1:
            case 4:
                BitmapFactory.Options bo = null;
                // A wildcard image mime is narrowed from the decoded header, and bo is kept so the
                // width step below does not decode again. A null bo throws here; the exception is
                // caught and logged.
                if (MimeUtil.isWildcardMimeType(mime)) {
                    // resolve a wildcard image mime type from the decoded image
                    try {
                        bo = readBitmapOptions();
                        mime = MimeUtil.narrowWildcardMimeType(mime, bo.outMimeType);
                    } catch (Exception e) {
                        LOG.error("exception while reading mime type", e);
                    }
                }

                // This measures the bounds only when no earlier step found a width.
                if (width == 0) {
                    try {
                        if (bo == null) {
                            bo = readBitmapOptions();
                        }
                        if (bo != null) {
                            width = bo.outWidth;
                            height = bo.outHeight;
                        }
                    } catch (Exception e) {
                        LOG.error("exception while reading width/height", e);
                    }
                }

                if (needName) {
                    fileName = context.getResources().getString(R.string.picture);
                }

                try {
                    // A length of -1 means the caller gave no size, so it is measured from the
                    // uri.
                    if (length == -1) {
                        length = FileUtils.getUriLength(context, getUri());
                    }
                } catch (Exception e) {
                    LOG.error("exception while open file: ", e);
                }
                try {
                    if (TextUtils.isEmpty(friendlySize)) {
                        friendlySize = NetworkUtils.getFriendlySize(length);
                    }
                } catch (Exception e) {
                    LOG.error("exception while getFriendlySize: ", e);
                }
                break;

            case 2:
            case 6: {

                // An audio file uri is named after its last path segment, or gets the audio label.
                // needName is cleared before the fall-through, so the video label below is not
                // applied, but the length and duration steps are shared.
                if (needName) {
                    if (getUri().getScheme().toLowerCase().equals("file")) {
                        fileName = StringUtils.lastPathSegment(getUri().getPath());
                    }
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = context.getResources().getString(R.string.audio_clip);
                    }
                    needName = false;
                }
                // no break - continue with the length and duration handling

            }

            case 3:
            case 5: {

                if (needName) {
                    if (getUri().getScheme().toLowerCase().equals("file")) {
                        fileName = StringUtils.lastPathSegment(getUri().getPath());
                    }
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = context.getResources().getString(R.string.video_clip);
                    }
                }
                if (length == -1) {
                    length = FileUtils.getUriLength(context, getUri());
                }
                // A numeric friendlySize is taken as milliseconds and shown in whole units by
                // integer division. For example, 45000 gives "45 Secs", 95000 gives "1 Mins", and
                // 7200000 gives "2 Hrs". A value that is not a number, such as a size string set
                // from a cursor, is kept.
                if (!TextUtils.isEmpty(friendlySize)) {
                    try {
                        int sec = Integer.parseInt(friendlySize);
                        if (sec < 60 * 1000) {
                            sec /= 1000;
                            friendlySize = sec + " Secs";
                        } else if (sec < 60 * 60 * 1000) {
                            sec /= 60 * 1000;
                            friendlySize = sec + " Mins";
                        } else {
                            sec /= 60 * 60 * 1000;
                            friendlySize = sec + " Hrs";
                        }
                    } catch (Exception e) {
                        // not a duration, keep the value as it is
                    }
                } else {
                    friendlySize = NetworkUtils.getFriendlySize(length);
                }
                break;
            }

            case 7:
            case 10:
            case 12:
                // Generic files ask the provider for a display name and size, except for file uris
                // and the ink mime. Column indexes 0 and 1 follow the order of columns2.
                if (needName && !getUri().getScheme().toLowerCase().equals("file") && !TextUtils.equals(mime, "application/vnd.evernote.ink")) {
                    String[] columns2 = new String[]{"_display_name", "_size"};
                    try {
                        if (NetworkUtils.isAccountUri(getUri())) {
                            if (account == null) {
                                cursor = null;
                            } else {
                                cursor = account.getProvider().query(getUri(), columns2, null, null, null);
                            }
                        } else {
                            cursor = context.getContentResolver()
                                    .query(getUri(), columns2, null, null, null);
                        }
                        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                            fileName = cursor.getString(0);
                            if (!TextUtils.isEmpty(fileName)) {
                                needName = false;
                            }
                            friendlySize = cursor.getString(1);
                            // The size text is parsed and then replaced by its friendly form. A
                            // parse failure is caught below, and the raw text stays in
                            // friendlySize.
                            length = Long.parseLong(friendlySize);
                            String friendly = NetworkUtils.getFriendlySize(length);
                            if (friendly != null) {
                                friendlySize = friendly;
                            }
                        }
                    } catch (Exception e) {
                        LOG.error("Attachment()::exception=" + e.toString(), e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (needName) {
                    // The fallback name is the uri's last segment, URL-decoded, so "my%20doc.pdf"
                    // becomes "my doc.pdf". An empty segment gets the localized file label.
                    fileName = StringUtils.lastPathSegment(getUri().toString());
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = context.getResources().getString(R.string.file);
                    } else {
                        try {
                            fileName = URLDecoder.decode(fileName, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            LOG.error("Attachment()::implementation error -- passed invalid encoding", null);
                        }
                    }
                }

                // Same rule as the image case: only an unknown length of -1 is measured.
                if (length == -1) {
                    length = FileUtils.getUriLength(context, getUri());
                }
                if (TextUtils.isEmpty(friendlySize)) {
                    friendlySize = NetworkUtils.getFriendlySize(length);
                }
                break;
        }
        // A name without an extension gets one from the mime, or the whole mime string when no
        // extension is mapped. For example, "Picture" with an image mime becomes "Picture."
        // followed by that mime's extension.
        if (!TextUtils.isEmpty(mime) && TextUtils.isEmpty(StringUtils.fileExtension(fileName))) {
            String extension = (MimeUtil.getExtensionForMimeType(mime) == null) ? mime : MimeUtil.getExtensionForMimeType(mime);
            fileName = fileName + "." + extension;
        }
        LOG.debug("Attachment()::mFileName=" + fileName + " mMetaInfo=" + friendlySize, null);
    }

    private int resolveType() {

        // Handle ink
        if (inkSignature != null) {
            return 11;
        }

        // Deal with types
        if (TextUtils.isEmpty(mime)) {
            return 7;
        } else if (mime.startsWith("image/")) {
            return 4;
        } else if (mime.startsWith("audio/")) {
            return 6;
        } else if (mime.startsWith("video/")) {
            return 5;
        } else if (mime.contains("pdf") ||
                mime.contains("ms-excel") ||
                mime.contains("ms-powerpoint") ||
                mime.contains("ms-project") ||
                mime.contains("msword") ||
                mime.contains("text/plain") ||
                mime.contains("text/richtext")) {
            return 10;
        } else if (MimeUtil.isArchiveMimeType(mime)) {
            return 12;
        } else {
            return 7;
        }
    }

    /**
     * Synchronized so the thumb and its recorded size change together. The cached bitmap is
     * returned only when both requested sides match exactly. Type codes outside the cases below
     * leave thumb as it was, and an exception or OutOfMemoryError is logged and returns whatever
     * thumb holds.
     */
    public synchronized Bitmap getBitmap2(int width, int height) {

        if (thumb != null && thumbWidthCache == width && thumbHeightCache == height) {
            return thumb;
        }

        try {
            thumbWidthCache = width;
            thumbHeightCache = height;
            // Either side over 500 halves the sampling. For example, 600x300 uses 2 and 500x500
            // uses 1; only the video decode uses it.
            boolean flag = width > 500 || height > 500;
            int sampleSize = 1;
            if (flag) {
                sampleSize = 2;
            }

            switch (type) {
                case 1:
                case 4:
                case 8:
                case 9:
                case 11: {
                    String guid = this.noteGuid;
                    if (NetworkUtils.isAccountUri(getUri()) && guid != null) {
                        try {
                            DraftLockManager.getInstance().lock(guid);
                            // The stored pixel bounds are passed along with the requested size so
                            // the loader can scale the image.
                            thumb = ThumbnailLoader.getInstance().getThumbBitmap(
                                    context, getUri(), width, height, this.width, this.height, 0);
                        } finally {
                            DraftLockManager.getInstance().unlock(guid);
                        }
                    } else {
                        thumb = ThumbnailLoader.getInstance().getThumbBitmap(
                                context, getUri(), width, height, this.width, this.height, 0);
                    }

                    // A failed image decode falls back to the picture placeholder, so callers
                    // still get a bitmap to show.
                    if (thumb == null) {
                        LOG.warn("getBitmap()::Bitmap was null", null);
                        thumb = BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_thumb_picture);
                    }
                    break;

                }
                case 3:
                case 5: {
                    String guid = this.noteGuid;
                    // Video frames are decoded only when loadMetadata found a video uri; otherwise
                    // the video icon is used.
                    if (needsThumb) {
                        if (NetworkUtils.isAccountUri(getUri()) && guid != null) {
                            try {
                                DraftLockManager.getInstance().lock(guid);
                                thumb = ThumbnailLoader.getInstance().getOptimisedUriThumbBitmap(account, context, getUri(), sampleSize, width, height);
                            } finally {
                                DraftLockManager.getInstance().unlock(guid);
                            }
                        } else {
                            thumb = ThumbnailLoader.getInstance().getOptimisedUriThumbBitmap(account, context, getUri(), sampleSize, width, height);
                        }
                    }

                    if (thumb == null) {
                        LOG.warn("getBitmap()::Bitmap was null", null);
                        thumb = BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_attachment_video);
                    }
                    break;

                }
                case 2:
                case 6:
                    // Audio, file and archive types always show a fixed icon and never read the
                    // content.
                    thumb = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_attachment_audio);
                    break;
                case 7:
                case 10:
                    thumb = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_attachment_file);
                    break;
                case 12:
                    thumb = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_attachment_zip);
                    break;
            }
        } catch (Exception e) {
            LOG.error("getThumbBitmap()::ex" + e.toString(), e);
        } catch (OutOfMemoryError e) {
            LOG.error("getThumbBitmap()::er" + e.toString(), e);
        }
        return thumb;
    }

    public Bitmap getCachedBitmap() {
        // No decode happens here. The cached thumb is returned only when its recorded width equals
        // the maximum image width, as getFitBitmap requests for scaled images; the height is not
        // compared.
        int width = (int) NetworkUtils.getMaxImageWidth();
        if (thumb != null) {
            if (thumbWidthCache == width) {
                return thumb;
            }
        }
        return null;
    }


    public Bitmap getFitBitmap(boolean shouldScale) {
        // The width is capped at the maximum image width and the height is scaled by the same
        // ratio. For example, with a maximum of 1000, a 2000x1500 image gives s = 2 and a request
        // of 1000x750; with shouldScale, a 500x400 image gives s = 0.5 and 1000x800. Otherwise the
        // image's own size is used, so 800x600 stays 800x600, and an unknown width of 0 asks for 0
        // by the stored height.
        int width = (int) NetworkUtils.getMaxImageWidth();
        int fw = width;
        int fh = this.height;

        if (this.width > 0 && (this.width > fw || (shouldScale && fw > this.width))) {
            float s = this.width / (float) fw;
            fh = (int) ((float) fh / s);
        } else {
            fw = this.width;
        }

        return getBitmap2(fw, fh);
    }

    public boolean hasDimensions() {
        // This is the same type group that the metadata and thumbnail switches treat as images,
        // and the only group whose width and height are read from a cursor.
        return this.type == 11 || this.type == 4 || this.type == 1
                || this.type == 8 || this.type == 9;
    }

    /** Marks this attachment as ink (type 11); an ink attachment unmarked again shows as its picture (type 4). */
    public void setInk(boolean ink) {
        if (ink) {
            type = 11;
        } else if (type == 11) {
            type = 4;
        }
    }

    /** The address the attachment came from, as text; null when it was not read from a uri. */
    public String getRemoteUrl() {
        return source != null ? source.toString() : null;
    }

    public void setMarks(List<RecordMark> marks) {
        // The list is kept as given and read only when exporting.
        this.marks = marks;
    }

    /**
     * Ink with an account is shown through a PNG uri built from the user id, linked flag and guid;
     * anything else uses its own uri. TIFF is reported as plain text with type 7, so the editor
     * treats it as a generic file. Images and ink export pixel size and byte length. Other kinds
     * export icon uris and friendlySize, or the byte length when isInkAttachment is set.
     */
    public JsonObject toJsonObject(String serverId, boolean isLinked,
                                   boolean preferSmallIcon, boolean isInkAttachment) {
        JsonObject obj = new JsonObject();


        Uri uri;
        final boolean isInkType = TextUtils.equals(this.mime, "application/vnd.evernote.ink");

        if (isInkType && this.account != null) {
            uri = ProviderUris.ResourceUriFactory.buildInkPngUri(account.getUserId(), isLinked, guid);
        } else {
            uri = this.getUri();
        }
        boolean isTiff = "image/tiff".equalsIgnoreCase(this.mime);
        // id, name and hash all carry the server id.
        obj.addProperty("id", serverId);
        obj.addProperty("name", serverId);
        obj.addProperty("hash", serverId);
        String mime = isTiff ? "text/plain" : this.mime;
        obj.addProperty("mime", mime);
        obj.addProperty("url", uri.toString());
        int guiType = isTiff ? 7 : this.type;
        obj.addProperty("attachment_type", guiType);

        if (marks != null && marks.size() > 0) {
            JsonArray markArray = new JsonArray();
            // Each mark becomes a text and time object; a mark that throws is skipped and the rest
            // are still added.
            for (RecordMark mark : marks) {
                try {
                    JsonObject recordMarkMeta = new JsonObject();
                    recordMarkMeta.addProperty("text", mark.getText());
                    recordMarkMeta.addProperty("time", mark.getTime());
                    markArray.add(recordMarkMeta);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            obj.add("mark", markArray);
        }
        if ((MimeUtil.isImageMimeType(this.mime) && !isTiff) || isInkType) {
            obj.addProperty("width", width);
            obj.addProperty("height", height);
            obj.addProperty("filename", fileName);
            obj.addProperty("filesize", length);
        } else {
            obj.addProperty("thumbnailURL", ResourceIconResolver.getTypeIconUri(this.mime));
            obj.addProperty("contextURL", "content://com.obnevio.oldEverTask.yinxiangprovider/overflowicon");
            obj.addProperty("defaultActionURL", ResourceIconResolver.getIconUri(this.mime, preferSmallIcon));
            obj.addProperty("filename", fileName);
            if (!isInkAttachment) {
                obj.addProperty("filesize", friendlySize);
            } else {
                obj.addProperty("filesize", length);
            }
        }
        obj.addProperty("metaexist", true);
        obj.addProperty("uploadstate", "uploaded");
        return obj;
    }

    /**
     * Builds the same fields as toJsonObject through JsonBuilder. It puts the Uri object instead
     * of its text, uses org.json objects for the marks, and adds no uploadstate entry.
     */
    public JsonBuilder toMap(String serverId, boolean isLinked, boolean preferSmallIcon, boolean isInkAttachment) {
        JsonBuilder map = JsonBuilder.create();

        Uri uri;
        final boolean isInkType = TextUtils.equals(this.mime, "application/vnd.evernote.ink");

        if (isInkType && this.account != null) {
            uri = ProviderUris.ResourceUriFactory.buildInkPngUri(account.getUserId(), isLinked, guid);
        } else {
            uri = this.getUri();
        }
        boolean isTiff = "image/tiff".equalsIgnoreCase(this.mime);
        map.put("id", serverId);
        map.put("name", serverId);
        map.put("hash", serverId);
        String mime = isTiff ? "text/plain" : this.mime;
        map.put("mime", mime);
        map.put("url", uri);
        int guiType = isTiff ? 7 : this.type;
        map.put("attachment_type", guiType);

        if (marks != null && marks.size() > 0) {
            map.put("mark", marks);

            JSONArray ja = new JSONArray();
            // A mark whose JSONObject put throws is skipped and the loop goes on.
            for (RecordMark mark : marks) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("text", mark.getText());
                    obj.put("time", mark.getTime());
                    ja.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            map.put("mark", ja);
        }
        if ((MimeUtil.isImageMimeType(this.mime) && !isTiff) || isInkType) {
            map.put("width", width);
            map.put("height", height);
            map.put("filename", fileName);
            map.put("filesize", length);
        } else {
            map.put("thumbnailURL", ResourceIconResolver.getTypeIconUri(this.mime));
            map.put("contextURL", "content://com.obnevio.oldEverTask.yinxiangprovider/overflowicon");
            map.put("defaultActionURL", ResourceIconResolver.getIconUri(this.mime, preferSmallIcon));
            map.put("filename", fileName);
            if (!isInkAttachment) {
                map.put("filesize", friendlySize);
            } else {
                map.put("filesize", length);
            }
        }
        map.put("metaexist", Boolean.TRUE);
        return map;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor. The leading int marks whether
        // friendlySize follows, so a null string needs no special handling on read.
        super.writeToParcel(dest, flags);

        if (friendlySize != null) {
            dest.writeInt(1);
            dest.writeString(friendlySize);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(type);
        dest.writeInt(needsThumb ? 1 : 0);
    }

    /**
     * Projections used by loadMetadata. Only the remote and image sets include width and height,
     * which matches hasDimensions limiting the bounds read to image types.
     */
    private static final class ColumnSets {

        protected static final String[] remoteColumns = {"filename",
                "filename",
                "length",
                "mime",
                "filename",
                "width",
                "height"
        };

        @SuppressLint("InlinedApi")
        protected static final String[] imageColumns = {"title",
                "_display_name",
                "_size",
                "mime_type",
                "_data",
                "width",
                "height"
        };

        protected static final String[] audioColumns = {"title",
                "_display_name",
                "_size",
                "mime_type",
                "_data"
        };

        protected static final String[] videoColumns = {"title",
                "_display_name",
                "_size",
                "mime_type",
                "_data"
        };
    }

    /**
     * Rebuilds attachments through the Parcel constructor; newArray returns a typed Attachment
     * array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
