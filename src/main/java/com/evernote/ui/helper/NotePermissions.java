/*
 * Carries twelve per-note denial flags, each paired with an int session value, and moves them
 * through a Bundle under fixed string keys. fromBundle and toBundle must use identical keys, or a
 * round trip silently falls back to defaults. Each session key is its flag's key plus "_S". Both
 * converters map null to null. A fresh object, or a bundle missing keys, denies nothing and holds
 * zero sessions.
 */
package com.evernote.ui.helper;

import android.os.Bundle;

/**
 * Holds which permissions are denied for a given note, together with their
 * session values, and converts them to and from a Bundle.
 */
public class NotePermissions {

    /**
     * Each flag is true when the action is denied, and false by default.
     */
    public boolean noRead;
    public boolean noUpdateTitle;
    public boolean noUpdateContent;
    public boolean noEmail;
    public boolean noShare;
    public boolean noSharePublicly;
    public boolean noExpungeNote;
    /**
     * Travels under the SI_NO_SET_IS_ACTIVE key in both directions, not under a delete-named key.
     */
    public boolean noDelete;
    public boolean noSetNotebook;
    public boolean noSetTags;
    public boolean noSetNoteAttributes;
    public boolean noGetNoteVersion;
    /**
     * Each session int belongs to the flag of the same action and defaults to 0 when absent.
     */
    public int readSession;
    public int updateTitleSession;
    public int updateContentSession;
    public int emailSession;
    public int shareSession;
    public int sharePubliclySession;
    public int expungeNoteSession;
    /**
     * Keyed as SI_NO_SET_IS_ACTIVE_S, matching noDelete's key.
     */
    public int deleteSession;
    public int setNotebookSession;
    public int setTagsSession;
    public int setNoteAttributesSession;
    public int getNoteVersionSession;

    /**
     * This is a helper method that takes a Bundle and creates and initializes a
     * new NotePermissions object with the values that it finds in it.
     */
    public static NotePermissions fromBundle(Bundle bundle) {
        // A null bundle yields null, not an object that denies nothing, so callers must check the
        // result.
        if (bundle == null) {
            return null;
        }
        NotePermissions permissions = new NotePermissions();
        // Absent keys fall back to false, so a bundle holding only some keys still gives a
        // complete object.
        permissions.noRead = bundle.getBoolean("SI_NO_READ", false);
        permissions.noUpdateTitle = bundle.getBoolean("SI_NO_UPDATE_TITLE", false);
        permissions.noUpdateContent = bundle.getBoolean("SI_NO_UPDATE_CONTENT", false);
        permissions.noEmail = bundle.getBoolean("SI_NO_EMAIL", false);
        permissions.noShare = bundle.getBoolean("SI_NO_SHARE", false);
        permissions.noSharePublicly = bundle.getBoolean("SI_NO_SHARE_PUBLICLY", false);
        permissions.noExpungeNote = bundle.getBoolean("SI_NO_EXPUNGE_NOTE", false);
        permissions.noDelete = bundle.getBoolean("SI_NO_SET_IS_ACTIVE", false);
        permissions.noSetNotebook = bundle.getBoolean("SI_NO_SET_NOTEBOOK", false);
        permissions.noSetTags = bundle.getBoolean("SI_NO_SET_TAGS", false);
        permissions.noSetNoteAttributes = bundle.getBoolean("SI_NO_SET_NOTE_ATTRIBUTES", false);
        permissions.noGetNoteVersion = bundle.getBoolean("SI_NO_GET_NOTE_VERSION", false);
        // Absent session keys read as 0.
        permissions.readSession = bundle.getInt("SI_NO_READ_S", 0);
        permissions.updateTitleSession = bundle.getInt("SI_NO_UPDATE_TITLE_S", 0);
        permissions.updateContentSession = bundle.getInt("SI_NO_UPDATE_CONTENT_S", 0);
        permissions.emailSession = bundle.getInt("SI_NO_EMAIL_S", 0);
        permissions.shareSession = bundle.getInt("SI_NO_SHARE_S", 0);
        permissions.sharePubliclySession = bundle.getInt("SI_NO_SHARE_PUBLICLY_S", 0);
        permissions.expungeNoteSession = bundle.getInt("SI_NO_EXPUNGE_NOTE_S", 0);
        permissions.deleteSession = bundle.getInt("SI_NO_SET_IS_ACTIVE_S", 0);
        permissions.setNotebookSession = bundle.getInt("SI_NO_SET_NOTEBOOK_S", 0);
        permissions.setTagsSession = bundle.getInt("SI_NO_SET_TAGS_S", 0);
        permissions.setNoteAttributesSession = bundle.getInt("SI_NO_SET_NOTE_ATTRIBUTES_S", 0);
        permissions.getNoteVersionSession = bundle.getInt("SI_NO_GET_NOTE_VERSION_S", 0);
        return permissions;
    }

