/*
 * Chooses which resource of a note should represent it as a thumbnail, and gets a thumbnail bitmap
 * for a note. It tries the provider cache first, then either renders one from a locally cached
 * resource (for video or non-native notes) or downloads one through the account's session.
 * getThumbnail fills in any missing usn, mime or resource guid from the database, picks a
 * linked-notebook or single-note-share session, and calls fetchThumbnail. fetchThumbnail decodes
 * the image, saves it through SyncService and may broadcast that it is done. getThumbnail then
 * scales the result to the requested size.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import android.utils.ContextExtensionsKt;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.publicinterface.ProviderUris;
import com.obnevio.oldEverTask.R;
import app.content.ContentClass;
import app.draft.DraftLockManager;
import logging.Logger2;
import app.account.ApplicationData;
import app.account.LinkedNotebook;
import app.account.Resource2;
import model.ResourceAttributes;
import app.support.ThumbnailLoader;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class ThumbnailUtil {
    protected static final Logger2 logger = new Logger2(ThumbnailUtil.class.getSimpleName(), null);

    /**
     * The order matters: getThumbnail reads the usn, mime type and resource guid by cursor index
     * 0, 1 and 2.
     */
    public static final String[] columns = new String[]{
            "notes.usn",
            "snippets_table.mime_type",
            "snippets_table.res_guid"};

    /**
     * A mutable scoring record. rank decides the winner and priority only breaks ties between
     * equal ranks.
     */
    public static class ThumbnailCandidate {
        public String guid;
        public String mime = null;
        public int flag;
        public int priority = 0;
        public int rank = 0;

        public ThumbnailCandidate() {
        }

        /**
         * pickBestResource reuses one candidate object for every resource, so the best result must
         * be copied rather than shared. Otherwise the next iteration would overwrite it.
         */
        public ThumbnailCandidate(ThumbnailCandidate o) {
            mime = o.mime;
            priority = o.priority;
            rank = o.rank;
            guid = o.guid;
            flag = o.flag;
        }

    }

    /**
     * Carries the mime type, the decoded bitmap and the raw encoded bytes to
     * SyncService.saveThumbnail; either the bitmap or the bytes may be null.
     */
    public static class ThumbnailInfo {
        public String type;
        public byte[] data;
        public Bitmap bitmap;

        public ThumbnailInfo(String type, Bitmap bmp, byte[] data) {
            this.type = type;
            this.bitmap = bmp;
            this.data = data;
        }

        @Override
        public String toString() {
            return "ThumbnailInfo type=" + type + " bitmap = " + bitmap + " len =" + (data == null ? -1 : data.length);
        }

    }

    /**
     * Tablets always use the grid height, whatever the flag says. The dimension is truncated to an
     * int, so 96.7 px becomes 96.
     */
    public static int getThumbnailSize(Context context, boolean isForegroundImage) {
        int thumbSize;
        if (TabletDetector.isTablet()) {
            thumbSize = (int) context.getResources().getDimension(R.dimen.snippet_grid_height);
        } else if (isForegroundImage) {
            thumbSize = (int) context.getResources().getDimension(R.dimen.snippet_height);
        } else {
            thumbSize = (int) context.getResources().getDimension(R.dimen.snippet_photo_only_width);
        }
        return thumbSize;
    }

    /**
     * The first resource with a non-null mime becomes the reference, so leading null mimes are
     * skipped. A later null mime differs from the reference and returns true. An empty or
     * single-element iterator returns false.
     */
    public static boolean hasMixedMimeTypes(Iterator<Resource2> it) {
        if (it == null) {
            return false;
        }
        String mixMime = null;
        while (it.hasNext()) {
            Resource2 r = it.next();
            if (mixMime == null) {
                mixMime = r.getMime();
                continue;
            } else if (!mixMime.equals(r.getMime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scores each resource by mime prefix: video 100, audio 11, a PDF in the
     * "evernote.daltetro.pdf" content class 10, image 9, other PDF 8, ink 7, anything else 1. The
     * highest rank wins. For example, audio/mpeg followed by an 800x600 image/png keeps the audio,
     * because 9 is not above 11. A resource flagged "postit" ends the scan at once.
     */
    public static ThumbnailCandidate pickBestResource(String contentClass, Iterator it) {
        if (it == null) {
            return null;
        }
        ThumbnailCandidate bestResource = new ThumbnailCandidate();
        ThumbnailCandidate candidate = new ThumbnailCandidate();
        while (it.hasNext()) {
            Resource2 r = (Resource2) it.next();
            String mime = r.getMime();
            boolean isImage = false;
            if (TextUtils.isEmpty(mime)) {
                mime = "none";
            } else {
                mime = mime.toLowerCase(Locale.ENGLISH).trim();
                isImage = mime.startsWith("image");
                // Images under 75 pixels in height or width are never candidates.
                if (isImage && (r.getHeight() < 75 || r.getWidth() < 75)) {
                    continue;
                }
            }
            // Once a video holds the top rank, non-image resources are skipped without being
            // scored.
            if (bestResource.rank == 100 && !isImage) {
                continue;
            }
            boolean isPostit = false;
            if (r.isSetAttributes()) {
                ResourceAttributes attributes = r.getAttributes();
                if (attributes != null && attributes.isSetApplicationData()) {
                    ApplicationData app_data = attributes.getApplicationData();
                    if (app_data != null) {
                        Set<String> fullMapKey = app_data.getKeysOnly();
                        if (fullMapKey != null && fullMapKey.contains("postit")) {
                            isPostit = true;
                        }
                    }
                }
            }

            if (isPostit) {
                bestResource.mime = "image";
                bestResource.rank = 0;
                bestResource.guid = r.getGuid();
                bestResource.flag = 1;
                break;
            } else {
                // Only inside this content class is a PDF renamed so that it ranks above images.
                if (contentClass != null && "evernote.daltetro.pdf".equals(contentClass)) {
                    if ("application/pdf".equals(mime)) {
                        mime = "daltetro/pdf";
                    }
                }
                candidate.mime = mime;
                candidate.rank = 0;
                if (mime.startsWith("video")) {
                    candidate.rank = 100;
                } else if (mime.startsWith("audio")) {
                    candidate.rank = 11;
                } else if (mime.startsWith("daltetro/pdf")) {
                    candidate.rank = 10;
                } else if (mime.startsWith("image")) {
                    candidate.rank = 9;
                } else if (mime.startsWith("application/pdf")) {
                    candidate.rank = 8;
                } else if (mime.startsWith("application/vnd.evernote.ink")) {
                    candidate.rank = 7;
                } else {
                    candidate.rank = 1;
                }
                // On equal rank the earlier resource stays unless the newer one has a higher
                // priority.
                if (candidate.rank > bestResource.rank) {
                    bestResource = new ThumbnailCandidate(candidate);
                } else if (candidate.rank == bestResource.rank) {
                    if (candidate.priority > bestResource.priority) {
                        bestResource = new ThumbnailCandidate(candidate);
                    }
                }
            }

        }

        // A best pick whose mime was missing (stored as "none", rank 1) counts as no thumbnail.
        if (TextUtils.isEmpty(bestResource.mime) || "none".equals(bestResource.mime)) {
            return null;
        }
        return bestResource;
    }

    /**
     * Matches by prefix, so any subtype of a listed entry is accepted; a null or empty mime is
     * not.
     */
    public static boolean isThumbnailSupported(String mime) {
        if (!TextUtils.isEmpty(mime)) {
            for (String supported : ProviderUris.supportedMimeTypes) {
                if (mime.startsWith(supported)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the usn of the first snippet row for the note, or -1 when there is no row or the
     * query fails.
     */
    public static int getThumbnailUsn(@NonNull Account account, String noteGuid) {
        Cursor cursor = null;
        try {
            cursor = account.provider().query(
                    ProviderUris.SnippetUris.snippetsUri,
                    new String[]{"usn"}, "note_guid =? ",
                    new String[]{noteGuid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            logger.error("getThumbnailUSN()", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    public static Bitmap getThumbnail(Context context, String noteGuid, boolean isLinked,
                                       int width, int height, String mime, String resourceGuid, int usn,
                                       boolean isBroadcast, Account account) {

        // A cached bitmap skips the database lookup and the fetch, but it is still scaled below.
        Bitmap bmp = ProviderCacheUtils.getThumbnailBitmap(noteGuid, account);
        if (bmp == null) {
            Cursor cursor = null;

            // read usn, mime type and resource guid from the db when they were not passed in
            if (usn == -1 || mime == null) {
                try {
                    // Only snippet rows with usn "0" and a non-null mime are read; the first such
                    // row overrides all three arguments.
                    cursor = account.provider().query(
                            ProviderUris.NoteUris.notesSnippetResourcesSummaryUri, columns,
                            "snippets_table.usn =?  AND snippets_table.note_guid =?  AND mime_type IS NOT NULL",
                            new String[]{"0", noteGuid}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        usn = cursor.getInt(0);
                        mime = cursor.getString(1);
                        resourceGuid = cursor.getString(2);
                    }

                } catch (Exception e) {
                    logger.error("getThumbnail()::", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            if (mime == null) {
                logger.info("getThumbnail() - mimeType is null; aborting and returning null " + noteGuid, null);
                return null;
            }

            try {
                EvernoteSession evernoteSession = EvernoteService.getSession2(context, account.getInfo());
                BaseSession session = evernoteSession;
                // For a linked note, no linked notebook means no thumbnail. Otherwise the linked
                // notebook's session is used.
                if (isLinked) {
                    LinkedNotebook ln = account.provider().findLinkedNotebookForNote(noteGuid);
                    if (ln == null) {
                        return null;
                    }
                    session = evernoteSession.getLinkedNotebookSession(context, ln);
                } else {
                    // Null unless the note came from a single-note share.
                    BaseSession singleNoteSession = evernoteSession.getSingleSessionWithNoteIfSingleNoteShare(noteGuid);
                    if (singleNoteSession != null) {
                        session = singleNoteSession;
                    }
                }
                bmp = fetchThumbnail(context, account, session, noteGuid, isLinked, mime, resourceGuid, usn, isBroadcast);
            } catch (Exception e) {
                logger.error("Error downloading thumbnail " + e, e);
            }
        }

        if (bmp != null) {
            boolean scale = false;
            BitmapFactory.Options opts = new BitmapFactory.Options();

            // get scale info if passed in
            if (width > 0 && height > 0) {
                opts.outHeight = height;
                opts.outWidth = width;
                scale = (width != bmp.getWidth())
                        || (height != bmp.getHeight());
            } else {
                opts.outWidth = width = bmp.getWidth();
                opts.outHeight = height = bmp.getHeight();
            }

            if (scale) {
                try {
                    // Scaling runs without filtering. If it runs out of memory the whole call
                    // returns null rather than the unscaled bitmap.
                    Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, height, false);
                    if (scaled != null) {
                        bmp = scaled;
                    }
                } catch (OutOfMemoryError e) {
                    logger.error("couldn't create scaled thumbnail", e);
                    return null;
                }
            }
        }

        return bmp;
    }

    /**
     * Returns the new bitmap, or null if the mime is unsupported, storage or the thumbnail
     * database rules out a download, or no local resource could be rendered. The fetched data is
     * saved even when it is null or cannot be decoded.
     */
    public static Bitmap fetchThumbnail(Context context, Account account,
                                        BaseSession session, String noteGuid, boolean isLinked, String mime,
                                        String resourceGuid, int usn, boolean isBroadcast) throws Exception {
        if (!isThumbnailSupported(mime)) {
            return null;
        }

        int thumbSize = getThumbnailSize(context, false);
        byte[] data = null;
        Bitmap bmp = null;

        ContentClass cc;
        boolean isNativeNote = true;
        // If the content class cannot be read, the note is treated as native and goes to the
        // download path.
        try {
            cc = ContentClass.forName(account.notes().getContentClass(noteGuid, isLinked));
            if (cc.equals(ContentClass.QMEMO)) {
                isNativeNote = false;
            }
        } catch (Throwable t) {
            logger.error("failed to fetch content class", null);
        }

        if (mime != null
                && (mime.startsWith("video")
                || !isNativeNote)) {
            Cursor cursor = null;
            try {
                Uri contentUri = isLinked ? ProviderUris.LinkedResourceUris.linkedResourcesUri
                        : ProviderUris.ResourceUris.resourcesUri;
                // Only resources already cached on the device are considered; the first one whose
                // mime equals the requested mime, ignoring case, and renders successfully is used.
                cursor = account.provider().query(contentUri,
                        new String[]{"guid", "mime"},
                        "cached = '1' AND note_guid = ?", new String[]{noteGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        if (mime.equalsIgnoreCase(cursor.getString(1))) {
                            Uri resourceContentUri = contentUri.buildUpon().appendEncodedPath(cursor.getString(0)).build();
                            try {
                                // The note is locked while its resource is read and unlocked in
                                // finally even if rendering throws.
                                DraftLockManager.getInstance().lock(noteGuid);
                                bmp = ThumbnailLoader.getInstance().getOptimisedUriThumbBitmap(account, context, resourceContentUri, 1, thumbSize, thumbSize);
                                if (bmp == null) {
                                    logger.warn("Couldn't create a video thumbnail, probably a format Android doesn't support yet", null);
                                } else {
                                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                                    // The rendered frame is re-encoded as JPEG at quality 80 so
                                    // the saved data has encoded bytes, just as a download would.
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
                                    data = os.toByteArray();
                                    break;
                                }
                            } finally {
                                DraftLockManager.getInstance().unlock(noteGuid);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                // When no cached resource could be rendered, the method returns null before saving
                // anything.
                if (bmp == null) {
                    return null;
                }
            } catch (Exception e) {
                logger.error("createOrDownloadBitmap()", e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {

            // skip the download when less than 100 MB of storage is free
            long free = AppPreferences.getAppPreferences(Evernote.getAppContext()).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false) ? MemoryUtils.getInternalAvailableBytes() : MemoryUtils.getExternalAvailableBytes();
            if (free >= 0L && free < 100L * 1024 * 1024) {
                logger.info("cannot download thumbnails, space threshold not met:" + free, null);
                return null;
            }

            if (AppPreferences.getAppPreferences(Evernote.getAppContext())
                    .getBoolean("THUMBNAIL_DB_CORRUPTED", false)) {
                logger.info("WE HAVE CORRUPTED THUMBNAIL DB MEMORY MAP", null);
                return null;
            }

            if (!TextUtils.isEmpty(resourceGuid)) {
                // A resource guid asks for that resource's thumbnail; without one the note-level
                // thumbnail is requested.
                data = session.getSnippetResourceThumbnail(resourceGuid, thumbSize, true);
            } else {
                data = session.getSnippetThumbnail(noteGuid, thumbSize);
            }
            if (data != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel instead of four, halving the memory for a
                // decoded thumbnail.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

                if (bmp == null) {
                    logger.error("*** Thumbnail data from server cannot be decoded ***", null);
                }
            } else {
                logger.error("*** Thumbnail data from server is null ****", null);
            }
        }
        final ThumbnailInfo info = new ThumbnailInfo(mime, bmp, data);
        boolean saved;
        try {
            // If saving throws, the bitmap is still returned, but no broadcast is sent.
            saved = SyncService.saveThumbnail(account, noteGuid, isLinked, usn, info);
        } catch (Exception e) {
            logger.error("Unable to save thumbnail data", e);
            return info.bitmap;
        }
        // The done broadcast goes out only when the save succeeded and the caller asked for it; it
        // carries the note guid and the account info.
        if (saved && isBroadcast) {
            Intent intent = new Intent("com.obnevio.action.THUMBNAIL_DONE");
            intent.putExtra("note_guid", noteGuid);
            Global2.accountManager().putAccountInfo(intent, account);
            ContextExtensionsKt.sendOrderedEvernoteBroadcast(context, intent);
        }
        return info.bitmap;
    }
}
