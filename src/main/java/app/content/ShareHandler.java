package app.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.account.Note;

import com.evernote.note.composer.draft.NoteMetaInfo;

import java.util.ArrayList;

/**
 * Implements the logic of performing specific actions after and before
 * each type of operation on a note. List of handlers is maintained by
 * {@link ContentClass#getShareHandler()}. Each of the handler can be
 * instantiated using {@link ShareHandler#getHandlerFor(String)} with
 * the appropriate value for content class.
 */
public abstract class ShareHandler {

    /**
     * Returns an instance of the {@link ShareHandler} for a
     * provided content class value.
     *
     * @param contentClassName the content class to get the handler for.
     * @return the instance of the share handler or null if no handler
     *         assigned.
     * @deprecated use {@link ContentClass#getShareHandler()}.
     */
    @Deprecated
    public static synchronized ShareHandler getHandlerFor(String contentClassName) {
        return ContentClass.forName(contentClassName).getShareHandler();
    }

    /**
     * Flushes data for all instances of the ShareHandlers. This is
     * just a convenience wrapper for calling {@link #flush()} on
     * each of the ShareHandler instance.
     */
    public static synchronized void flushAll() {
        // The null check is required because any getInstance() may return null.
        for (ShareHandler handler : new ShareHandler[] {
                SNoteShareHandler.getInstance(),
                QMemoShareHandler.getInstance(),
                GenericShareHandler.getInstance()
        }) {
            if (handler != null) {
                handler.flush();
            }
        }
    }

    /**
     * The default implementation of the intent creation. Implementation
     * class will override this using the package name and/or action
     * as needed.
     *
     * @param context the context to create intent in.
     * @param imageUris the uri of the images to be added to the note.
     * @param fileUri the uri of the files to be added to the note.
     * @param appdata the application specific data to add to the note.
     * @return the content class specific intent.
     */
    public Intent createIntent(Context context, ArrayList<Uri> imageUris, Uri fileUri, String appdata) {
        // The MIME type is "application/" followed by the content class value, for example
        // "application/lg.qmemo". The read-URI grant lets the receiving app open the attached
        // URIs.
        return
            new Intent(Intent.ACTION_VIEW)
            	    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setType("application/" + getContentClass())
                    .putExtra("NOTEAPPDATA_VALUE", appdata);
    }

    /**
     * This method is called when a note is updated.
     *
     * @param lnbGuid the linked notebook guid.
     * @param note the updated note.
     * @param editRichText the editable flag of the note.
     */
    public void onNoteUpdated(String lnbGuid, Note note, boolean editRichText) {}

    /**
     * This method is called when a note in a linked notebook is updated.
     *
     * @param origNoteGuid the original guid of the note.
     * @param newNoteGuid the linked notebook guid.
     * @param note the updated note.
     * @param action the type of the note change.
     * @param editRichText the editable flag of the note.
     */
    public void onNoteUpdatedLinked(String origNoteGuid, String newNoteGuid, Note note, int action,
                                    boolean editRichText) {}

    /**
     * This method is called when a note is uploaded.
     *
     * @param origNoteGuid the original guid of the note.
     * @param newNoteGuid the linked notebook guid.
     * @param note the uploaded note.
     * @param action the type of the note change.
     * @param editRichText the editable flag of the note.
     */
    public void onNoteUploaded(String origNoteGuid, String newNoteGuid, Note note, int action,
                                   boolean editRichText) {}

    /**
     * Reports the result of an action performed on a note.
     *
     * @param noteGuid the guid of the note.
     * @param contentClass the content class of the note.
     * @param fileName the application data of the note.
     * @param action the type of the note change.
     * @param errorCode the error code of the action.
     */
    public void logAction(String noteGuid, ContentClass contentClass, String fileName,int action,
                          int errorCode) {}

    /**
     * Allows share handler to perform some data processing with draft note.
     *
     * @param draft the draft data holder.
     * @param newGuidSource the type of the note change.
     */
    public void onDraftSaved(NoteMetaInfo draft, int newGuidSource) {}

    /**
     * Returns the integer type of this handler.
     */
    public abstract int getType();

    /**
     * Returns the content class handled by this handler.
     */
    public abstract ContentClass getContentClass();

    /**
     * The indication that handler is a handler for SNote content class.
     *
     * @return true indicating that handler is a handler for SNote.
     */
    public boolean isSNote() {
        // Decided by runtime class, not by content class.
        return this instanceof SNoteShareHandler;
    }

    /**
     * Perform any required flush operation. Does nothing in the base
     * class. Override this method if flushing of the internal
     * data structures is required.
     */
    public void flush() {
    }
}
