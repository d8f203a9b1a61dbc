/*
 * Runs a background save of content shared by another app and has no view of its own. onCreate, or
 * a change to a logged-in account, calls handleSilentUpload, which waits for login and a first
 * sync, sets the window's fullscreen flags and starts a thread running startSilentUpload. That
 * method checks edit rights, then routes the intent by MIME type or action to ENEX import,
 * resource swap, new-note creation or note update. New notes and updates build a draft whose
 * BaseSaveCallback subclass reads its content from the intent. When the save finishes,
 * onSaveFinished hops back through handler, sets the activity result and finishes the activity,
 * while mSaveLock guards clearing and replacing the draft.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.permission.UriPermissionUtils;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.NoteSizeLimitException;
import com.evernote.note.composer.NoteSizeUpgradeableException;
import com.evernote.note.composer.draft.BaseDraft;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftResourceManager;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.util.NoteSaver;
import com.evernote.util.NoteXmlParser;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidManager;
import com.obnevio.oldEverTask.R;

import app.account.Note;
import app.model.NotebookRestrictions;
import app.draft.DefaultDraftSource;
import logging.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This Fragment is responsible for handling "Quick Send" functionality
 */
public class QuickSaveFragment extends NativeEditorNoteFragment {

    protected static final Logger2 LOG = Logger2.getLogger(QuickSaveFragment.class);

    /**
     * Set from the NOTIFY extra in startSilentUpload; when false, a successful save shows no
     * toast.
     */
    protected boolean notifyOnSave = true;
    /**
     * Read from the KEY_MANUAL_UPLOAD argument; when true, onCreate does not start the upload
     * itself.
     */
    private boolean manualUpload;
    private boolean silentUploadActive;
    protected String notebookName;
    /**
     * Bound to the looper of the thread that constructs the fragment; worker-thread code posts
     * through it to run on that thread.
     */
    protected Handler handler = new Handler();
    /**
     * Prepared by createNewNote, then read and cleared by NewNoteDraftFiller.
     */
    protected String noteTitle = null;

    /** The new note's draft (a DraftNewNote is not the NoteDraft the editor holds). */
    protected BaseDraft quickDraft;
    /**
     * Filled from the new note's draft just before that draft is saved.
     */
    protected List<String> tagNames;

    /** The saved note goes up with the next sync. The original detail is lost. */
    protected void onSaveCompleted(Context context) {
        SyncService.startSync(context, new SyncService.SyncOptions(), "quick save completed");
    }

    /** The tag names the new note's draft holds. */
    private List<String> loadTags(Account account) {
        // Null when no new-note draft has been created.
        return quickDraft != null ? quickDraft.getTagNames() : null;
    }

    /** Read-only result of checkNoteEditState. */
    protected static final class NoteEditState {
        final boolean readOnly;

        NoteEditState(boolean readOnly) {
            this.readOnly = readOnly;
        }
    }

    /**
     * An update needs the note's content right; a new note in a linked notebook needs the notebook's
     * create right. The original detail is lost.
     */
    protected NoteEditState checkNoteEditState(boolean isUpdate, boolean isLinked, String noteGuid, String notebookGuid) throws Exception {
        // An update whose noteGuid is null falls through to the notebook check when the notebook
        // is linked. A null permissions or restrictions result counts as editable.
        boolean readOnly = false;
        if (isUpdate && noteGuid != null) {
            NotePermissions permissions = NotePermissionHelper.getPermissions2(getAccount(), noteGuid);
            readOnly = permissions != null && permissions.noUpdateContent;
        } else if (isLinked && notebookGuid != null) {
            // blockingGet waits on the calling thread; startSilentUpload calls this from the
            // thread that handleSilentUpload starts.
            NotebookRestrictions restrictions = NotePermissionHelper.getNotebookRestrictions(getAccount(), notebookGuid).blockingGet();
            readOnly = restrictions != null && restrictions.isNoCreateNotes();
        }
        return new NoteEditState(readOnly);
    }

    /**
     * Supplies a draft's content from the share intent: text, tags, stream resources and the
     * stream URI, with fixed answers for the save flags. Subclasses set the meta info in
     * addResource. As an inner class it reaches the fragment's handler, lock and result methods.
     */
    abstract class BaseSaveCallback extends DefaultDraftSource {

