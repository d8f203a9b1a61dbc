/*
 * Runs a one-time cleanup for both personal and linked stores. It finds cached note content and
 * resource files of zero length, clears their cached flags in the content provider and deletes
 * them. performCleanup controls the work through preferences: a cleanup version marks completion,
 * and a failure counter gives up after ten failed runs. Each scan helper queries rows flagged as
 * cached, checks the file on disk, clears the flag through the provider writer and then deletes
 * the file. Helper exceptions are rethrown as RuntimeException so performCleanup can count the
 * failure.
 */
package com.evernote.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.evernote.client.UsnStore;
import com.evernote.publicinterface.ProviderUris;

import app.draft.DraftLockManager;
import logging.Logger2;

import java.io.File;

public class NoteCacheCleaner {
    protected static final Logger2 logger = Logger2.forClass(NoteCacheCleaner.class);

    /**
     * Sets the cached column to false on the note row addressed by guid in the linked or personal
     * notes URI; returns true when the provider reports at least one row updated.
     */
    private static boolean clearNoteCachedFlag(Account account, String guid, boolean linked) {
        int updated;
        ContentValues contentValues = new ContentValues();
        if (linked) {
            contentValues.put("cached", Boolean.FALSE);
            updated = account.providerWriter().update(Uri.withAppendedPath(ProviderUris.LinkedNoteUris.daldaRoUri, guid), contentValues, null, null);
        } else {
            contentValues.put("cached", Boolean.FALSE);
            updated = account.providerWriter().update(Uri.withAppendedPath(ProviderUris.NoteUris.notesUri, guid), contentValues, null, null);
        }
        boolean success = updated > 0;
        logger.info("clearNoteCachedFlag guid=" + guid + " linked=" + linked + " success=" + success, null);
        return success;
    }

    /**
     * reco selects which column is cleared: reco_cached for recognition data, cached for the
     * resource body. The hash appears only in the log line.
     */
    private static boolean clearResourceCachedFlag(Account account, String guid, String hash, boolean linked, boolean reco) {
        int updated;
        ContentValues contentValues = new ContentValues();
        if (linked) {
            if (reco) {
                contentValues.put("reco_cached", Boolean.FALSE);
            } else {
                contentValues.put("cached", Boolean.FALSE);
            }
            updated = account.providerWriter().update(Uri.withAppendedPath(ProviderUris.LinkedResourceUris.linkedResourcesUri, guid), contentValues, null, null);
        } else {
            if (reco) {
                contentValues.put("reco_cached", Boolean.FALSE);
            } else {
                contentValues.put("cached", Boolean.FALSE);
            }
            updated = account.providerWriter().update(Uri.withAppendedPath(ProviderUris.ResourceUris.resourcesUri, guid), contentValues, null, null);
        }
        boolean success = updated > 0;
        logger.info("clearResourceCachedFlag guid=" + guid + " hash=" + hash + " reco=" + reco + " linked=" + linked + " success=" + success, null);
        return success;
    }

