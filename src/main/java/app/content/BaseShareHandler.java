/*
 * Collects a Bundle per changed note into pendingBundles, keyed by broadcast action, from the
 * update and upload callbacks. flush then sends each action's bundles as ordered broadcasts in
 * batches of 25 and drops the map, so appendNote calls build up data until the next flush.
 * logAction and onDraftSaved do not queue anything: each sends one broadcast at once through
 * SaveNoteDoneIntentBuilder. appendNote and logAction do nothing for notes that isShared reports
 * as not personal. createIntent adds the image list and a guid parsed from length-prefixed app
 * data to the base intent.
 */
package app.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.Note;

import app.ui.EnumConverter;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.util.Global2;

import android.utils.ContextExtensionsKt;

import logging.Logger2;

import notes.SaveNoteDoneIntentBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The base implementation of the {@link ShareHandler}'s which collects
 * note changes and broadcasts them.
 */
public abstract class BaseShareHandler extends ShareHandler {

    /**
     * The logger instance for printing messages.
     */
    protected static final Logger2 LOG = new Logger2(
            BaseShareHandler.class.getSimpleName(), null);

    /**
     * The pending note bundles grouped by broadcast action.
     */
    HashMap<String, ArrayList<Bundle>> pendingBundles;

    private boolean isShared(Account account, String guid) {
        boolean isShared = false;

        // An exception from the notes helper is logged and yields false, so the note is handled as
        // personal and still reported.
        try {
            // A null account also gives false, so callers go on without account-specific data.
            isShared = account != null && !account.getNotesHelper().isPersonalNote(guid);
        } catch (Exception exc) {
            LOG.warn("exception while checking if personal note", exc);
        }
        return isShared;
    }

    @Override
    public void onNoteUpdated(String lnbGuid, Note note, boolean isRichText) {
        // Plain updates are always queued with note type 1 and no original guid.
        appendNote(null, lnbGuid, note, 1, isRichText,
                   "com.obnevio.action.NOTE_UPDATED");
    }

    @Override
    public void onNoteUpdatedLinked(String origNoteGuid, String newNoteGuid, Note note, int action,
                                    boolean editRichText) {
        appendNote(origNoteGuid, newNoteGuid, note, action, editRichText,
                   "com.obnevio.action.NOTE_UPDATED");
    }

    @Override
    public void onNoteUploaded(String origNoteGuid, String newNoteGuid, Note note, int action,
                               boolean editRichText) {
        // Uploads are queued under their own action, so flush broadcasts them separately from
        // updates.
        appendNote(origNoteGuid, newNoteGuid, note, action, editRichText,
                   "com.obnevio.action.NOTE_UPLOADED");
    }

    @Override
    public void logAction(String noteGuid, ContentClass contentClass, String extras,
                                 int action, int errorCode) {
        final Context context = Evernote.getAppContext();
        Account account = Global2.accountManager().getAccount();
        // Notes that are not personal are neither broadcast nor tracked.
        if (isShared(account, noteGuid)) {
            return;
        }
        SaveNoteDoneIntentBuilder builder = new SaveNoteDoneIntentBuilder();

        builder.withNoteGuid(noteGuid);
        builder.withNoteType(action);
        builder.withContentClass(true, contentClass);
        builder.withAppData(extras);
        builder.withErrorCode(errorCode);

        // The broadcast is sent before the tracking labels are built, so it goes out whatever the
        // action or error code is.
        ContextExtensionsKt.sendEvernoteBroadcast(context,builder.build());

        String strContentClass = "";

        // For example, action 1 with errorCode 0 gives the tracked label
        // "NOTE_TYPE_NEW_NOTE:NO_ERROR".
        switch (action) {
            case 1:
                strContentClass = "NOTE_TYPE_NEW_NOTE";
                break;
            case 2:
                strContentClass = "NOTE_TYPE_NOTE_EDIT";
                break;
            case 3:
                strContentClass = "NOTE_TYPE_NOTE_DELETE";
                break;
            case 4:
                strContentClass = "NOTE_TYPE_NOTE_MOVE";
                break;
            default:
                strContentClass = "NOTE_TYPE_UNKNOWN";
                break;
        }

        String strError = "";

        // Codes with no case, such as 4 or any negative value, are tracked as ERROR_UNKNOWN.
        switch (errorCode) {
            case 0:
                strError = "NO_ERROR";
                break;
            case 1:
                strError = "ERROR_NO_ACCOUNT";
                break;
            case 2:
                strError = "ERROR_INVALID_REQUEST";
                break;
            case 3:
                strError = "ERROR_SD_CARD_NOT_MOUNTED";
                break;
            case 5:
                strError = "ERROR_NOTE_SIZE_TOO_BIG";
                break;
            case 6:
                strError = "ERROR_SD_CARD_FULL";
                break;
            case 7:
                strError = "ERROR_GUID_NOT_FOUND";
                break;
            case 8:
                strError = "ERROR_NOTEBOOK_NOT_WRITEABLE";
                break;
            default:
                strError = "ERROR_UNKNOWN";
                break;
        }

        Tracker2.trackEvent("internal_android_exception", "SNote", strContentClass + ":" + strError, 1L);
    }