    /**
     * This is a helper method that takes a NotePermissions object and converts
     * it into a Bundle object that can then be added to an Intent.
     */
    public static Bundle toBundle(NotePermissions permissions) {

        // Mirrors fromBundle, so a null value survives a round trip as null.
        if (permissions == null) {
            return null;
        }

        Bundle bundle = new Bundle();
        // Keys must match those read in fromBundle character for character. A renamed key on one
        // side makes the reader get its default instead of the written value.
        bundle.putBoolean("SI_NO_READ", permissions.noRead);
        bundle.putBoolean("SI_NO_UPDATE_TITLE", permissions.noUpdateTitle);
        bundle.putBoolean("SI_NO_UPDATE_CONTENT", permissions.noUpdateContent);
        bundle.putBoolean("SI_NO_EMAIL", permissions.noEmail);
        bundle.putBoolean("SI_NO_SHARE", permissions.noShare);
        bundle.putBoolean("SI_NO_SHARE_PUBLICLY", permissions.noSharePublicly);
        bundle.putBoolean("SI_NO_EXPUNGE_NOTE", permissions.noExpungeNote);
        bundle.putBoolean("SI_NO_SET_IS_ACTIVE", permissions.noDelete);
        bundle.putBoolean("SI_NO_SET_NOTEBOOK", permissions.noSetNotebook);
        bundle.putBoolean("SI_NO_SET_TAGS", permissions.noSetTags);
        bundle.putBoolean("SI_NO_SET_NOTE_ATTRIBUTES", permissions.noSetNoteAttributes);
        bundle.putBoolean("SI_NO_GET_NOTE_VERSION", permissions.noGetNoteVersion);
        // Session values are written as ints under the same "_S" keys fromBundle reads.
        bundle.putInt("SI_NO_READ_S", permissions.readSession);
        bundle.putInt("SI_NO_UPDATE_TITLE_S", permissions.updateTitleSession);
        bundle.putInt("SI_NO_UPDATE_CONTENT_S", permissions.updateContentSession);
        bundle.putInt("SI_NO_EMAIL_S", permissions.emailSession);
        bundle.putInt("SI_NO_SHARE_S", permissions.shareSession);
        bundle.putInt("SI_NO_SHARE_PUBLICLY_S", permissions.sharePubliclySession);
        bundle.putInt("SI_NO_EXPUNGE_NOTE_S", permissions.expungeNoteSession);
        bundle.putInt("SI_NO_SET_IS_ACTIVE_S", permissions.deleteSession);
        bundle.putInt("SI_NO_SET_NOTEBOOK_S", permissions.setNotebookSession);
        bundle.putInt("SI_NO_SET_TAGS_S", permissions.setTagsSession);
        bundle.putInt("SI_NO_SET_NOTE_ATTRIBUTES_S", permissions.setNoteAttributesSession);
        bundle.putInt("SI_NO_GET_NOTE_VERSION_S", permissions.getNoteVersionSession);
        return bundle;
    }

    @Override
    public String toString() {
        // Labels carry an m prefix and differ from the field names, so search output by these
        // labels.
        return "Permissions{" +
                "mNoRead=" + noRead +
                ", mNoUpdateTitle=" + noUpdateTitle +
                ", mNoUpdateContent=" + noUpdateContent +
                ", mNoEmail=" + noEmail +
                ", mNoShare=" + noShare +
                ", mNoSharePublicly=" + noSharePublicly +
                ", mNoExpungeNote=" + noExpungeNote +
                ", mNoDelete=" + noDelete +
                ", mNoSetNotebook=" + noSetNotebook +
                ", mNoSetTags=" + noSetTags +
                ", mNoSetNoteAttributes=" + noSetNoteAttributes +
                ", mNoGetNoteVersion=" + noGetNoteVersion +
                ", mReadSession=" + readSession +
                ", mUpdateTitleSession=" + updateTitleSession +
                ", mUpdateContentSession=" + updateContentSession +
                ", mEmailSession=" + emailSession +
                ", mShareSession=" + shareSession +
                ", mSharePubliclySession=" + sharePubliclySession +
                ", mExpungeNoteSession=" + expungeNoteSession +
                ", mDeleteSession=" + deleteSession +
                ", mSetNotebookSession=" + setNotebookSession +
                ", mSetTagsSession=" + setTagsSession +
                ", mSetNoteAttributesSession=" + setNoteAttributesSession +
                ", mGetNoteVersionSession=" + getNoteVersionSession +
                '}';
    }
}
