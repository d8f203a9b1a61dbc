/*
 * Indexes a note's resources by hex hash and answers per-hash questions the renderers ask: file
 * name, pixel size, the resource record itself and the content URI to load it from. The map is
 * filled once in the constructor and only read afterwards. URIs depend on the account's user ID
 * and on the shared flag fixed at construction. Ink resources get an ink PNG URI instead of the
 * plain resource URI. An unknown hash gives null from every per-hash lookup.
 */
package com.evernote.android.edam;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.database.type.Resource;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.MimeUtil;
import com.evernote.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import enml.ResourceProvider;
import enml.Area;
import logging.Logger2;

/**
 * <p>
 * This class creates URIs for Note Resources.
 * Initialise it with the resources from a Note then you can look up information about each resource.
 * </p>
 */
public class ResourceLookup implements ResourceProvider {
    protected static final Logger2 LOG = Logger2.getLogger(ResourceLookup.class);

    /**
     * Keyed by getHashHex(). A later resource with the same hash replaces an earlier one.
     */
    private Map<String, Resource> resourcesByHash = new HashMap<String, Resource>();

    private boolean sharedFlag;
    /**
     * Must be non-null before getResourceUri is called for a known hash, since its user ID goes
     * into every URI.
     */
    private final Account account;

    /**
     * A null list leaves the map empty, so every lookup returns null.
     */
    public ResourceLookup(Context context, List<? extends Resource> resources, boolean shared, Account acct) {
        sharedFlag = shared;
        account = acct;
        if (resources != null) {
            for (final Resource r : resources) {
                resourcesByHash.put(r.getHashHex(), r);
            }
        }
    }

    public String getFileName(String hash) {
        Resource r = resourcesByHash.get(hash);
        if (r == null) {
            return null;
        }
        String fileName = r.fileName;
        // Example: with no file name, guid "g1" and mime "audio/3gp" give "g1.3gp". A mime without
        // a slash, or with one at index 0, leaves just the guid.
        if (TextUtils.isEmpty(fileName)) {
            // if mime type is something like audio/3gp, pull "3gp" as extension
            fileName = r.guid;
            final String mime = r.mime;
            if (mime != null) {
                final int slash = mime.indexOf('/');
                if (slash > 0 && mime.length() > slash) {
                    fileName = fileName + "." + mime.substring(slash + 1);
                }
            }
        }

        return fileName;
    }

    /**
     * Maps a file extension to a type class. Lookups use lower-case keys, and the map is wrapped
     * as unmodifiable, so it cannot change after class initialisation.
     */
    private static final Map<String, String> typeClassByExtension = Collections.unmodifiableMap(new HashMap<String, String>() {

        {
            put("key", "attachment-type-pres");
            put("pages", "attachment-type-doc");
            put("numbers", "attachment-type-xls");

            put("pptx", "attachment-type-pres");
            put("ppt", "attachment-type-pres");
            put("pps", "attachment-type-pres");
            put("ppsx", "attachment-type-pres");
            put("pptm", "attachment-type-pres");

            put("xlsx", "attachment-type-xls");
            put("xls", "attachment-type-xls");
            put("csv", "attachment-type-xls");
            put("xlsm", "attachment-type-xls");

            put("docx", "attachment-type-doc");
            put("doc", "attachment-type-doc");
            put("rtf", "attachment-type-doc");
            put("txt", "attachment-type-doc");
            put("log", "attachment-type-doc");
            put("docm", "attachment-type-doc");

            put("pdf", "attachment-type-pdf");
        }
    });

    /**
     * Example: an extension "PDF" is lower-cased to "pdf" and yields attachment-type-pdf. An empty
     * extension, or one not in the table, yields attachment-type-unknown.
     */
    public String getAttachmentType(String mime) {
        final String ext = MimeUtil.getExtensionForMimeType(mime);
        String klasse = null;
        if (!TextUtils.isEmpty(ext)) {
            klasse = typeClassByExtension.get(ext.toLowerCase());
        }
        if (TextUtils.isEmpty(klasse)) {
            klasse = "attachment-type-unknown";
        }
        return klasse;
    }

    public Area getDimensions(String hash) {
        Resource r = resourcesByHash.get(hash);
        if (r == null) {
            return null;
        }
        final int width = r.width;
        final int height = r.height;
        final Area result = new Area(width, height);
        // A zero width or height counts as an unknown size, so callers get null and skip size
        // handling.
        if (width * height == 0) {
            return null;
        }
        return result;
    }

    /**
     * Exposes the raw record to subclasses and to ImageTagWriter, which reads its inkSignature.
     */
    protected Resource getResource(final String hash) {
        return resourcesByHash.get(hash);
    }

    public String getResourceUri(String hash, List<String> attr, Area maxSize) {
        Resource r = resourcesByHash.get(hash);
        if (r == null) {
            LOG.info("Resource hash has no resource. Hash:" + hash, null);
            return null;
        }

        // Ink is checked first, by exact MIME match, and such resources are served through the ink
        // PNG URI.
        if ("application/vnd.evernote.ink".equals(r.mime)) {
            Uri uri = ProviderUris.ResourceUriFactory.buildInkPngUri(account.getUserId(), sharedFlag, r.guid);
            LOG.info("Resource URI " + uri + " rendered as ink.", null);
            return uri.toString();
        }
        String mime = r.mime;
        int size = StringUtils.ZERO;
        boolean isImage = "image/jpeg".equals(mime) ||
                "image/gif".equals(mime) ||
                "image/png".equals(mime);

        boolean isAudio = "audio/wav".equals(mime) ||
                "audio/x-wav".equals(mime) ||
                "audio/amr".equals(mime) ||
                "audio/mpeg".equals(mime);
        boolean isText = "text/plain".equals(mime);
        boolean isAud3 = "audio/3gp".equals(mime);

        // Every other MIME type, whatever its kind, gets the same resource URI built from the user
        // ID, the shared flag and the guid.
        Uri uri = ProviderUris.ResourceUriFactory.buildResourceUri(account.getUserId(), sharedFlag, r.guid);
        return uri.toString();
    }
}
