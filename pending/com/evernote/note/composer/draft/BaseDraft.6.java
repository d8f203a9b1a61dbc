package com.evernote.note.composer.draft;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import app.content.ContentClass;
import android.utils.ContextExtensionsKt;
import logging.Logger2;
import app.provider.uri.UriCodeMatcher;
import app.account.Resource2;
import app.support.ThumbnailLoader;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.StorageStats;
import com.evernote.util.ThumbnailUtil;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Draft of a note being composed, tied to an account.
 */
public class BaseDraft {
    protected static final Logger2 LOG64;

    // Notified through onReady()
    protected DraftCallback listener;

    private String pendingEnml;

    // Path of the draft's content.enml file
    protected String contentPath2;

    // Resources attached to the draft
    protected List<DraftResource> resources = null;

    @NonNull protected NoteMetaInfo draft;

    protected boolean dirty;

    // The thumbnail is only rebuilt while this is set
    protected boolean dirty2;

    protected boolean linked;
    protected boolean exited;
    protected boolean hasPostIt;
    protected int retryCount;
    protected boolean hasDraft;

    protected Account account;

    protected final Context context;

    /**
     * Sets the callback for this draft.
     * @param listener A draft listener
     */
    public void setListener (DraftCallback listener) {
        this.listener = listener;
    }

    /**
     * Sets the path only once. Later calls keep the first value, even if getDraftPath2() would now
     * return a different one.
     */
    protected void ensureContentPath() throws IOException
    {
        if (contentPath2 == null)
        {
            contentPath2 = getDraftPath2() + "/content.enml";
        }
    }