    /**
     * Only rows with cached=1 are visited, so notes without local content are never touched.
     */
    private static void deleteAllEmptyENMLFiles(Account account, boolean linked) {
        Cursor cursor = null;
        logger.info("deleteAllEmptyENMLFiles() linked=" + linked, null);
        try {
            if (linked) {
                cursor = account.providerReader().query(ProviderUris.LinkedNoteUris.daldaRoUri, new String[]{"guid"}, "cached=1", null, null);
            } else {
                cursor = account.providerReader().query(ProviderUris.NoteUris.notesUri, new String[]{"guid"}, "cached=1", null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String guid = cursor.getString(0);
                    try {
                        // The note stays locked while its content file is checked and removed; the
                        // finally block unlocks it even if the check throws.
                        DraftLockManager.getInstance().lockNote(guid);
                        File noteDir = new File(account.getLocalStore().getNotePath2(guid, linked, false));
                        File file = new File(noteDir + "/content.enml");
                        // Only a zero-length file counts; a missing file or one with content is
                        // left in place, and its flag stays set.
                        if (file.exists() && file.length() == 0) {
                            logger.info("Delete empty enml file for guid=" + guid, null);
                            // The flag is cleared before the file is deleted, so the row stops
                            // claiming a cached copy before the file disappears.
                            clearNoteCachedFlag(account, guid, linked);
                            file.delete();
                        }
                    } finally {
                        DraftLockManager.getInstance().unlockNote(guid);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logger.error("Exception while trying to delete empty enml files", e);
            // Wrapping and rethrowing lets performCleanup's catch count this as a failed run.
            throw new RuntimeException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Visits resource rows whose body or recognition data is cached. Columns are read by position
     * in the projection order: guid, hash, note_guid, cached, reco_cached, length.
     */
    private static void deleteEmptyResourceAndRecoFiles(Account account, boolean linked) {
        Cursor cursor = null;
        logger.info("deleteEmptyResourceAndRecoFiles() linked=" + linked, null);
        try {
            if (linked) {
                cursor = account.providerReader().query(ProviderUris.LinkedResourceUris.linkedResourcesUri, new String[]{"guid", "hash", "note_guid", "cached", "reco_cached", "length"}, "(cached=1 OR reco_cached=1)", null, null);
            } else {
                cursor = account.providerReader().query(ProviderUris.ResourceUris.resourcesUri, new String[]{"guid", "hash", "note_guid", "cached", "reco_cached", "length"}, "(cached=1 OR reco_cached=1)", null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String guid = cursor.getString(0);
                    // The hash blob is turned into a hex string, which names the resource's files
                    // inside the owning note's directory as hex.dat and hex.recodata.
                    String hash = com.evernote.android.edam.NoteStoreClientFactory.bytesToHex(cursor.getBlob(1));
                    String noteGuid = cursor.getString(2);
                    boolean cached = cursor.getInt(3) == 1;
                    boolean recoCached = cursor.getInt(4) == 1;
                    // Rows with a recorded length of zero or less are skipped entirely, including
                    // their recognition file.
                    if (cursor.getInt(5) > 0) {
                        File noteDir = new File(account.getLocalStore().getNotePath2(noteGuid, linked, false));
                        if (cached) {
                            File file = new File(noteDir + "/" + hash + ".dat");
                            if (file.exists() && file.length() == 0) {
                                logger.info("Delete empty resource file for noteGuid=" + noteGuid + " hash=" + hash, null);
                                clearResourceCachedFlag(account, guid, hash, linked, false);
                                file.delete();
                            }
                        }
                        // The recognition file is checked independently of the body file, so one
                        // row can clear either flag, both or neither.
                        File recoFile = new File(noteDir + "/" + hash + ".recodata");
                        if (recoCached && recoFile.exists() && recoFile.length() == 0) {
                            logger.info("Delete empty reco file for noteGuid=" + noteGuid + " hash=" + hash, null);
                            clearResourceCachedFlag(account, guid, hash, linked, true);
                            recoFile.delete();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logger.error("Exception while trying to delete empty enml files", e);
            // Same wrap-and-rethrow as the note scan, so the failure reaches performCleanup.
            throw new RuntimeException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void performCleanup(Context context, Account account) {
        long startTime = System.currentTimeMillis();
        SharedPreferences preferences = AppPreferences.getAppPreferences(context);
        int cleanupVersion = preferences.getInt("NOTE_CLEANUP_VERSION", 0);
        int failures = preferences.getInt("NOTE_CLEANUP_FAILURES", 0);
        int usn;
        try {
            // If the USN cannot be read, the method returns without touching preferences, so the
            // next call tries again.
            usn = UsnStore.getUsn(account);
        } catch (Exception e) {
            return;
        }
        // A USN of 0 stores version 1 without scanning. This check comes before the version check,
        // so the USN is read on every call.
        if (usn == 0) {
            logger.info("no need to perform cleanup, since USN is 0", null);
            preferences.edit().putInt("NOTE_CLEANUP_VERSION", 1).apply();
            return;
        }
        // Version 1 means an earlier run completed, was skipped for USN 0 or was abandoned after
        // too many failures.
        if (cleanupVersion == 1) {
            return;
        }
        // Once ten failures are recorded, the counter is reset and the cleanup is marked done, so
        // it is abandoned rather than retried on every call.
        if (failures >= 10) {
            logger.info("peformCleanup() too many failures, so won't cleanup", null);
            preferences.edit().putInt("NOTE_CLEANUP_FAILURES", 0).putInt("NOTE_CLEANUP_VERSION", 1).apply();
            return;
        }
        logger.info("peformCleanup() -- Start" + (failures == 0 ? "" : " failures=" + failures), null);
        try {
            // Only version 0 runs the four scans; any stored value other than 0 or 1 skips them
            // but still records version 1 below.
            if (cleanupVersion == 0) {
                deleteAllEmptyENMLFiles(account, false);
                deleteAllEmptyENMLFiles(account, true);
                deleteEmptyResourceAndRecoFiles(account, false);
                deleteEmptyResourceAndRecoFiles(account, true);
            }
            // Reached only when every scan finished without throwing; it resets the failure
            // counter and then marks completion.
            preferences.edit().putInt("NOTE_CLEANUP_FAILURES", 0).apply();
            preferences.edit().putInt("NOTE_CLEANUP_VERSION", 1).apply();
        } catch (Exception e) {
            // A failed run increments the counter and leaves the version unchanged, so the next
            // call retries; e.g. a stored 3 becomes 4.
            preferences.edit().putInt("NOTE_CLEANUP_FAILURES", failures + 1).apply();
            logger.error("Exception while performing note cleanup", e);
        }
        // Elapsed milliseconds are logged after both successful and failed runs.
        logger.info("peformCleanup -- End -- time taken=" + (System.currentTimeMillis() - startTime), null);
    }
}