        protected final Bundle extras;

        private final Intent intent;

        protected BaseSaveCallback(final Intent intent) {
            super();
            this.intent = intent;
            // Kept as a field because onSaveFinished and getResources2 read it. createNewNote and
            // updateExistingNote return before building a callback when the intent has no extras,
            // so on those paths this is non-null.
            this.extras = intent.getExtras();
        }

        @Override
        public final void onSaveFinished(final String error, final String noteGuid, final boolean expunged) {
            LOG.debug("Quick_send::onSavemActivity.finish()::" + error, null);

            // By the time this callback happens, the activity might have died.
            QuickSaveFragment.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    if (TextUtils.isEmpty(error)) {
                        // Success starts a sync so the saved note is sent up. The toast names the
                        // notebook when createNewNote found its name.
                        onSaveCompleted(mActivity.getApplicationContext());

                        if (notifyOnSave) {
                            if (!TextUtils.isEmpty(notebookName)) {
                                ToastUtils.ToastBuilder builder = new ToastUtils.ToastBuilder(context.getResources()
                                        .getString(R.string.saving_note_in_notebook, notebookName), Toast.LENGTH_LONG);
                                builder.disableQueueing();
                                builder.show();
                            } else {
                                ToastUtils.ToastBuilder builder = new ToastUtils.ToastBuilder(R.string.saving_note, Toast.LENGTH_LONG);
                                builder.disableQueueing();
                                builder.show();
                            }
                        }

                        final Intent resultIntent = new Intent();
                        // The caller gets the saved note's guid and its own NOTEAPPDATA_VALUE
                        // extra back; a missing value goes back as null.
                        resultIntent.putExtra("note_guid", noteGuid);

                        resultIntent.putExtra("NOTEAPPDATA_VALUE", extras.getString("NOTEAPPDATA_VALUE"));

                        LOG.debug("Quick send save successful", null);
                        mActivity.setResult(Activity.RESULT_OK, resultIntent);
                    } else {
                        ToastUtils.showResourceAtGravity(R.string.create_error, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                        LOG.error("Quick send save failed with error " + error, null);
                        setResultCode(Activity.RESULT_CANCELED);
                    }

                    // The draft is cleared under mSaveLock, the same lock discardDraft takes, so
                    // the two never change the draft at the same time. The activity finishes on
                    // success and failure alike.
                    synchronized (mSaveLock) {
                        setDraft(null);
                    }

                    mActivity.finish();
                }
            });
        }

        public final boolean canSaveWithoutUi() {
            return true;
        }

        public final boolean isAutoSave() {
            return true;
        }

        public final void onFlagChanged(boolean isNowFlagged) {
            // do nothing
        }

        @Override
        public final void removeResource(final NoteMetaInfo metaInfo) {
            // do nothing
        }

        @Override
        public final int getRank(final Note note) {
            return 3;
        }

        @Override
        public final String getContentText() {
            // Read as a CharSequence rather than a String so any spans reach RichTextComposer;
            // with no text, the note body is converted from an empty string.
            CharSequence cs = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (cs == null) {
                cs = "";
            }

            return RichTextComposer.toEnml(cs);
        }

        public final void onStart() {
            // do nothing
        }

        @Override
        public final List<String> getTagNames() {
            // Null when the caller sent no TAG_NAME_LIST.
            return intent.getStringArrayListExtra("TAG_NAME_LIST");
        }

        @Override
        public final List<DraftResource> getResources2() {
            try {
                // A read failure is logged and yields null instead of throwing out of this method.
                return parseStreamExtras(extras);
            } catch (IOException e) {
                LOG.error("getResources2() failed", e);
                return null;
            }
        }

        @Override
        public final Uri getUri() {
            return getUriFromExtras(extras);
        }
    }

    /** Throws the unsaved draft away (its temporary files go with it). */
    private void discardDraft() {
        synchronized (mSaveLock) {
            // Prefers the new-note draft, and discards the editor's draft (as set by
            // updateExistingNote) only when no new-note draft exists. quickDraft is cleared first,
            // so a second call does not discard the same draft again.
            BaseDraft toDiscard = quickDraft != null ? quickDraft : draft;
            quickDraft = null;
            if (toDiscard != null) {
                try {
                    toDiscard.discard();
                } catch (IOException e) {
                    LOG.error("discardDraft() failed", e);
                }
                setDraft(null);
            }
        }
    }

    /** The account has finished a sync, so its notebooks are known. */
    private boolean isSynced() {
        // A last sync time of 0 means no sync has finished yet, and handleSilentUpload stops until
        // one has.
        return getAccount().info().getLastSyncTime() > 0;
    }

    /** The shared content's URI: the single stream the sending app put in the extras, if any. */
    private static Uri getUriFromExtras(Bundle extras) {
        if (extras == null) {
            return null;
        }
        Object stream = extras.get(Intent.EXTRA_STREAM);
        // The instanceof check yields null both for a missing key and for a value that is not a
        // Uri, such as a list of URIs.
        return stream instanceof Uri ? (Uri) stream : null;
    }

    private void createNewNote(Intent intent) throws Exception {
        LOG.debug("startSilentUpload(): createNewNote()", null);
        saving = true;

        if (intent.getExtras() == null) {
            setResultCode(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }

        // Storage permission is asked for only when the intent or its stream URI needs it, and a
        // refusal cancels the whole share.
        if (UriPermissionUtils.hasReadableIntentUri(context, intent, 1)
                || UriPermissionUtils.needsUriPermission(context, getUriFromExtras(intent.getExtras()), 1)) {
            if (PermissionExplanationActivity.requestPermission(mActivity, Permission.STORAGE, PermissionExplanationActivity.ExplanationType.STORAGE_ATTACHMENT) != PermissionManager.PermissionStatus.GRANTED) {
                LOG.error("Storage permission denied, cancel silent upload", null);
                setResultCode(Activity.RESULT_CANCELED);
                finishActivity();

                return;
            }
        }

        final BaseSaveCallback saveCallback = new NewNoteDraftFiller(this, intent, intent);

        // Each new note gets a fresh draft id. The draft is built with the notebook guid as it
        // stands now, while the filler reads the fragment's mNotebookGuid itself.
        draftId = Evernote.generateUuid();
        quickDraft = new DraftNewNote(mActivity.getApplicationContext(), draftId, mNotebookGuid, isLinked, true, saveCallback, getAccount());

        // An explicit SOURCE_URL wins; otherwise the intent's data URI, if any, is used.
        sourceUrl = intent.getStringExtra("SOURCE_URL");
        if (TextUtils.isEmpty(sourceUrl)) {
            sourceUrl = intent.getDataString();
        }

        noteTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
        if (TextUtils.isEmpty(noteTitle)) {
            noteTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        }

        if (!TextUtils.isEmpty(noteTitle)) {
            noteTitle = noteTitle.trim();
        }

        // A title that is blank after trimming or fails TITLE_PATTERN is dropped, so the text
        // below can supply one.
        if (TextUtils.isEmpty(noteTitle) || !AutoSavingNoteActivity.TITLE_PATTERN.matcher(noteTitle).matches()) {
            noteTitle = null;
        }

        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (text != null && text.length() > 0) {
            // Short text with no source URL may itself be a link. A string with a scheme is
            // absolute and becomes sourceUrl, plain words are relative and ignored, and text that
            // URI.create rejects, such as text with spaces, throws and is skipped.
            if (TextUtils.isEmpty(sourceUrl) && text.length() <= 128) {
                try {
                    final URI url = URI.create(text.toString());
                    if (url.isAbsolute()) {
                        sourceUrl = url.toString();
                    }
                } catch (Exception ex) {
                    // Do nothing
                }
            }

            if (TextUtils.isEmpty(noteTitle)) {
                final String textString = text.toString();

                // Use the first non-empty line as the title
                int startIndex = -1;
                int endIndex = -1;
                // Each pass moves the start one past the previous position and stops at the first
                // line that is not empty. For "\n\nHello\nWorld", start 0 finds a newline at 0 and
                // start 1 finds one at 1. Start 2 then finds the next newline at 7, which gives
                // "Hello".
                do {
                    startIndex = startIndex + 1;
                    endIndex = textString.indexOf('\n', startIndex);
                    LOG.debug("*** found index startIndex:" + startIndex + " endIndex:" + endIndex, null);
                } while (startIndex == endIndex && endIndex >= 0);

                // With no newline after the start, the line runs to the end of the text. Text "\n"
                // gives start 1 and end 1, an empty title that is later replaced by the untitled
                // string.
                if (endIndex < 0) {
                    endIndex = text.length();
                    LOG.debug("*** overriding endIndex *** startIndex:" + startIndex + " endIndex:" + endIndex, null);
                }
                text = text.subSequence(startIndex, endIndex);
                // The title is cut to at most 80 characters.
                noteTitle = text.toString().substring(0, Math.min(text.length(), 80));
            }

            if (!TextUtils.isEmpty(noteTitle)) {
                // Each whitespace character, including tabs and carriage returns, becomes a single
                // space. A title taken from EXTRA_TITLE is normalized here too whenever text is
                // present.
                noteTitle = noteTitle.trim().replaceAll("\\s", " ");
            }
        }

        // An absent extra reads as 0 and leaves the reminder's date unchanged, so 0 itself cannot
        // be passed as a date.
        long orderValue = intent.getLongExtra("REMINDER_ORDER", 0);
        if (orderValue != 0) {
            reminder.orderDate = new Date(orderValue);
        }
        long timeValue = intent.getLongExtra("REMINDER_TIME", 0);
        if (timeValue != 0) {
            reminder.reminderDate = new Date(timeValue);
        }

        // Checked again because a title taken from the text has not yet been matched against
        // TITLE_PATTERN; whatever fails gets the untitled string.
        if (TextUtils.isEmpty(noteTitle) || !AutoSavingNoteActivity.TITLE_PATTERN.matcher(noteTitle).matches()) {
            noteTitle = mActivity.getString(R.string.untitled_note);
        }

        // If the manager maps the notebook guid to another one, the field takes the new value,
        // which the filler and notebookName below then use.
        final String newNotebookGuid = UpdateGuidManager.getInstance().getUpdateGuid(getAccount(), mNotebookGuid);
        if (!TextUtils.equals(mNotebookGuid, newNotebookGuid)) {
            LOG.debug("createNewNote(): Updating notebookGuid to " + newNotebookGuid, null);
            mNotebookGuid = newNotebookGuid;
        }

        notebookName = getAccount().notebooks().getNotebookShareName(mNotebookGuid, isLinked);
        tagNames = loadTags(getAccount());
        // save comes last, after every fragment field the filler reads has been set.
        quickDraft.save();
    }

    private void swapResource(Intent intent) throws Exception {
        String noteGuid = intent.getStringExtra("note_guid");

        // Each URI extra is accepted only if it is a Uri, and both must be present or the request
        // is cancelled.
        Parcelable parcel = intent.getParcelableExtra("original_uri");
        final Uri oldResourceUri;
        if (parcel instanceof Uri) {
            oldResourceUri = (Uri) parcel;
        } else {
            oldResourceUri = null;
        }
        parcel = intent.getParcelableExtra("replacement_uri");
        final Uri newResourceUri;
        if (parcel instanceof Uri) {
            newResourceUri = (Uri) parcel;
        } else {
            newResourceUri = null;
        }

        LOG.debug("swap resource request with note: " + noteGuid + ", original uri: " + oldResourceUri +
                ", image to replace uri: " + newResourceUri, null);

        if (oldResourceUri == null || newResourceUri == null) {
            LOG.error("requires both the original uri and the uri to swap with.", null);
            setResultCode(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }

        try {
            final String resourceGuid = DraftResourceManager.replaceResourceByUri(noteGuid, mNotebookGuid, oldResourceUri,
                    newResourceUri, isLinked, mActivity, getAccount().info());
            final Uri updateResourceUri = Uri.parse(resourceGuid);
            LOG.debug("swapped resource and got result: " + resourceGuid, null);
            final List<String> segm = updateResourceUri.getPathSegments();
            // The note guid for the result is taken from the second path segment of the returned
            // URI, replacing the guid from the intent.
            noteGuid = segm.get(1);
            LOG.debug("note guid after swap: " + noteGuid, null);
            final Intent resultIntent = new Intent();
            resultIntent.setDataAndType(updateResourceUri, "image/*");
            // The caller is granted read access to the updated resource URI.
            resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            resultIntent.putExtra("updated_resource_uri", updateResourceUri);
            resultIntent.putExtra("guid", noteGuid);

            mActivity.setResult(Activity.RESULT_OK, resultIntent);

        } catch (IOException e) {
            // An I/O failure is only logged, and no result is set here.
            LOG.error("startSilentUpload() swap resource IO Exception: ", e);
        } catch (NoteSizeUpgradeableException premiumException) {
            LOG.error("note size requires premium,", premiumException);
            // Toasts are posted so they run on the handler's thread, and only while the fragment
            // is attached.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    ToastUtils.showResourceAtGravity(R.string.note_size_exceeded, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                }
            });
            setResultCode(Activity.RESULT_CANCELED);
        } catch (NoteSizeLimitException tooLargeException) {
            LOG.error("note size would exceed max length,", tooLargeException);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    ToastUtils.showResourceAtGravity(R.string.note_size_exceeded, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                }
            });
            setResultCode(Activity.RESULT_CANCELED);
        } finally {
            // The finally block posts finishActivity for every outcome, including a successful
            // swap.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishActivity();
                }
            });
        }
    }

    /*
     * Used for importing enex files
     */
    private void handleEnexIntent(Intent intent) {
        // Storage permission is requested only when the intent carries a readable URI, and a
        // refusal cancels the import.
        if (UriPermissionUtils.hasReadableIntentUri(context, intent, 1)) {
            PermissionManager.PermissionStatus status = PermissionExplanationActivity.requestPermission(
                    mActivity, Permission.STORAGE, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED);

            if (status != PermissionManager.PermissionStatus.GRANTED) {
                LOG.debug("Missing read permission for intent " + intent, null);
                setResultCode(Activity.RESULT_CANCELED);
                finishActivity();
                return;
            }
        }

        saving = true;
        // Sources are tried in order: the data URI, then a single EXTRA_STREAM URI, then an
        // EXTRA_STREAM list. Each file found is imported into mNotebookGuid.
        Uri uri = intent.getData();
        if (uri == null) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if (uri != null) {
            importEnexFile(uri);
        } else {
            ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uriList != null) {
                for (Uri u : uriList) {
                    importEnexFile(u);
                }
            }
        }
        // The sync and RESULT_OK follow even if some imports failed, since importEnexFile only
        // logs its errors.
        SyncService.startSync(context, new SyncService.SyncOptions(false, SyncService.SyncReason.BY_APP_IMP), "enex import");
        setResultCode(Activity.RESULT_OK);
        if (mActivity != null) {
            ((EvernoteFragmentActivity) mActivity).finish();
        }
    }

    private void importEnexFile(Uri uri) {
        if (uri == null) {
            LOG.debug("Uri to enex file was null", null);
            return;
        }
        // try-with-resources closes the stream. Any exception is logged, so one bad file does not
        // stop the loop over the others.
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            NoteSaver noteSaver = new NoteSaver(context, getAccount(), mNotebookGuid);
            NoteXmlParser parser = new NoteXmlParser();
            parser.parseNotes(is, noteSaver);
        } catch (Exception ex) {
            LOG.error(ex.toString(), ex);
        }
    }

    private void updateExistingNote(Intent intent) throws Exception {

        if (intent.getExtras() == null) {
            setResultCode(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }

        final String noteGuid = intent.getStringExtra("note_guid");

        // Unlike createNewNote, this path uses the editor's draft field and loads the existing
        // note by its guid.
        final BaseSaveCallback saveCallback = new UpdateNoteDraftFiller(this, intent, intent);
        setDraft(new NoteDraft(mActivity.getApplicationContext(), noteGuid, mNotebookGuid, isLinked, saveCallback, getAccount()));
        // The notebook is taken from the loaded note, so UpdateNoteDraftFiller sets that same
        // notebook on the meta info.
        mNotebookGuid = draft.getMetaInfo().getNotebookGuid();
        draft.save();
    }

    @Override
    public void finishActivity() {
        mActivity.finish();
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account account) {
        // A login resumes the upload that handleSilentUpload left pending; a logout drops any
        // draft and ends the activity.
        if (account.isLoggedIn()) {
            handleSilentUpload();
        } else {
            discardDraft();
            finishActivity();
        }
    }

    public boolean handleSilentUpload() {

        Intent intent = mActivity.getIntent();
        LOG.debug("handleSilentUpload()", null);

        // Copies the lower-case extra to the upper-case key, so code reading LINKED_NOTEBOOK_GUID
        // finds it.
        if (intent.hasExtra("linked_notebook_guid")) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", intent.getStringExtra("linked_notebook_guid"));
        }

        silentUploadActive = true;

        // Returns true on every path. While login is pending or no sync has finished, nothing is
        // started, and onActiveAccountChanged calls this again after a login.
        if (!NetworkUtils.ensureLoggedIn(mActivity, 104, ((EvernoteFragmentActivity) mActivity).isInvokefromThirdParty())) {
            LOG.debug("handleSilentUpload() - login pending", null);
            return true;
        } else if (!isSynced()) {
            LOG.debug("handleSilentUpload() - not synced yet, can't continue", null);
            return true;
        }

        // One fullscreen flag is added and its opposite cleared, so exactly one of the two is set.
        if (intent.getBooleanExtra("FULL_SCREEN", false)) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The upload runs off the calling thread because checkNoteEditState can block in
        // blockingGet; each call starts a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startSilentUpload(intent);
            }
        }).start();

        return true;
    }

    @WorkerThread
    protected void startSilentUpload(Intent intent) {
        try {
            final String mime = intent.getType();
            LOG.debug("startSilentUpload() with mime: " + mime, null);

            String noteGuid = intent.getStringExtra("note_guid");

            // Swaps and updates check the note's content right, and every other request checks the
            // notebook's create right if the notebook is linked. A read-only result shows a toast,
            // drops any draft and ends the activity.
            if (checkNoteEditState("com.obnevio.action.SWAP_RESOURCE".equals(intent.getAction()) ||
                            "com.obnevio.action.UPDATE_NOTE".equals(intent.getAction()),
                    isLinked, noteGuid, mNotebookGuid).readOnly) {
                ToastUtils.showResourceAtGravity(R.string.note_not_editable, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                discardDraft();
                finishActivity();
                return;
            }

            // The NOTIFY extra is read only after the edit check passes.
            notifyOnSave = intent.getBooleanExtra("NOTIFY", true);

            // The MIME type is tested before the action, so an ENEX intent is imported whatever
            // its action; an unmatched action does nothing here.
            if ("application/enex".equals(mime)) {
                Tracker2.trackEvent("internal_android_show", "QSvFrag", "/enex", 0L);
                handleEnexIntent(intent);
            } else if ("com.obnevio.action.SWAP_RESOURCE".equals(intent.getAction())) {
                Tracker2.trackEvent("internal_android_show", "QSvFrag", "/swapRes", 0L);
                swapResource(intent);
            } else if ("com.obnevio.action.CREATE_NEW_NOTE".equals(intent.getAction())) {
                Tracker2.trackEvent("internal_android_show", "QSvFrag", "/newnote", 0L);
                createNewNote(intent);
            } else if ("com.obnevio.action.UPDATE_NOTE".equals(intent.getAction())) {
                Tracker2.trackEvent("internal_android_show", "QSvFrag", "/updatenote", 0L);
                updateExistingNote(intent);
            } else if ("com.obnevio.action.DELETE_NOTE".equals(intent.getAction())) {
                Tracker2.trackEvent("internal_android_show", "QSvFrag", "/delete", 0L);
            }
        } catch (Exception e) {
            // Any exception from the branches above ends in an error toast, a discarded draft and
            // a finished activity.
            LOG.error("startSilentUpload()::Failed", e);
            ToastUtils.showResourceAtGravity(R.string.create_error, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            discardDraft();
            finishActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment shows no view; it exists only to run the save.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            manualUpload = args.getBoolean("KEY_MANUAL_UPLOAD", false);
        }

        silentUploadActive = true;

        // Only a first creation starts the upload. A fragment restored from saved state, or one
        // marked for manual upload, waits for an explicit call.
        if (savedInstanceState == null && !manualUpload) {
            handleSilentUpload();
        }
    }
}
