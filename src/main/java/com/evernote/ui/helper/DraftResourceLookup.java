package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.provider.DataQueries;
import com.evernote.publicinterface.ProviderUris;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import query.Converter;
import parsing.LineReader;

/**
 * Lookups of resource data through the account's content provider; every method closes its cursor
 * in finally, even on an early return.
 */
public class DraftResourceLookup {

    /**
     * Returns the note guid of the first row for the hash, or null if no row matches.
     */
    public static String getNoteGuidForResource(Account account, String resourceHash, boolean linked) {

        Cursor cursor = null;

        try {
            if (linked) {
                Uri mUri = Uri.parse(ProviderUris.LinkedResourceUris.linkedResourcesUri + "/" + resourceHash);
                cursor = account.getProvider().query(mUri, new String[] {"note_guid"}, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            else {
                Uri mUri = Uri.parse(ProviderUris.ResourceUris.resourcesUri + "/" + resourceHash);
                cursor = account.getProvider().query(mUri, new String[] {"note_guid"}, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public static String getResourceFilename(final Account account, final Uri resourceUri) {
        Cursor cursor = null;
        try {
            cursor = account.getProvider().query(resourceUri, new String[]{"filename"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Gets the resource hash for a provider Uri.
     * 
     * @param account Account to lookup.
     * @param resourceUri Resource ID Uri.
     * @return Encoded resource hash.
     */
    public static String getResourceHash(Account account, Uri resourceUri) {
        if (account == null) {
            return null;
        }
        // The user prefix is removed before the query so that the provider matches the plain
        // resource uri.
        resourceUri = ProviderUris.stripUserPrefix(resourceUri);
        Cursor cursor = null;

        try {
            cursor = account.getProvider().query(resourceUri, new String[]{"hash"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The hash is stored as a blob and returned as hex text.
                return NoteStoreClientFactory.bytesToHex(cursor.getBlob(0));
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns the distinct lines of the file; duplicates collapse in the set, and the reader is
     * closed even if reading fails.
     */
    public static Set<String> readLines(Account account, String filename, boolean b) throws IOException {
        final Set<String> ret = new HashSet<String>();
        Reader reader = null;
        try {
            // the file name is a path; no FileHelper opener takes (name, flag), so the file is opened by its path
            reader = new InputStreamReader(new java.io.FileInputStream(filename));
            final LineReader cr = new LineReader();
            ret.addAll(cr.read(reader));
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return ret;
    }

    /**
     * Load draft resources but only for specific hashes.
     * 
     * @param account Account to query against.
     * @param noteGuid Note guid to query.
     * @param fromLinked TRUE if a linked note.
     * @param hashes List of hashes to load (HEX).
     * @param mapper Mapper to convert to {@link DraftResource}.
     * 
     * @return List of the matching resources of this note.
     */
    public static List<DraftResource> loadDraftResources(Account account, String noteGuid, boolean fromLinked,
            List<String> hashes, Converter<DraftResource> mapper) {
        // Returns early on an empty list, so the count check below never throws here; it only
        // protects the clause from being built with no placeholders.
        if (hashes.isEmpty()) {
            return Collections.emptyList();
        }
        final Uri uri = fromLinked ? ProviderUris.LinkedResourceUris.linkedResourcesUri : ProviderUris.ResourceUris.resourcesUri;
        final int count = hashes.size();
        if (count == 0) {
            throw new IllegalArgumentException("Cannot query for 0 elements");
        }
        // A single hash uses "= ?" and n hashes use IN with n placeholders; for example, 3 hashes
        // give " IN (?,?,?)".
        final String inClause = count == 1 ? " = ?"
                : " IN (" + TextUtils.join(",", Collections.nCopies(count, "?")) + ")";
        // the guid is placed inside a quoted literal, so quotes in it are doubled
        final String quotedNoteGuid = noteGuid == null ? null : noteGuid.replace("'", "''");
        // The hash blob is compared as lowercase hex, so the hashes passed in must be lowercase
        // hex to match.
        final String selection = String.format("%s = '%s' and lower(hex(%s)) %s", "note_guid", quotedNoteGuid,
                "hash", inClause);
        return DataQueries.queryUri(uri)
                .where(selection)
                .args(hashes.toArray(new String[0]))
                .execute(account).asList(mapper);
    }

}
