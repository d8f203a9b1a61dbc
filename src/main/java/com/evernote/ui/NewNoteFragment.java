package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;

import com.evernote.client.tracker.Tracker2;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.ToastUtils;

import io.reactivex.Completable;

import app.draft.DefaultDraftSource;
import app.draft.DraftLockManager;
import app.draft.DraftSource;
import app.draft.UriPair;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.help.Tutorial;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.BaseDraft;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.ui.note.NoteDraftHolder;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.publicinterface.ProviderUris;
import app.model.NotebookRestrictions;
import com.obnevio.oldEverTask.R;

import app.content.ContentClass;
import app.content.ContentClassConstants;
import com.evernote.note.composer.Attachment;
import logging.Logger2;
import notefiles.ContentFiles;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The base of the note screen: it holds the note's draft, its composer (native or web editor),
 * the attachments and the save / load cycle that the editor fragments share. The subclasses give
 * the layout, the menu and the composer-specific parts.
 */
public abstract class NewNoteFragment<T extends RichTextComposer<?>> extends com.evernote.ui.note.SingleNoteFragment
        implements Tutorial.TutorialHandler {

    public static final Logger2 LOG = Logger2.forClass(NewNoteFragment.class);
    public static final Logger2 LOGGER = LOG;

    private static final long DRAFT_LOCK_TIMEOUT_MS = 5000;
    private static final int PROGRESS_DIALOG_ID = 3386;

    /** Whether the undo / redo bar is shown while editing. */
    public static final PreferenceRegistry.BooleanPref UNDO_REDO_PREF =
            new PreferenceRegistry.BooleanPref("UNDO_REDO_ENABLED", true);

    /** Text watcher of the composer: content changes and commits. */
    public interface ComposerWatcher {
        void onContentChanged(boolean forceState, boolean notify);

        void onChangeCommitted();
    }

    /** Events that the native composer hands to its fragment. */
    public interface ComposerListener extends ComposerWatcher {
        void onTodoAdded();

        void onTodoRemoved();

        void onSaveShortcut();

        void onCloseShortcut();

        void onAttachmentLongClick(Attachment attachment);

        void openAttachment(RichTextViewGroup viewGroup, boolean fromLongPress);
    }

    /** Told when a composer view (an attachment, a table) is deleted. */
    public interface ViewDeletionListener {
        void onViewDeleted(Object view);
    }

    public interface NoteLoadListener {
        void onLoadComplete();
    }

    public interface InitCallback {
        void onInitialized();
    }

    /** The result of a yes / no question, handed to its target on the main thread. */
    public interface ResultTarget {
        void onResult(boolean result);
    }

    public static class ResultDispatcher {
        public final ResultTarget target;

        public ResultDispatcher(ResultTarget target) {
            this.target = target;
        }
    }

    /** Title generated for a note without one; level tells how strong the guess is. */
    public static class AutoTitleInfo {
        public String title;
        public boolean changed;
        public int level;
    }

    public interface SaveListener {
        void onSaveComplete();
    }

    /** A recording added to the editor; the note is saved with it afterwards. */
    public static class VoiceRecordingCallback {
        public final NewNoteFragment<?> fragment;
        public final Uri recording;
        public final Bundle extras;
        public final boolean notifyListener;
        public final SaveListener listener;

        public VoiceRecordingCallback(NewNoteFragment<?> fragment, Uri recording, Bundle extras,
                                      boolean notifyListener, SaveListener listener) {
            this.fragment = fragment;
            this.recording = recording;
            this.extras = extras;
            this.notifyListener = notifyListener;
            this.listener = listener;
        }
    }

    public static class DriveFileCallback {
        public final NewNoteFragment<?> fragment;

        public DriveFileCallback(NewNoteFragment<?> fragment) {
            this.fragment = fragment;
        }
    }

    /** A draft resource whose URI is being made ready; target is the attachment it stands for. */
    public static class DraftResourceCallback {
        public final NewNoteFragment<?> fragment;
        public final DraftResource draft;
        public final Attachment target;

        public DraftResourceCallback(NewNoteFragment<?> fragment, DraftResource draft, Attachment target) {
            this.fragment = fragment;
            this.draft = draft;
            this.target = target;
        }
    }

    /** The promotion entry shown in the note: its link and the fragment that opens it. */
    public static class LotteryEntry {
        public final NewNoteFragment<?> fragment;
        public final String url;

        public LotteryEntry(NewNoteFragment<?> fragment, String url) {
            this.fragment = fragment;
            this.url = url;
        }
    }

    /**
     * Work on the note that runs off the main thread, then finishes on it: doInBackground (by
     * default runInBackground), then onPostExecute (by default onComplete) when the work did not
     * fail.
     */
    public abstract static class NoteLoadTask {
        protected final NewNoteFragment<?> owner;

        public NoteLoadTask(NewNoteFragment<?> owner) {
            this.owner = owner;
        }

        public NoteLoadTask() {
            this(null);
        }

        protected Object doInBackground() throws Exception {
            return runInBackground();
        }

        protected Object runInBackground() throws Exception {
            return null;
        }

        protected void onPostExecute() {
            onComplete();
        }

        protected void onComplete() {
        }

        public void execute() {
            final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
            new Thread(() -> {
                try {
                    doInBackground();
                } catch (Exception e) {
                    LOG.error("note task failed", e);
                    return;
                }
                main.post(this::onPostExecute);
            }, getClass().getSimpleName()).start();
        }
    }

    /**
     * The editor's side of its draft: the save thread asks it whether the content changed, and
     * takes the composer's content, its attachments and the typed title from it.
     */
    public abstract static class DraftInterface extends DefaultDraftSource {
        /** The fragment whose draft this is; set when the draft is made. */
        NewNoteFragment<?> fragment;

        /** A new note has its content to write, even a body no one typed in. */
        public boolean isContentChanged() {
            return fragment.isNew;
        }

        @Override
        public boolean canEdit() {
            return isContentChanged();
        }

        @Override
        public UriPair getSourceUris() throws IOException {
            ContentFiles files = fragment.mRichTextComposer.exportToFiles(false);
            return new UriPair(files.enml, files.ydoc);
        }

        @Override
        public List<DraftResource> getResources2() {
            return fragment.mRichTextComposer.getDraftResources();
        }

        @Override
        public void addResource(NoteMetaInfo metaInfo) {
            if (fragment.titleEditText != null) {
                metaInfo.setTitle2(fragment.titleEditText.getText().toString());
            }
        }
    }

    /** The native editor's draft source: the note's ENML and resources as its composer holds them. */
    protected class ComposerDraftSource extends DefaultDraftSource {
        @Override
        public String getContentText() {
            return RichTextComposer.wrapEnml(mRichTextComposer.getEnml());
        }

        @Override
        public List<DraftResource> getResources2() {
            return mRichTextComposer.getDraftResources();
        }
    }

    /** Taps on attachments in the composer. */
    public abstract static class AttachmentClickListener {
        public abstract boolean onAttachmentClick(Attachment attachment, boolean fromLongPress);
    }

    /** Taps on encrypted text in the native composer. */
    public class PickerRunnable {
        public void onEncryptedSpanTapped(RichTextViewGroup richTextViewGroup, EvernoteEncryptedTextSpan span, int start, int end) {
        }
    }

    protected T mRichTextComposer;
    public T composer;
    public T richTextComposer;
    public T noteEditor;
    public T mEditTextContent;
    protected PickerRunnable mPickerRunnable;

    public BaseDraft draft;
    public BaseDraft noteDraft;
    /** The open note's draft, as the editor screens read it; made with the draft. */
    public NoteDraftHolder draftHolder;
    /** The note's row; the web editor swaps it under noteCursorLock when it reloads. */
    public NoteCursorList noteCursor;
    public final Object noteCursorLock = new Object();
    /** The restrictions of the shared notebook that holds the note; null for a personal note. */
    public NotebookRestrictions linkedNotebookRestrictions;
    /** The note's permissions, read with its row; null until the note is loaded. */
    public NotePermissions notePermissions = new NotePermissions();
    /** A save asked for while the editor was busy (the keyboard up, a save running). */
    public final AtomicBoolean saveRequested = new AtomicBoolean();
    /** The progress shown while a save runs; dismissed with the others. */
    public Dialog saveProgressDialog;
    public final CountDownLatch noteLoadLatch = new CountDownLatch(1);
    public final CountDownLatch resourceLoadLatch = new CountDownLatch(1);
    public final CountDownLatch richTextLatch = new CountDownLatch(1);
    public final Object mSaveLock = new Object();
    public final Map<Tutorial.TutorialStep, Tutorial.StepAction> helpStates = new HashMap<>();

    public Context appContext;
    public Context context;
    public String guid;
    public String initialGuid;
    public String noteLocalGuid;
    public String draftId;
    public String sourceUrl;
    public String sourceTitle;
    public String sourceExtra;
    public boolean isNew;
    public boolean isLinked;
    public boolean isCreatingNote;
    public boolean isRecording;
    protected boolean saving;
    public boolean loaded;
    public boolean draftLoaded;
    public boolean dialogCancelled;
    public boolean tutorialDialogDismissed;
    public boolean tutorialClosed;
    public boolean pendingDialog;
    public boolean pendingAttachOpen;
    public boolean doneClicked;
    public boolean checkQuota;
    public int retryCount;
    public long lastSaveTime;
    public long lastDraftTime;
    public long attachmentsSize;
    public long noteContentSize;
    public Runnable pendingRunnable;
    public Uri audioUri;
    public LocationManager locationManager;
    public Location lastLocation;
    public Attachment mSelectedAttachment;
    public LinearLayout upsellLayout;
    public View loadingView;
    public EditText titleField;
    public Intent mIntent;

    /**
     * Picks the editor fragment for a note: the mind-map editor for mind-mapping notes, the native
     * editor (whose composer holds the ink editor) for a new handwriting note, else the web-editor
     * fragment, with the intent and the account as its arguments.
     */
    public static EvernoteFragment newInstance(Intent intent, Account account, ContentClass contentClass) {
        return withIntent(ContentClass.MIND_MAPPING.equals(contentClass) ? new com.obnevio.mindmap.MindMapFragment()
                : isHandwritingIntent(intent) ? new NativeEditorNoteFragment() : new CeNoteFragment(), intent);
    }

    /** The note's source picks the editor too: a super note's source opens the block editor. */
    public static EvernoteFragment newInstance(Account account, ContentClass contentClass, String source, Intent intent) {
        if (app.intent.IntentNoteSourceKt.isSuperNote(source)) {
            return withIntent(new com.obnevio.supernote.note.SuperNoteFragment(), intent);
        }
        return newInstance(intent, account,
                ContentClassConstants.MIND_MAPPING_VALUE.equals(source) ? ContentClass.MIND_MAPPING : contentClass);
    }

    private static EvernoteFragment withIntent(NewNoteFragment<?> fragment, Intent intent) {
        Bundle args = new Bundle();
        if (intent != null && intent.getExtras() != null) {
            args.putAll(intent.getExtras());
        }
        args.putParcelable("EXTRA_INTENT", intent);
        fragment.setArguments(args);
        return fragment;
    }

    /** The new-handwriting action of the app's launcher and of the widget. */
    static boolean isHandwritingIntent(Intent intent) {
        return intent != null && intent.getAction() != null && intent.getAction().endsWith(".action.NEW_HANDWRITING");
    }

    public NoteHeaderView noteHeaderView;
    public FormattingBar formattingToolbar;
    protected AttachmentClickListener attachmentClickListener;
    protected DraftInterface draftInterface;
    protected boolean mIsUserEditing;
    protected boolean mIsSimpleRichText = true;
    protected boolean mDraftInitialized;
    protected boolean mIsLinked;
    protected boolean mIsBusiness;
    protected boolean mNewNote;
    protected boolean mReloadOnResume;
    protected String mNotebookGuid;
    protected int mNotebookPermissions;
    protected View mScrollView;
    protected RichTextViewGroup mEncryptedViewGroup;
    protected DecryptionRequest mDecryptionRequest;
    protected Drawable mAnimatedCheckmark;
    protected boolean lowMemoryState;
    /** The composer's event handler that a subclass sets before the composer is made. */
    protected ComposerEvents composerCallbacks;
    /** Set when the note may only be viewed (no edit rights, or opened read-only). */
    protected boolean readOnly;

    /**
     * Routes the composer's events: taps on attachments go to the attachment listener, taps on
     * encrypted text to the picker, content changes to onContentChanged.
     */
    protected class ComposerEvents implements RichTextComposer.RichTextWatcher, ComposerListener, ViewDeletionListener {
        public ComposerEvents() {
        }

        @Override
        public boolean onAttachmentTap(Attachment a, boolean doubleTap) {
            return attachmentClickListener != null && attachmentClickListener.onAttachmentClick(a, doubleTap);
        }

        @Override
        public void onEncryptedSpanTap(RichTextViewGroup tappedRVG, EvernoteEncryptedTextSpan span, int selectionStart, int selectionEnd) {
            if (mPickerRunnable != null) {
                mPickerRunnable.onEncryptedSpanTapped(tappedRVG, span, selectionStart, selectionEnd);
            }
        }

        @Override
        public void onContentChanged(boolean forceState, boolean notify) {
            NewNoteFragment.this.onContentChanged(forceState, notify);
        }

        @Override
        public void onChangeCommitted() {
            lastDraftTime = System.currentTimeMillis();
        }

        @Override
        public void onTodoAdded() {
            onContentChanged(false, true);
        }

        @Override
        public void onTodoRemoved() {
            onContentChanged(false, true);
        }

        @Override
        public void onSaveShortcut() {
            saveNote(false);
        }

        @Override
        public void onCloseShortcut() {
            saveAndFinish();
        }

        @Override
        public void onAttachmentLongClick(Attachment attachment) {
            mSelectedAttachment = attachment;
        }

        @Override
        public void openAttachment(RichTextViewGroup viewGroup, boolean fromLongPress) {
            Attachment attachment = viewGroup instanceof com.evernote.note.composer.richtext.Views.ResourceViewGroup
                    ? ((com.evernote.note.composer.richtext.Views.ResourceViewGroup) viewGroup).attachment : null;
            if (attachment != null) {
                onAttachmentTap(attachment, fromLongPress);
            }
        }

        @Override
        public void onViewDeleted(Object view) {
            onContentChanged(false, true);
        }
    }

    /** Sets the composer under each name its callers use, and listens to it. */
    protected void setComposer(T composer) {
        this.mRichTextComposer = composer;
        this.composer = composer;
        this.richTextComposer = composer;
        this.noteEditor = composer;
        this.mEditTextContent = composer;
        if (composer != null) {
            composer.setRichTextWatcher(composerCallbacks != null ? composerCallbacks : new ComposerEvents());
        }
    }

    /** A change in the composer: the note now differs from its draft. */
    protected void onContentChanged(boolean forceState, boolean notify) {
        if (notify) {
            lastDraftTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        appContext = getActivity() != null ? getActivity().getApplicationContext() : null;
        context = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            mIntent = args.getParcelable("EXTRA_INTENT");
            // The view-note intents carry the guid in "GUID", others in "NOTE_GUID" (as IntentGuidResolver reads them).
            guid = args.getString("GUID", args.getString("NOTE_GUID", guid));
            // a note of a joined notebook carries that notebook's guid, as the note list puts it (a new one, as the add menu)
            linkedNotebookGuid = args.getString("LINKED_NB", args.getString("LINKED_NOTEBOOK_GUID"));
            mIsLinked = isLinked = linkedNotebookGuid != null;
            mNotebookGuid = args.getString("NOTEBOOK_GUID");
        }
        isNew = mNewNote = guid == null;
        isCreatingNote = isNew;
    }

    /**
     * Starts loading the note: on a fresh start from the intent (an existing note, or a new draft);
     * after recreation a new note's draft is made again and an existing note is restored.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (titleEditText != null) {
            // An edit of the title changes the note, as an edit of its text does; the note's own title, shown, does not.
            titleEditText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable title) {
                    if (!TextUtils.equals(title, noteTitle)) {
                        onContentChanged(false, true);
                    }
                }
            });
        }
        if (savedInstanceState == null) {
            new ExistingNoteInitTask(this, mIntent, false, null, false).execute();
        } else if (isNew) {
            new Thread(new DraftCreationRunnable(this)).start();
        } else {
            new ExistingNoteFromStateTask(this).execute();
        }
    }

    /** The attachment dialog's choices (request 117): recording, handwriting, a file from a chooser, a photo from the camera. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 117 && data != null && data.getIntExtra("ATTACHMENT_TYPE_EXTRA", -1)
                == NoteAttachmentDialog.AttachmentType.RECORD_AUDIO.getValue()) {
            startRecording();
            return;
        }
        if (requestCode == 117 && data != null && data.getIntExtra("ATTACHMENT_TYPE_EXTRA", -1)
                == NoteAttachmentDialog.AttachmentType.CREATE_HANDWRITING.getValue()) {
            mRichTextComposer.insertNewInk2();
            return;
        }
        NoteAttachmentDialog.AttachmentType chosen = requestCode == 117 && data != null
                ? NoteAttachmentDialog.AttachmentType.of(data.getIntExtra("ATTACHMENT_TYPE_EXTRA", -1)) : null;
        // The attach choices (file, photo, audio or video file) ask a chooser for a file: request 1.
        if (chosen == NoteAttachmentDialog.AttachmentType.ATTACH_FILE || chosen != null && chosen.mimeType != null) {
            startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(chosen.mimeType == null ? "*/*" : chosen.mimeType), getString(chosen.descRes)), 1);
            return;
        }
        // "Take a photo": the camera writes the photo to a cache file, which is attached on its result (request 2).
        if (chosen == NoteAttachmentDialog.AttachmentType.TAKE_PHOTO) {
            photoUri = androidx.core.content.FileProvider.getUriForFile(context, "com.obnevio.oldEverTask",
                    new java.io.File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg"));
            startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 2);
            return;
        }
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            attachUri(data.getData());
            return;
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && photoUri != null) {
            attachUri(photoUri, 0, null, "image/jpeg", -1L);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Where the camera is asked to write the photo being taken. */
    public Uri photoUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return createContentView(inflater, container, bundle);
    }

    /** Inflates the subclass's layout, and takes its composer and title field. */
    @SuppressWarnings("unchecked")
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        ViewGroup view = (ViewGroup) inflater.inflate(getLayoutResource(), group, false);
        setComposer((T) view.findViewById(R.id.note_content));
        if (view.findViewById(R.id.toolbar) != null) {
            setToolbar(view.findViewById(R.id.toolbar));
        }
        titleEditText = view.findViewById(R.id.title);
        loadingView = view.findViewById(R.id.loading);
        return view;
    }

    @LayoutRes
    protected abstract int getLayoutResource();

    @MenuRes
    protected int getMenuResource() {
        return 0;
    }

    /** The toolbar holds the ink editor's tools while it is open (the composer's ink handler prepares and takes them). */
    @Override
    public int getToolbarMenuRes() {
        return currentMenuRes = composer != null && composer.isInkEditorOpen() ? R.menu.note_ink_editor : 0;
    }

    @Override
    protected void onPrepareToolbarMenu(Menu menu) {
        optionsMenu = menu;
        if (currentMenuRes == R.menu.note_ink_editor) {
            composer.getToolbarController().actionHandler.onMenuPrepared(menu);
        }
    }

    // ---- the note ----

    public String getNoteGuid() {
        return guid;
    }

    public String getGuid() {
        return guid;
    }

    protected void setGuid(String guid) {
        this.guid = guid;
    }

    public String getNotebookGuid() {
        return mNotebookGuid;
    }

    public boolean isPendingNewNote() {
        return isNew && draft == null;
    }

    protected void setNewNote(boolean newNote) {
        mNewNote = newNote;
        isNew = newNote;
    }

    public boolean isLowMemoryState() {
        return lowMemoryState;
    }

    public void setLowMemoryState(boolean lowMemoryState) {
        this.lowMemoryState = lowMemoryState;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isNoteNotEditable() {
        return isReadOnly();
    }

    // ---- edit mode ----

    public boolean isInEditMode() {
        return mIsUserEditing;
    }

    public boolean isUserEditing() {
        return mIsUserEditing;
    }

    protected boolean canEditContent() {
        return !isReadOnly();
    }

    protected void beginEditing() {
        if (!canEditContent()) {
            return;
        }
        mIsUserEditing = true;
        onEditStateChanged();
    }

    protected void exitUserEditing() {
        mIsUserEditing = false;
        onEditStateChanged();
    }

    protected void exitEditMode() {
        exitUserEditing();
    }

    protected void toggleEditing() {
        if (isInEditMode()) {
            exitEditMode();
        } else {
            beginEditing();
        }
    }

    public void onEditStateChanged() {
    }

    /** Request codes whose result returns to the note in edit mode. */
    protected boolean keepsEditModeForRequest(int requestCode) {
        return isAttachmentRequest(requestCode);
    }

    protected boolean isAttachmentRequest(int requestCode) {
        return false;
    }

    protected boolean isEditAction(int id) {
        return false;
    }

    protected boolean usesLegacyEditor() {
        return false;
    }

    protected boolean supportsNativeEditing() {
        return false;
    }

    protected boolean supportsAutoSave() {
        return true;
    }

    // ---- attachments ----

    public boolean canAttach(Uri uri, String mimeType) {
        return uri != null;
    }

    public void attachUri(Uri uri) {
        attachUri(uri, 0, null, null, -1L);
    }

    public void attachUriAt(Uri uri, int index) {
        attachUri(uri, index, null, null, -1L);
    }

    public void attachUri(Uri uri, int type, String name, String mimeType, long size) {
        attachFile(uri, type, name, mimeType, size);
    }

    /** Adds the file at uri to the note as an attachment of the given type. */
    public void attachFile(Uri uri, int type, String name, String mimeType, long size) {
        if (!canAttach(uri, mimeType)) {
            return;
        }
        try {
            Attachment attachment = new Attachment(context, uri, type, name, mimeType, size, null, null);
            createAttachmentRx(attachment).subscribe(() -> addResourceSize(attachment.mime, attachment.length),
                    e -> LOG.error("attachFile: failed", e));
        } catch (Exception e) {
            LOG.error("attachFile: failed", e);
        }
    }

    public void addAttachment(Uri uri, int type, String mimeType, long size) {
        attachFile(uri, type, null, mimeType, size);
    }

    /** Inserts the attachment into the composer once it is ready, and marks the note changed; its callers count its size. */
    public Completable createAttachmentRx(Attachment attachment) {
        return Completable.defer(() -> {
            return mRichTextComposer.insertAttachmentWhenReady(attachment, null, null);
        }).doOnComplete(this::onAttachmentAdded);
    }

    public void addResourceSize(String mimeType, long length) {
        attachmentsSize += Math.max(0, length);
    }

    public long getAttachmentsSize() {
        return attachmentsSize;
    }

    public long getResourcesSize() {
        return attachmentsSize;
    }

    public long noteSize() {
        return attachmentsSize + noteContentSize;
    }

    public long maxSize() {
        return noteSize();
    }

    public void onAttachmentAdded() {
        onContentChanged(false, true);
    }

    public void onAudioAdded() {
        onAttachmentAdded();
    }

    public void openAttachment(Attachment attachment) {
        viewAttachment(attachment, false, false);
    }

    public void openAttachmentOcr(Attachment attachment, boolean ocr) {
        viewAttachment(attachment, ocr, false);
    }

    /** Opens the attachment with the app that handles its type. */
    public void viewAttachment(Attachment attachment, boolean ocrOnClose, boolean ignoreContentLength) {
        if (attachment != null && attachment.getUri() != null) {
            openAttachmentUri(attachment.getUri(), attachment.mime);
        }
    }

    public void openAttachmentUri(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LOG.error("openAttachmentUri: no app for " + mimeType, e);
        }
    }

    protected void onResourceAdded(String hash, long length) {
        addResourceSize(null, length);
    }

    protected void onResourceDownloaded(String hash, long length) {
    }

    protected void onNoteUpdated(String guid) {
    }

    // ---- drafts and saving ----

    public boolean isDraftSaved() {
        return isDraftSaved(false);
    }

    public boolean isDraftSaved(boolean requireSave) {
        return draft != null && lastSaveTime >= lastDraftTime;
    }

    public boolean hasUnsavedChanges() {
        return lastDraftTime > lastSaveTime;
    }

    public boolean saveDraft(boolean exitEditing) {
        saveNote(exitEditing);
        return draft != null;
    }

    public void saveNote(boolean exitEditing) {
        synchronized (mSaveLock) {
            saving = true;
            try {
                if (draft != null) {
                    draft.save();
                    lastSaveTime = System.currentTimeMillis();
                    mSavedNote = guid;
                }
            } catch (Exception e) {
                LOG.error("saveNote: failed", e);
            } finally {
                saving = false;
            }
        }
        if (exitEditing) {
            exitEditMode();
        }
    }

    /**
     * Hands the draft to its save thread: exitEditing makes it the final save of this edit (and
     * leaves edit mode), sync asks for the note to be sent to the service. The listener hears the
     * save's end; a {@link BaseDraft.DraftListener} also hears the sync, and hears a skipped save
     * when there is no draft.
     */
    public void saveDraft(boolean exitEditing, boolean sync, BaseDraft.Completion listener) {
        if (draft == null) {
            if (listener instanceof BaseDraft.DraftListener) {
                ((BaseDraft.DraftListener) listener).onSyncCancelled();
            }
            return;
        }
        lastSaveTime = System.currentTimeMillis();
        draft.save(exitEditing, sync, listener, false);
        if (exitEditing) {
            exitEditMode();
        }
    }

    /** Saves the draft at once, as {@link #saveDraft(boolean, boolean, BaseDraft.Completion)}. */
    public void saveNow(boolean exitEditing, boolean sync, BaseDraft.Completion listener) {
        saveDraft(exitEditing, sync, listener);
    }

    public void saveNote(boolean exitEditing, Uri recording, Bundle extras) {
        saveNote(exitEditing);
    }

    public void autoSave(boolean exitEditing) {
        if (supportsAutoSave() && hasUnsavedChanges()) {
            saveNote(exitEditing);
        }
    }

    public void saveAndFinish() {
        saveAndFinish(false);
    }

    public void saveAndFinish(boolean quiet) {
        saveNote(true);
        finishNote();
    }

    /** Closes the note; what changed since the last save is saved first (a recording just attached, say). */
    public void finishNote() {
        autoSave(true);
        finishActivity();
    }

    public void clearDraft() {
        draft = null;
        noteDraft = null;
        draftId = null;
    }

    public void resetDraftState() {
        clearDraft();
        lastSaveTime = 0;
        lastDraftTime = 0;
    }

    public void onDraftReady() {
        mDraftInitialized = true;
        noteLoadLatch.countDown();
    }

    public void onDraftReady(Intent intent) {
        onDraftReady();
    }

    public void onDraftLoaded() {
        resourceLoadLatch.countDown();
    }

    /** Blocks until the note and its resources are loaded. */
    public void waitForNoteToLoad() throws InterruptedException {
        noteLoadLatch.await();
        resourceLoadLatch.await();
    }

    public void waitForNoteReady() {
        try {
            waitForNoteToLoad();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void runAfterContentSaved(Runnable runnable) {
        saveNote(false);
        runnable.run();
    }

    protected boolean handleCustomSave() {
        return false;
    }

    /**
     * The toolbar's navigation button: in the ink editor it is the done control, which puts the handwriting into the
     * note; while it shows the check mark it saves the note, else it closes it.
     */
    @Override
    public void finishOrIntercept() {
        if (composer != null && composer.isInkEditorOpen()) {
            composer.getToolbarController().actionHandler.onViewClicked(getToolbar());
        } else if (!handleCustomSave()) {
            finishNote();
        }
    }

    // ---- progress and dialogs ----

    public void showProgressDialog(int id) {
        betterShowDialog(id);
    }

    public void showDialogWithId(int id) {
        betterShowDialog(id);
    }

    public void hideProgressDialog() {
        betterRemoveDialog(PROGRESS_DIALOG_ID);
    }

    /** The note screen's progress dialog, removed with the fragment. */
    @Override
    public int getDialogId() {
        return PROGRESS_DIALOG_ID;
    }

    public void dismissProgressDialog() {
        hideProgressDialog();
    }

    public void dismissProgress() {
        hideProgressDialog();
        if (saveProgressDialog != null) {
            saveProgressDialog.dismiss();
            saveProgressDialog = null;
        }
    }

    public void hideProgress() {
        hideProgressDialog();
    }

    public void showError(String message) {
        ToastUtils.showText(message, android.widget.Toast.LENGTH_LONG);
    }

    public boolean shouldShowPendingDialog() {
        return pendingDialog && isAttachedToActivity();
    }

    public void onPendingDialogShown() {
    }

    public boolean shouldShowDoneMessage() {
        return isNew;
    }

    public void setMaskVisibility(boolean visible) {
    }

    @Override
    public Tutorial.StepAction loadTutorialStep(Tutorial.TutorialStep step, Bundle args) {
        return helpStates.get(step);
    }

    public void refreshUi() {
        refreshNoteView();
    }

    public void refreshNoteView() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    public void refreshActionBar() {
        refreshNoteView();
    }

    public void refreshToolbarTitle() {
    }

    /** A menu item chosen on the note screen goes to the editor's handleMenuItem. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (composer != null && composer.isInkEditorOpen()) {
            boolean handled = composer.getToolbarController().actionHandler.onMenuItemClicked(item);
            // The tools show the state of the ink control, which a tool changes.
            refreshUi();
            return handled;
        }
        return handleMenuItem(item) || super.onOptionsItemSelected(item);
    }

    public void onPrepareMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            prepareMenuItem(menu, menu.getItem(i));
        }
    }

    public void prepareMenuItem(Menu menu, MenuItem item) {
    }

    public boolean handleMenuItem(MenuItem item) {
        return false;
    }

    public boolean handleMessage(Message message) {
        return false;
    }

    /** The screen's keys come here first (as handleKeyDown, which the editors override). */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return handleKeyDown(keyCode, event);
    }

    /** Back in the ink editor saves the handwriting into the note and closes the ink editor. */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && composer != null && composer.handleBackFromInk();
    }

    public boolean handleNewIntent(Intent intent) {
        mIntent = intent;
        return false;
    }

    /** Whether this fragment must be recreated to show the note that intent opens. */
    public boolean needsRestartFor(Intent intent) {
        String newGuid = intent == null ? null : intentguid.IntentGuidResolver.fromIntent(intent).getGuid();
        return newGuid != null && !newGuid.equals(guid);
    }

    public boolean needsRestart() {
        return false;
    }

    public boolean isLocationTrackingEnabled() {
        return false;
    }

    public boolean isAutoTitleEnabled() {
        return isNew;
    }

    public String getGAName2() {
        return getFragmentName();
    }

    public void trackAction(int action) {
        Tracker2.trackEvent("internal_android", getFragmentName(), String.valueOf(action), 0);
    }

    public void scrollToTop() {
        if (mScrollView != null) {
            mScrollView.scrollTo(0, 0);
        }
    }

    // ---- loading the note for editing ----

    /** Locks the note against a second editor; a new note has nothing to lock yet. */
    public boolean acquireDraftLock() {
        if (guid == null) {
            return true;
        }
        // The editing lock belongs to the thread that takes it (here a loading task, which ends): the note is free
        // when the lock can be had, and it is given back at once, as the draft takes it whenever it works on the note.
        if (!DraftLockManager.getInstance().tryLockEditing(guid, DRAFT_LOCK_TIMEOUT_MS)) {
            return false;
        }
        DraftLockManager.getInstance().tryUnlockEditing(guid);
        return true;
    }

    protected void releaseDraftLock() {
        if (guid != null && lockHeld) {
            DraftLockManager.getInstance().tryUnlockEditing(guid);
        }
        lockHeld = false;
    }

    /**
     * Reads the note's row (from the linked notes for a note of a shared notebook) and, for such a
     * note, its notebook's restrictions. Runs off the main thread.
     */
    protected NoteCursorList loadNoteCursor() {
        if (linkedNotebookGuid != null) {
            linkedNotebookRestrictions = NotePermissionHelper.getNotebookRestrictions(getAccount(), linkedNotebookGuid)
                    .blockingGet();
        }
        try {
            notePermissions = NotePermissionHelper.getPermissions2(getAccount(), guid);
        } catch (Exception e) {
            LOG.error("loadNoteCursor(): permissions", e);
        }
        return NoteCursorList.createForUriPath(getAccount(), ProviderUris.getNotesUri(isInTrash(), isLinked), guid);
    }

    /** A new note, or one not loaded yet, gets its draft made at once. */
    public boolean shouldCreateDraftNow() {
        return isNew || !loaded;
    }

    /** Makes the draft of the note (a new one when there is no guid), in the notebook picked or else the note's own. */
    public boolean createDraft(boolean reload) throws Exception {
        if (draft != null && !reload) {
            return false;
        }
        DraftSource source = draftInterface != null ? draftInterface
                : supportsNativeEditing() ? new ComposerDraftSource() : new DefaultDraftSource();
        if (draftInterface != null) {
            draftInterface.fragment = this;
        }
        // a joined notebook's note is kept under its link, which its row's linked_notebook_guid names
        String notebookGuid = mNotebookGuid != null ? mNotebookGuid : linkedNotebookGuid;
        draft = isNew ? new DraftNewNote(appContext, guid, notebookGuid != null ? notebookGuid
                : getAccount().info().getDefaultNotebookGuid(), isLinked, false, source, getAccount())
                : new NoteDraft(appContext, guid, notebookGuid != null ? notebookGuid
                : getAccount().getUiHelper().getNotebookGuidForNote2(guid, isLinked), isLinked, source, getAccount());
        noteDraft = draft;
        draftHolder = new NoteDraftHolder(appContext, draft);
        draftLoaded = true;
        return true;
    }

    /** Opens the stored note for editing through its draft. */
    public boolean loadNoteForEdit() throws Exception {
        boolean created = createDraft(false);
        loaded = true;
        return created;
    }

    public boolean prepareDraft(boolean holdDraft) {
        if (draft == null) {
            return false;
        }
        if (holdDraft) {
            draft.hold();
        }
        return true;
    }

    /** The last step of loading: a stored note's row is read, the note counts as loaded and its latches open. */
    public boolean finishInit() {
        if (!isNew) {
            noteCursor = loadNoteCursor();
        }
        loaded = true;
        mDraftInitialized = true;
        noteLoadLatch.countDown();
        return true;
    }

    public boolean canUseAccount(Account account) {
        return account != null && account.isLoggedIn();
    }

    /** Reads the attachments handed in with an ACTION_SEND intent, each with its type and size. */
    public ArrayList<DraftResource> parseStreamExtras(Bundle extras) throws java.io.IOException {
        ArrayList<DraftResource> resources = new ArrayList<>();
        for (Uri uri : streamUris(extras)) {
            resources.add(new Attachment(context, uri, context.getContentResolver().getType(uri)));
        }
        return resources;
    }

    private static ArrayList<Uri> streamUris(Bundle extras) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (extras == null) {
            return uris;
        }
        Object stream = extras.get(Intent.EXTRA_STREAM);
        if (stream instanceof Uri) {
            uris.add((Uri) stream);
        } else if (stream instanceof ArrayList) {
            for (Object o : (ArrayList<?>) stream) {
                if (o instanceof Uri) {
                    uris.add((Uri) o);
                }
            }
        }
        return uris;
    }

    /** An intent that would add content (shared text or files): a read-only note refuses it. */
    public boolean isBlockedIntent(Intent intent) {
        return intent != null && (intent.hasExtra(Intent.EXTRA_STREAM) || intent.hasExtra(Intent.EXTRA_TEXT));
    }

    /** Files handed in by path (file: URIs) can only be read with the storage permission. */
    public boolean needsStoragePermission(Intent intent) {
        if (intent == null) {
            return false;
        }
        for (Uri uri : streamUris(intent.getExtras())) {
            if ("file".equals(uri.getScheme())) {
                return true;
            }
        }
        return false;
    }

    /** The account's default notebook, where a new note goes when no notebook was picked. */
    public String defaultNotebook;

    /** A new note takes the guid its draft was created under; an existing note (null) keeps its own. */
    public void applyGuid(String newGuid) {
        if (newGuid != null) {
            setGuid(newGuid);
            draftId = newGuid;
        }
    }

    /** The attachments of the note by their hash, as the composer looks them up in the ENML. */
    public Map<String, Attachment> buildResourceMap(java.util.List<? extends DraftResource> resources, boolean reload)
            throws java.io.IOException {
        Map<String, Attachment> map = new HashMap<>();
        if (resources == null) {
            return map;
        }
        for (DraftResource resource : resources) {
            Attachment attachment = resource instanceof Attachment ? (Attachment) resource
                    : new Attachment(context, resource, 0, resource.fileName, resource.mime, resource.length, null);
            if (resource.hash != null) {
                map.put(resource.getHashHex(), attachment);
            }
        }
        return map;
    }

    /**
     * Shows the loaded note: its ENML with the attachments of resourceMap goes into the composer.
     * A note opened to take shared content (a new draft of the intent) is put in edit mode.
     */
    @SuppressWarnings("unchecked")
    public void applyNoteResources(intentguid.IntentGuidResolver target, Map<?, ?> resourceMap, boolean keepFocus)
            throws Exception {
        setRichTextFromNote((Map<String, Attachment>) resourceMap, target != null && target.getGuid() == null && isNew);
        if (!keepFocus && mScrollView != null) {
            mScrollView.clearFocus();
        }
        finishLoading(true);
        // A new handwriting note starts in the ink editor, a new voice note (or the new-note menu's audio
        // entry, NOTE_TYPE 2) recording; the menu's camera (1) and attachment (7) entries take the attach
        // button's photo and file choices.
        int noteType = mIntent == null ? 0 : mIntent.getIntExtra("NOTE_TYPE", 0);
        if (isNew && isHandwritingIntent(mIntent)) {
            mRichTextComposer.insertNewInk2();
        } else if (isNew && (target != null && target.kind() == intentguid.IntentGuidResolver.KIND_VOICE || noteType == 2)) {
            pendingAttachOpen = true;
            startRecording();
        } else if (isNew && (noteType == 1 || noteType == 7)) {
            onActivityResult(117, Activity.RESULT_OK, new Intent().putExtra("ATTACHMENT_TYPE_EXTRA", (noteType == 1
                    ? NoteAttachmentDialog.AttachmentType.TAKE_PHOTO : NoteAttachmentDialog.AttachmentType.ATTACH_FILE).getValue()));
        }
    }

    /** Whether this is the first load from saved state (a retry of the same restore is not). */
    public static class RestoreState {
        public boolean isFresh = true;
    }

    public final RestoreState restoreState = new RestoreState();

    /** The editor is about to take the note: the loading view goes and the composer shows. */
    public void prepareEditor() {
        restoreState.isFresh = false;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (mRichTextComposer != null) {
            mRichTextComposer.setVisibility(View.VISIBLE);
        }
    }

    /** Keeps the note's end clear of the bar at the bottom: the scroll view gets the bar's height as bottom padding. */
    public void setupAttachmentBarPadding() {
        if (mScrollView == null || formattingToolbar == null) {
            return;
        }
        formattingToolbar.post(() -> mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop(),
                mScrollView.getPaddingRight(), formattingToolbar.getHeight()));
    }

    public void finishLoading(boolean success) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        richTextLatch.countDown();
        resourceLoadLatch.countDown();
        if (success) {
            onContentLoaded();
        }
    }

    public void showEmptyState() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void finishWithError(boolean showMessage) {
        if (showMessage) {
            ToastUtils.showResourceAtGravity(R.string.unknown_error, android.widget.Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
        }
        finishActivity();
    }

    public void handleSizeLimitExceeded(Uri uri) {
        ToastUtils.showResourceAtGravity(R.string.unknown_error, android.widget.Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
    }

    /** A replaced attachment's size leaves the note's count. */
    public void replaceResourceMeta(String mimeType, long length) {
        attachmentsSize = Math.max(0, attachmentsSize - Math.max(0, length));
    }

    /** A drag entered the note's screen: the note goes into edit mode to take the drop. */
    public void handleDragEntered() {
        if (!isInEditMode()) {
            beginEditing();
        }
    }

    /** A draft resource has its URI: it replaces the attachment that stood for it. */
    public void onResourceReady(DraftResource resource, Attachment target) {
        onAttachmentAdded();
    }

    public void editAttachment(Attachment attachment, boolean fromLongPress) {
        viewAttachment(attachment, false, fromLongPress);
    }

    public void openAttachment(Attachment attachment, boolean allowEdit, boolean fromLongPress) {
        viewAttachment(attachment, false, fromLongPress);
    }

    public void prepareSave() {
        lastDraftTime = Math.max(lastDraftTime, lastSaveTime + 1);
    }

    /** Leaving the note (back, another screen) saves what changed in it. */
    @Override
    public void onPause() {
        super.onPause();
        if (hasUnsavedChanges()) {
            saveNote(false);
        }
    }

    @Override
    public void onDestroy() {
        releaseDraftLock();
        super.onDestroy();
    }

    /** Guid of the note as last saved; null until a save went through. */
    public String mSavedNote;

    public void appendTranscribeText(String text) {
        if (mRichTextComposer != null && text != null) {
            mRichTextComposer.insertTextWhenReady(text);
        }
    }

    /** Recording has stopped (the recorder's flag only). */
    public void stopRecording() {
        isRecording = false;
    }

    /** Opens the recording panel in the note's view and records until it is finished or the note is full. */
    public void startRecording() {
        if (recorder == null) {
            recorder = new app.recording.RecordingController(this, getView());
        }
        isRecording = true;
        recorder.showView((ViewGroup) getView());
        recorder.start(context, this::cancelRecording, this::finishRecording,
                getAccount().info().getNoteSizeMax() - noteSize());
    }

    /** The recording is done (the panel's finish, or the size limit): its file is attached off the main thread. */
    public void finishRecording() {
        new Thread(new AudioRecordStopRunnable(this, null)).start();
    }

    /** The note's audio recorder while one is shown; null otherwise. */
    public app.recording.AudioRecordingControl recorder;

    /** Stops recording and throws the recorded file away. */
    public void cancelRecording() {
        stopRecording();
        if (recorder != null) {
            java.io.File file = recorder.stopAndGetFile(context);
            if (file != null && !file.delete()) {
                LOG.warn("cancelRecording: could not delete " + file, null);
            }
        }
    }

    /**
     * Applies an attachment replaced by another app (the result of an edit). Returns the message
     * to show, or -1 when there is none. Nothing here keeps a pending replacement, so there is
     * nothing to apply.
     */
    public int applyReplacedAttachment() {
        return -1;
    }

    // ---- note content ----

    /** Loads the draft's ENML into the composer, with the attachments by hash. */
    public String setRichTextFromNote(Map<String, Attachment> resourceByHash) throws Exception {
        return setRichTextFromNote(resourceByHash, false);
    }

    public String setRichTextFromNote(Map<String, Attachment> resourceByHash, boolean forceEditable) throws Exception {
        if (draft == null) {
            return null;
        }
        StringBuilder enml = new StringBuilder();
        // a new note has no content yet: the composer starts empty
        if (draft.isRichText()) {
            try (Reader reader = draft.openReader(true)) {
                char[] buffer = new char[8192];
                for (int n; (n = reader.read(buffer)) > 0; ) {
                    enml.append(buffer, 0, n);
                }
            }
        }
        String content = enml.toString();
        noteContentSize = content.length();
        mRichTextComposer.setRichText(content, resourceByHash, draft.getMetaInfo(), null);
        if (forceEditable) {
            beginEditing();
        }
        return content;
    }

    protected void reloadComposer() {
        try {
            setRichTextFromNote(null);
        } catch (Exception e) {
            LOG.error("reloadComposer: failed", e);
        }
    }

    protected void onContentLoaded() {
        richTextLatch.countDown();
        resourceLoadLatch.countDown();
    }

    /** Throws away the edits: the composer shows the draft again. */
    protected void discardComposerChanges() {
        lastDraftTime = lastSaveTime;
        reloadComposer();
    }

    protected void discardChanges() {
        discardComposerChanges();
    }

    protected void discardChangesAndExit() {
        discardChanges();
        finishActivity();
    }

    protected void discardChangesAndExitEditMode() {
        discardComposerChanges();
        exitEditMode();
    }

    // ---- note lock (one editor at a time) ----

    protected boolean shouldShowLockDialog() {
        return false;
    }

    protected void prepareForDialog() {
    }

    /** Takes the note's edit lock; on success the note becomes editable. */
    protected void acquireSyvoTro(boolean showDialog) {
        if (acquireDraftLock()) {
            onLockAcquired();
        } else {
            handleAlreadyLocked();
        }
    }

    protected boolean onLockAcquired() {
        return true;
    }

    protected void acquireLockOnResume() {
        acquireSyvoTro(false);
    }

    protected void handleAlreadyLocked() {
        readOnly = true;
    }

    protected void handleSyvoTroTimeout() {
        saveNote(false);
    }

    /** An intent for this note: the lock is taken (or its dialog shown). */
    protected boolean handleIntent(Intent intent) {
        mIntent = intent;
        acquireSyvoTro(true);
        return true;
    }

    protected boolean handleReadOnlyNote() {
        showReadOnlyMessage(R.string.note_not_editable);
        return false;
    }

    protected void showReadOnlyMessage(int messageId) {
        readOnly = true;
        ToastUtils.showResourceAtGravity(messageId, android.widget.Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
    }

    protected void rejectInNativeMode() {
    }

    // ---- encrypted text ----

    protected void applyDecryptedText(String plainText) throws Exception {
    }

    protected void setDecryptPassword(String password) {
    }

    protected void onCancelDecryptDialog(EditText text) {
        mDecryptionRequest = null;
    }

    // ---- hooks the editors fill in ----

    protected void registerDropListeners() {
    }

    protected void setupDragAndDrop() {
        registerDropListeners();
    }

    protected void showClipperUpsell(Runnable onShown) {
    }

    protected Drawable getCheckmarkDrawable() {
        return mAnimatedCheckmark;
    }

    protected boolean shouldSkipViewMode() {
        return false;
    }

    protected boolean isRichTextToolbarEnabled() {
        return isInEditMode();
    }

    /** Whether the formatting toolbar may show by itself: when the note allows it at all. */
    public boolean shouldAutoShowRichText() {
        return isRichTextToolbarEnabled();
    }

    /** Shows or hides the formatting toolbar. */
    public void setRichTextToolbarVisible(boolean visible) {
        if (formattingToolbar != null) {
            formattingToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Ink can be added while the note's content can be edited. */
    public boolean isInkEnabled() {
        return canEditContent();
    }

    /** Shows the attachment choices; the one picked comes back to onActivityResult as request 117. */
    public void showAttachmentPicker() {
        NoteAttachmentDialog dialog = new NoteAttachmentDialog();
        // The dialog reads its arguments (EXTRA_SHOW_RECORDING, recording shown when absent).
        dialog.setArguments(new Bundle());
        dialog.setTargetFragment(this, 117);
        dialog.show(getParentFragmentManager(), "NoteAttachmentDialog");
    }

    protected void onNoteShareClicked() {
        startActivity(createShareIntent(null, 0, false));
    }

    /** A plain-text share of the note's title. */
    public Intent createShareIntent(String packageName, int action, boolean workChat) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (titleField != null || titleEditText != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, (titleField != null ? titleField : titleEditText).getText().toString());
        }
        intent.putExtra("NOTE_GUID", guid);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    protected void configureShareItem(MenuItem item, boolean isShareItem) {
        item.setVisible(isShareItem && !isNew);
    }

    protected void shareToQzone() {
    }

    protected void openInNoteView(String tag) {
    }

    protected void handleNotebookPickerResult(int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK && data != null) {
            mNotebookGuid = data.getStringExtra("EXTRA_NB_GUID");
            onContentChanged(false, true);
        }
    }

    protected void onRefreshRequested() {
        refreshNoteFromServer();
    }

    protected void refreshNoteFromServer() {
    }

    protected void startWebViewStyleEditing(boolean editable) {
        if (editable) {
            beginEditing();
        }
    }

    protected void onPermissionsUpdated(boolean changed) {
    }

    public void onUserInteraction() {
    }

    public void addSyncActions(IntentFilter filter) {
        filter.addAction("com.obnevio.action.NOTE_UPLOADED");
    }

    public boolean handleSyncEvent(Context context, Intent intent) {
        return false;
    }

    public Activity getOwnerActivity() {
        return getActivity();
    }

    // ---- state the web editor reads ----

    public boolean isBusiness;
    public String linkedNotebookGuid;
    public String coSpaceId;
    public String coSpaceNotebookId;
    public String workspaceName;
    public String noteTitle;
    public EditText titleEditText;
    public Menu optionsMenu;
    public int currentMenuRes;
    public boolean isDiscarding;
    public boolean isFindingInNote;
    public boolean keepEditingOnPause;
    public boolean hasVersionHistory;
    public boolean isPlainTextEditing;
    public boolean isToolbarSuppressed;
    public boolean isContentReady;
    public boolean ignoreRestrictions;
    public boolean wasSaved;
    public boolean isTemplate;
    public boolean inTrash;
    /** Set while this screen holds the note's edit lock. */
    protected boolean lockHeld;
    public final CountDownLatch richTextLoadedLatch = richTextLatch;
    public final Runnable refreshTimeoutRunnable = () -> setRefreshing(false);

    public boolean isNewNote() {
        return isNew;
    }

    public boolean isLinkedNote() {
        return isLinked;
    }

    public boolean isInTrash() {
        return inTrash;
    }

    /** The note has reached the service: it has a guid and is not a pending new note. */
    public boolean isUploaded() {
        return guid != null && !isNew;
    }

    public boolean isDirty() {
        return hasUnsavedChanges();
    }

    public boolean hasPendingActions() {
        return pendingRunnable != null || pendingDialog;
    }

    public boolean isUserInteracting() {
        return mIsUserEditing;
    }

    /** This device holds the note's edit lock. */
    public boolean hasSyvoTro() {
        return lockHeld;
    }

    public boolean isAlreadyLocked() {
        return hasSyvoTro();
    }

    public boolean isLockedByOtherUser() {
        return false;
    }

    public boolean hasNewerVersion() {
        return false;
    }

    public boolean isRestrictedView() {
        return readOnly;
    }

    public boolean canEdit() {
        return canEditContent() && !isInTrash();
    }

    public boolean isRteNote() {
        return false;
    }

    public Intent getFragmentIntent() {
        return mIntent;
    }

    public void setDraft(BaseDraft draft) {
        this.draft = draft;
        this.noteDraft = draft;
    }

    /** Loads the draft off the main thread, then runs onLoaded on it. */
    public void loadDraft(Runnable onLoaded) {
        new NoteLoadTask(this) {
            @Override
            protected Object runInBackground() throws Exception {
                return loadNoteForEdit();
            }

            @Override
            protected void onComplete() {
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }
        }.execute();
    }

    public void reloadNote() {
        reloadNote(null);
    }

    /** Reloads the note; a listener, when given, is told once the reloaded draft is loaded. */
    public void reloadNote(BaseDraft.Listener listener) {
        setDraft(null);
        loadDraft(() -> {
            reloadComposer();
            onNoteReloaded();
            if (listener != null) {
                listener.onLoaded();
            }
        });
    }

    /** Told once a reloaded note is back in the composer. */
    protected void onNoteReloaded() {
    }

    public void refreshNoteState() {
        refreshNoteView();
    }

    public void closeNote() {
        saveAndFinish();
    }

    public void updateTitle() {
        if (titleEditText != null && noteTitle != null) {
            titleEditText.setText(noteTitle);
        }
    }

    public void updateChromeVisibility(boolean visible) {
    }

    public void acquireLock(boolean showDialog) {
        acquireSyvoTro(showDialog);
    }

    public void takeOverLock() {
        acquireSyvoTro(false);
    }

    public void releaseLock(boolean save, boolean exit) {
        if (save) {
            saveNote(exit);
        }
        releaseDraftLock();
    }

    public void updateLockUi() {
        refreshNoteView();
    }

    public void resetComposer() {
        if (mRichTextComposer != null) {
            mRichTextComposer.setSimpleText("");
        }
    }

    public void openInActivity(Intent intent, int requestCode) {
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    public void setRefreshing(boolean refreshing) {
    }

    public MaterialMenuDrawable materialMenu;

    /** A save is running. */
    public boolean isSaving() {
        return saving;
    }

    /** The navigation icon: a check while editing, else the back arrow. */
    public MaterialMenuDrawable.IconState getMenuIconState() {
        return isInEditMode() ? MaterialMenuDrawable.IconState.CHECK : MaterialMenuDrawable.IconState.ARROW;
    }

    public Drawable getNavigationIcon() {
        if (materialMenu != null) {
            materialMenu.setIconState(getMenuIconState());
        }
        return materialMenu;
    }
}