    /**
     * Updates the note's snippet row and thumbnail from the attached resources.
     * Does nothing unless the draft is dirty.
     * @param context A context for scoped operations
     */
    protected void updateThumbnail(Context context) {
        // Returns without touching the snippet row unless dirty2 is set. resources must be
        // non-null once dirty2 is set, because its size is read below.
        if (!dirty2)
        {
            return;
        }

        // Web clips are skipped.
        if(ContentClass.WEB_CLIP.equals(draft.getContentClass())){
            return;
        }

        // Reset the thumbnail fields of the snippet first.
        ContentValues clearVals = new ContentValues();
        clearVals.putNull("mime_type");
        clearVals.put("usn", 0);
        clearVals.put("bit_mask", 0);
        clearVals.putNull("res_guid");
        account.getClockedProvider().update(ProviderUris.SnippetUris.snippetsUri,
                clearVals,
                "note_guid=?",
                new String[]{draft.getGuid()});

        ContentResolver cr = context.getContentResolver();
        int resourceCount = resources.size();

        if (resourceCount==0) {
            // No resources: clear the thumbnail info of the snippet.
            LOG64.debug("no attached resources, clearing thumbnail...", null);
                ContentValues insertVals = new ContentValues();
                insertVals.put("note_guid", draft.getGuid());
                insertVals.putNull("mime_type");
                insertVals.put("usn", 0);
                insertVals.put("has_multiple_mime_types", false);
                insertVals.put("res_count", 0);
                insertVals.putNull("res_guid");
                insertVals.put("bit_mask", 0);

                int affectedRows = account.getClockedProvider().update(ProviderUris.SnippetUris.snippetsUri,
                        insertVals,
                        "note_guid=?",
                        new String[]{draft.getGuid()});
                // No snippet row exists for this note yet, so the same values are inserted instead
                // of updated.
                if (affectedRows == 0) {
                    account.getClockedProvider().insert(ProviderUris.SnippetUris.snippetsUri, insertVals);
                }

            return;
        }

        // Stops before any bitmap decoding when memory is low. The snippet keeps the fields
        // cleared above.
        if (!StorageStats.enoughMemoryToContinue2(context)) {
            return;
        }

        // Determine the Mime type and the resource to draw the thumbnail from.
        Uri resourceUri = null;
        String resourceType = null;
        String resourceGuid = null;
        int resourceBitMask = 0;
        int bestMinSide = 0;
        int maxWidth = 0;
        int maxHeight = 0;

        // Only the key set is used. A null mime counts as one more distinct type, because HashMap
        // accepts a null key.
        HashMap<String, Boolean> distinctMimes = new HashMap<String, Boolean>();
        for (DraftResource resource : resources) {
            distinctMimes.put(resource.mime, true);
        }
        boolean hasMultipleMimeTypes = distinctMimes.size() > 1;

        // The thumbnail size depends on whether the pending ENML has any non-whitespace text.
        int size = ThumbnailUtil.getThumbnailSize(context, pendingEnml != null && TextUtils.getTrimmedLength(pendingEnml) > 0);
        String[] columns = ThumbnailUtil.columns;

        for (DraftResource resource : resources)
        {
            String resourceMime = resource.mime;
            if (TextUtils.isEmpty(resourceMime)) {
                continue;
            }
            // For Daltetro PDF notes, the scan stops at the first PDF resource. Only resources
            // listed before it can supply the thumbnail.
            if (!draft.getContentClass().isEmpty () && ContentClass.DALTETRO_PDF.equals (draft.getContentClass ()) && "application/pdf".equals (resourceMime)) {
                break;
            }

            if (resourceMime.toLowerCase().startsWith("video")) {
                // A video held as a note resource is used only if the provider has a cached row
                // for it. Otherwise resourceUri stays null and the scan moves on to later
                // resources.
                if (NetworkUtils.isNoteResourceUri(resource.uri)) {

                    try {
                        Cursor cursor = account.getDataProvider().query(resource.uri,
                                new String[]{"guid"}, "cached = '1'", null, null);
                        if (cursor != null) {
                            try {
                                while (cursor.moveToNext()) {
                                    resourceUri = resource.uri;
                                    if (resourceUri != null) {
                                        break;
                                    }
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    } catch(Exception e) {
                        LOG64.error("getBitmap()::Bitmap was null", e);
                    }
                } else {
                    resourceUri = resource.uri;
                }
                // The type is recorded even when no usable URI was found, so a later image can
                // still replace it.
                resourceType = resourceMime;
                if (resourceUri != null) {
                    break;
                }
            } else if (resourceMime.toLowerCase().startsWith("image")) {
                InputStream is = null;
                try {
                    is = cr.openInputStream(resource.uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, options);

                    LOG64.debug("read height & width of the file=" + options.outWidth + "::" + options.outHeight, null);

                    int minSide = Math.min(options.outWidth, options.outHeight);
                    // Only images larger than 75px on both sides are candidates; the one with the largest shorter side wins.
                    if ((options.outWidth > 75) && (options.outHeight > 75) && (minSide > bestMinSide)) {
                        resourceUri = resource.uri;

                        // A postit resource is taken right away.
                        if (resource.appData != null && resource.appData.containsKey("postit")) {
                            resourceGuid = resource.guid;
                            resourceBitMask = 1;
                            maxWidth = options.outWidth;
                            maxHeight = options.outHeight;
                            resourceType = resourceMime;
                            break;
                        }
                        maxWidth = options.outWidth;
                        maxHeight = options.outHeight;
                        bestMinSide = minSide;
                    }
                } catch (OutOfMemoryError oom) {
                    LOG64.error(oom.toString(), oom);
                } catch (FileNotFoundException e) {
                    LOG64.error("Cannot read resource", e);
                } finally {
                    if (is != null)
                        try { is.close();} catch(IOException i) {}
                }

                resourceType = resourceMime;
            }
        }

        // Got the Uri of the resource for use as the thumbnail.
        LOG64.debug("thumbnail ::found resourceUri=" + resourceUri, null);

        Bitmap bitmap = null;

        if (resourceUri != null)
        {
            try
            {
                // RGB_565 has no alpha channel. The canvas is filled with white so that uncovered
                // areas are not black.
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            }
            catch (OutOfMemoryError oom)
            {
                LOG64.error("couldn't create bitmap because out of memory", oom);
                // Returning here skips the final snippet update, so res_count and the other fields
                // stay as cleared above.
                return;
            }
            Canvas canvas = new Canvas(bitmap);
            int thumbnailWidth = bitmap.getWidth();
            int thumbnailHeight = bitmap.getHeight();

            canvas.drawColor(Color.WHITE);
            if (resourceType.startsWith("video")) {
                // For video, the white canvas bitmap is replaced by the loader's result, and
                // drawing on the canvas has no further effect.
                bitmap = ThumbnailLoader.getInstance().getOptimisedUriThumbBitmap(account, context, resourceUri, 1, thumbnailWidth, thumbnailHeight);
            } else {
                InputStream is = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // inSampleSize is the smaller of the two side ratios, so neither decoded side
                    // drops below the thumbnail size. For example, a 1200x800 image with size 200
                    // gives min(6, 4) = 4 and decodes to about 300x200. An image smaller than size
                    // gives 0, which BitmapFactory treats as 1 (no subsampling).
                    options.inSampleSize = Math.min(maxWidth / size, maxHeight / size);
                    options.inJustDecodeBounds = false;
                    is = cr.openInputStream(resourceUri);
                    Bitmap _bitmap = BitmapFactory.decodeStream(is, null, options);
                    if (_bitmap != null) {
                        int bitmapWidth = _bitmap.getWidth();
                        int bitmapHeight = _bitmap.getHeight();
                        // Scales the image to cover the whole thumbnail, then crops it. The
                        // shorter side is fitted first. If the other side would then fall short,
                        // the image is scaled up again from that side. For example, 300x200 into
                        // 200x200 gives 300x200, and the 100 extra pixels of width are cropped
                        // below.
                        if (bitmapWidth < bitmapHeight) { // Preserve aspect ratio at uniform width.
                            bitmapHeight = (int) ((float) thumbnailWidth / bitmapWidth * bitmapHeight);
                            bitmapWidth = thumbnailWidth;
                            if (bitmapHeight < thumbnailHeight) {
                                bitmapWidth = (int) ((float) thumbnailHeight / bitmapHeight * bitmapWidth);
                                bitmapHeight = thumbnailHeight;
                            }
                        } else { // Preserve aspect ratio at uniform height.
                            bitmapWidth = (int) ((float) thumbnailHeight / bitmapHeight * bitmapWidth);
                            bitmapHeight = thumbnailHeight;
                            if (bitmapWidth < thumbnailWidth) {
                                bitmapHeight = (int) ((float) thumbnailWidth / bitmapWidth * bitmapHeight);
                                bitmapWidth = thumbnailWidth;
                            }
                        }

                        int srcL = 0;
                        int srcT = 0;
                        int srcR = _bitmap.getWidth();
                        int srcB = _bitmap.getHeight();
                        // The shift binds looser than the subtraction, so this is half the
                        // overflow, negated. This centres the scaled image. For example, a
                        // 300-wide image in a 200-wide thumbnail gives destL = -50 and destR =
                        // 250, so the middle 200 pixels are shown.
                        int destL = -(bitmapWidth - thumbnailWidth >> 1);
                        int destT = -(bitmapHeight - thumbnailHeight >> 1);
                        int destR = destL + bitmapWidth;
                        int destB = destT + bitmapHeight;

                        Rect srcRect = new Rect(srcL, srcT, srcR, srcB);
                        Rect destRect = new Rect(destL, destT, destR, destB);
                        canvas.drawBitmap(_bitmap, srcRect, destRect, null);
                    }
                } catch (OutOfMemoryError oom) {
                    LOG64.error(oom.toString(), oom);
                } catch (FileNotFoundException e) {
                    LOG64.error("Cannot read resource", e);
                } finally {
                    if (is != null)
                        try { is.close();} catch(IOException i) {}
                }
            }
        }
        else
        {
            // No resource to draw from; pick the best resource type for the snippet.
            ThumbnailUtil.ThumbnailCandidate thumbnailCandidate = null;
            List<Resource2> resourcesToUse = new ArrayList<>();
            for (DraftResource rx : resources)
            {
                Resource2 r = new Resource2();
                r.setMime(rx.mime);
                resourcesToUse.add(r);
            }
            thumbnailCandidate = ThumbnailUtil.pickBestResource(draft.getContentClass().getValue(), resourcesToUse.iterator());
            if (thumbnailCandidate != null)
            {
                resourceType = thumbnailCandidate.mime;
                resourceGuid = thumbnailCandidate.guid;
                resourceBitMask = thumbnailCandidate.flag;
            }
            else
            {
                resourceType = null;
            }
        }


        LOG64.debug("Inserting Thumbnail into DB - type=" + resourceType, null);
            // Insert the row directly into the database.
            ContentValues insertVals = new ContentValues();
            insertVals.put("note_guid", draft.getGuid());
            insertVals.put("mime_type", resourceType);
            insertVals.put("usn", 0);
            insertVals.put("has_multiple_mime_types", hasMultipleMimeTypes);
            insertVals.put("res_count", resourceCount);
            insertVals.put("res_guid", resourceGuid);
            insertVals.put("bit_mask", resourceBitMask);

            // Upsert: update the existing row, and insert only when no row matched the note guid.
            int affectedRows = account.getClockedProvider().update(ProviderUris.SnippetUris.snippetsUri,
                    insertVals,
                    "note_guid=?",
                    new String[]{draft.getGuid()});
            if (affectedRows == 0) {
                account.getClockedProvider().insert(ProviderUris.SnippetUris.snippetsUri, insertVals);
            }

        // Store bitmap in the cache
        try {
            // A thumbnail is cached and announced only for image or video types. The broadcast is
            // sent only when storing reports success.
            if (!TextUtils.isEmpty(resourceType) && (resourceType.startsWith("image") || resourceType.startsWith("video"))) {
                if (ProviderCacheUtils.storeThumbnailBitmap(draft.getGuid(), bitmap, account))
                {
                    Intent intent = new Intent("com.obnevio.action.THUMBNAIL_DONE");
                    intent.putExtra("note_guid", draft.getGuid());
                    intent.putExtra("usn", 0);
                    intent.putExtra("index", 0);
                    intent.putExtra("count", 1);
                    ContextExtensionsKt.sendOrderedEvernoteBroadcast(context, intent);
                }
            }
        } catch (Exception e) {
            LOG64.error("Cannot write thumbnail", e);
        }
    }

    /**
     * Inserts a linked-resource row, plus one app-data row per key, under a freshly generated
     * guid, and returns that guid. Each call creates a new resource, even for the same
     * DraftResource.
     */
    public String createLinkedResource2(String newNoteGuid, DraftResource resource, String linkedNotebookGuid)
    {
        // Create unique resource guid
        String newResourceGuid = Evernote.generateUuid();

        ContentResolver cr = Evernote.getAppContext().getContentResolver();

        // Build resource values to be inserted
        ContentValues resourceValues = new ContentValues();
        resourceValues.put("guid", newResourceGuid);
        resourceValues.put("note_guid", newNoteGuid);
        resourceValues.put("hash", resource.hash);
        resourceValues.put("length", resource.length);
        resourceValues.put("filename", resource.fileName);
        resourceValues.put("cached", true);
        resourceValues.put("timestamp", System.currentTimeMillis());
        resourceValues.put("dirty", true);
        resourceValues.put("has_recognition", false);
        resourceValues.put("mime", resource.mime);
        resourceValues.put("width", resource.width);
        resourceValues.put("height", resource.height);
        resourceValues.put("usn", 0);
        resourceValues.put("linked_notebook_guid", linkedNotebookGuid);
        resourceValues.put("reco_cached", false);
        resourceValues.put("camera_make", resource.altText);
        resourceValues.put("camera_model", resource.linkedNotebookGuid);
        resourceValues.put("attachment", resource.active);
        putInkSignature(resourceValues, "ink_signature", resource.inkSignature);
        LOG64.debug("createLinkedResource()::noteGuid=" + newNoteGuid + " mime=" + resource.mime, null);

        // Image without known bounds: read its width and height.
        if ((resource.width==0 || resource.height==0) &&
            (resource.mime != null && resource.mime.toLowerCase().startsWith("image")))
        {
            InputStream is = null;
            try
            {
                is = cr.openInputStream(resource.uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                if (options.outWidth > 0 && options.outHeight > 0)
                {
                    resourceValues.put("width", options.outWidth);
                    resourceValues.put("height", options.outHeight);
                }
            }
            catch (IOException e)
            {
                LOG64.error("Unable to determine resource bounds", e);
            }
            finally
            {
                if (is != null) {
                    try { is.close(); } catch (IOException i) { }
                }
            }
        }

        // The file name is looked up only when the resource has none. The checks are ordered: the
        // linked-resource URI pattern first, then the provider, shared-note and linked-note URIs,
        // then file URIs, and any other URI last.
        if (resource.fileName==null)
        {
            UriCodeMatcher uriMatcher;
            uriMatcher = new UriCodeMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "linkedresources/$/data", 1);
            // A match returns code 1. UriMatcher.NO_MATCH is -1, so "> 0" means this pattern
            // matched.
            if (uriMatcher.match(resource.uri)>0) {
                // Look up the file name of the linked resource
                Cursor linkedResourceCursor=null;
                try
                {
                    String resourcePath = resource.uri.toString();
                    // Cuts the URI at its last "/data" to query the resource's metadata row. For
                    // example, ".../X/data" becomes ".../X".
                    Uri linkedResourceMetaUri = Uri.parse(resourcePath.substring(0, resourcePath.lastIndexOf("/data")));
                    linkedResourceCursor =
                        account.getDataProvider().query(linkedResourceMetaUri, new String[]{"filename"},
                            null, null, null);
                    if (linkedResourceCursor!=null && linkedResourceCursor.moveToFirst()) {
                        String filename = linkedResourceCursor.getString(0);
                        resourceValues.put("filename",filename);
                    }
                } finally {
                    if (linkedResourceCursor != null) {
                        linkedResourceCursor.close();
                    }
                }
            } else if (NetworkUtils.isContentProviderUri(resource.uri)) {
                Cursor fileCursor = null;
                try {
                    fileCursor = cr.query(resource.uri, new String[] { OpenableColumns.DISPLAY_NAME },null,null,null);
                    if (fileCursor!=null && fileCursor.moveToFirst()) {
                        String displayName = fileCursor.getString(0);
                        resourceValues.put("filename", displayName);
                    }
                } finally {
                    if (fileCursor != null) {
                        fileCursor.close();
                    }
                }
            } else if (NetworkUtils.isSharedNoteUri(resource.uri))
            {
                Cursor fileCursor = null;
                try {
                    fileCursor = cr.query(resource.uri, new String[] { OpenableColumns.DISPLAY_NAME },null,null,null);
                    if (fileCursor!=null && fileCursor.moveToFirst()) {
                        String displayName = fileCursor.getString(0);
                        resourceValues.put("filename", displayName);
                    }
                } finally {
                    if (fileCursor != null) {
                        fileCursor.close();
                    }
                }

            }  else if (NetworkUtils.isLinkedNoteUri(resource.uri)) {
                Cursor fileCursor = null;
                try {
                    fileCursor = cr.query(resource.uri, new String[] { OpenableColumns.DISPLAY_NAME },null,null,null);
                    if (fileCursor!=null && fileCursor.moveToFirst()) {
                        String displayName = fileCursor.getString(0);
                        resourceValues.put("filename", displayName);
                    }
                } finally {
                    if (fileCursor != null) {
                        fileCursor.close();
                    }
                }
            } else if (resource.uri.getScheme().toLowerCase().equals("file")) {
                // For file URIs, the last path segment is used as the file name, with no query.
                resourceValues.put("filename", resource.uri.getLastPathSegment());
            } else {
                // Only this last fallback catches query failures. A failure in the branches above
                // propagates to the caller, and nothing is inserted.
                Cursor fileCursor = null;
                try {
                    fileCursor = cr.query(resource.uri, new String[] { OpenableColumns.DISPLAY_NAME },null,null,null);
                    if (fileCursor!=null && fileCursor.moveToFirst()) {
                        String displayName = fileCursor.getString(0);
                        resourceValues.put("filename", displayName);
                    }
                } catch (Exception e) {
                    LOG64.error("createResource():: Failed to read file name.", e);
                } finally {
                    if (fileCursor != null) {
                        fileCursor.close();
                    }
                }
            }
        }

        // The resource row is inserted before its app data, whose rows carry the same guid.
        account.getClockedProvider().insert(ProviderUris.LinkedResourceUris.linkedResourcesUri, resourceValues);

        // Persist resource App Data in the database
        if (resource.appData != null) {
            Set<String> keys = resource.appData.keySet();
            // Each app-data key becomes its own row, with the value read as a string.
            for (String key : keys) {
                ContentValues appDataValues = new ContentValues();
                appDataValues.put("guid", newResourceGuid);
                appDataValues.put("linked_notebook_guid", linkedNotebookGuid);
                appDataValues.put("key", key);
                appDataValues.put("value", resource.appData.getString(key));
                account.getClockedProvider().insert(ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri, appDataValues);
            }
        }

        return newResourceGuid;
    }

    /**
     * Receives the draft once it is ready.
     */
    public interface DraftCallback {
        void onReady(BaseDraft d);
    }
}