    @Override
    public void onDraftSaved(NoteMetaInfo draft, int newGuidSource) {
        final Context context = Evernote.getAppContext();
        Account account = Global2.accountManager().getAccount();

        SaveNoteDoneIntentBuilder builder = new SaveNoteDoneIntentBuilder();
         builder.withNoteGuid(draft.getGuid());
        builder.withTagsChanged(true);
        builder.withNoteType(newGuidSource);
        // For a note that is not personal the content class is passed as null, but the app data
        // below is still looked up with the draft's own content class.
        builder.withContentClass(true, isShared(account, draft.getGuid())
                ? null : draft.getContentClass());
        builder.withAppData(draft.getAppDataValue(
                draft.getContentClass().getValue()));
        builder.withUpdatedMs(draft.getUpdated());

        ContextExtensionsKt.sendEvernoteBroadcast(context, builder.build());
    }

    @Override
    public Intent createIntent(Context context, ArrayList<Uri> imageUri, Uri audioUri, String appdata) {

        // The base intent carries the view action, the read-URI grant flag, the "application/"
        // type and the raw app data extra; this method only adds to it.
        Intent shareIntent = super.createIntent(context, imageUri, audioUri, appdata);

        if (imageUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }

        // The app data starts with "<length>:" followed by a JSON object holding the guid under "e".
        String enGuid = null;
        if (!TextUtils.isEmpty(appdata) && !TextUtils.isEmpty(appdata)) {
            int index = appdata.indexOf(":");
            if (index != -1) {
                int length = -1;
                // Whatever comes before the first colon must parse as a positive integer, or no
                // guid is extracted.
                String lengthString = appdata.substring(0, index);
                try {
                    length = Integer.parseInt(lengthString);
                } catch (NumberFormatException e) {

                }
                // The length must fit inside the string. For "11:{"e":"abc"}" the index is 2 and
                // the length is 11, and 3 + 11 = 14 equals the string length, so the JSON text is
                // taken from index 3 up to 14.
                if (length > 0 && index + 1 + length <= appdata.length()) {
                    appdata = appdata.substring(index + 1, index + 1 + length);
                    try {
                        // A parse failure or a missing "e" key leaves enGuid null, and the intent
                        // is returned without the extra.
                        enGuid = new JSONObject(appdata).getString("e");
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(enGuid)) {
            shareIntent.putExtra("evernote_id", enGuid);
        }
        return shareIntent;
    }

    @Override
    public void flush() {
        // With nothing queued, the map stays as it is and nothing is sent.
        if (pendingBundles != null && !pendingBundles.isEmpty()) {
            Iterator<String> iter = pendingBundles.keySet().iterator();
            while (iter.hasNext()) {
                String action = iter.next();
                ArrayList<Bundle> list = pendingBundles.get(action);
                if (list.isEmpty()) {
                    continue;
                }

                // Bundles are broadcast in batches of at most 25.
                ArrayList<Bundle> temp = new ArrayList<Bundle>(25);
                for (int i = 0; i < list.size(); i++) {
                    Bundle b = list.get(i);
                    // temp is cleared after each send, so it never holds more than 25 bundles when
                    // this check runs.
                    if (temp.size() < 25) {
                        temp.add(b);
                    }
                    // A batch is sent when it is full or when the last bundle has been added. For
                    // 60 bundles this sends batches of 25, 25 and 10.
                    if (temp.size() == 25 ||
                            i == list.size() - 1) {
                        LOG.debug("sendNotesModifiedBroadcast()::mBundleList.size()="
                                      + list.size(), null);
                        final Context context = Evernote.getAppContext();
                        Intent intent = new Intent(action);
                        intent.putParcelableArrayListExtra("bundle_list", temp);

                        // Each broadcast is tagged with the subclass's content class, so receivers
                        // can tell the handlers apart.
                        getContentClass().putIntoIntent(intent);

                        ContextExtensionsKt.sendOrderedEvernoteBroadcast(context, intent);
                        temp.clear();
                    }
                }

            }
            // Dropping the whole map after sending means the next appendNote starts a fresh one.
            pendingBundles = null;
        }
    }

    public void appendNote(String origNoteGuid, String newNoteGuid, Note note, int noteType,
                                 boolean isUseEnRich, String action) {
        // A null account is reported as not shared; the note's app data and images are then
        // left out of the bundle.
        Account account = Global2.accountManager().getAccount();
        // Shared notes are dropped here, before any bundle is built.
        if (isShared(account, note.getGuid())) {
            return;
        }
        final String guid = note.getGuid();
        LOG.debug("appendNoteAdded()lnbGuid=" + newNoteGuid
                + "::note guid=" + guid, null);


        Bundle b = new Bundle();

        // These basic fields are set for every note type. Updated, created and deleted times are
        // added only when the note marks them as set.
        b.putString("guid", note.getGuid());
        b.putString("title", note.getTitle());
        b.putInt("usn", note.getUpdateSequenceNum());
        b.putInt("note_type", noteType);

        if (note.isSetUpdated()) {
            b.putLong("updated_ms", note.getUpdated());
        }
        if (note.isSetCreated()) {
            b.putLong("created_ms", note.getCreated());
        }
        if (note.isSetDeleted()) {
            b.putLong("deleted_ms", note.getDeleted());
        }
        // A note type of 3 keeps only the basic fields and skips the guids, hash, editable flag,
        // app data and images.
        if (noteType != 3) {
            b.putString("old_guid", origNoteGuid);
            b.putString("title", note.getTitle());
            b.putString("linked_notebook_guid", newNoteGuid);
            b.putString("hash", EnumConverter.bytesToHex(note.getContentHash()));
            b.putBoolean("is_editable", isUseEnRich);

            if (account != null) {
            NotesHelper nh = account.getNotesHelper();

            // The second argument is true only when a linked notebook guid was given.
            Map<String, String> appdata = nh.getNoteAppData(note.getGuid(),
                                                                   newNoteGuid != null);
            if (appdata != null) {
                // Only the app data entry for the note's own content class is copied into the
                // bundle.
                b.putString("NOTEAPPDATA_VALUE", appdata.get(note.getAttributes().getContentClass()));
            }

            b.putParcelableArrayList(Intent.EXTRA_STREAM,
                    account.getNotesHelper()
                                   .getImageHashUris2(note.getGuid(),
                                                            newNoteGuid != null));
            }
        }

        // The map and the per-action lists are created on first use, so flush can find null after
        // a previous flush.
        if (pendingBundles == null) {
            pendingBundles = new HashMap<String, ArrayList<Bundle>>();
        }

        if (pendingBundles.get(action) == null) {
            pendingBundles.put(action, new ArrayList<Bundle>());
        }
        pendingBundles.get(action).add(b);
    }
}
