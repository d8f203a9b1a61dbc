/*
 * Hosts a CeWebView and drives the page's editor through a NoteEditorBridge that ensureBridge
 * creates lazily, once a note fragment is attached and the account's dependencies are injected.
 * Commands go out through exec or the bridge directly, and they are dropped while no bridge
 * exists. Java-side state stands in for the page when it cannot answer: enml caches the last
 * content sent or read, attachments holds resources by hash, and changed tracks edits.
 * fetchResources, getEnml and verifyDirtyStateAsync fall back to these fields when there is no
 * bridge or the reply is null. Loading counts as complete only when contentLoadingState is 7.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.android.ce.event.CeEvent;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.event.ContentChangedCeEvent;
import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.ApplicationComponent;
import com.evernote.client.AccountComponent;
import com.evernote.client.tracker.Tracker2;
import com.evernote.eninkcontrol.InkEventListener;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.AttachmentCollection;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.note.composer.richtext.jsexec.AttachmentCe;
import com.evernote.note.composer.richtext.jsexec.CeEditorCallbacks;
import com.evernote.note.composer.richtext.jsexec.CeWebView;
import com.evernote.note.composer.richtext.jsexec.ClipboardHandler;
import com.evernote.note.composer.richtext.jsexec.JavascriptCommand;
import com.evernote.note.composer.richtext.jsexec.NoteEditorBridge;
import com.evernote.note.composer.richtext.jsexec.UndoRedoHandler;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.CeNoteRichTextListener;

import app.account.provider.EditorSettings;
import app.composer.EditorCommands;
import app.composer.StyleStateHolder;
import app.notebook2.OriginalResource;
import app.types.ResultCallback;
import ce.dispatch.EditorManager;
import component.ComponentLocator;
import ce.dispatch.EditorType;
import io.reactivex.Completable;
import io.reactivex.Single;
import logging.Logger2;
import richtext.undo.ActionCapabilities;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The rich-text composer backed by the web editor (CE): the note lives in a {@link CeWebView} and
 * every edit goes through the {@link NoteEditorBridge} as a {@link JavascriptCommand}. The editor's
 * notifications come back through the bridge and are handed on to the note fragment.
 */
public class RichTextComposerCe extends RichTextComposer<CeNoteFragment>
        implements CeEditorCallbacks, NoteEditorBridge.EditorHost {

    public static final Logger2 LOG = new Logger2("RichTextComposerCe", null);

    /** Above this many characters the note is opened locked (see ContentLoadTask). */
    static final int MAX_EDITABLE_CHARS = 500000;

    /** Told once the editor has been made editable. */
    public interface EditableCallback {
        void onEditable();
    }

    /** Told once the composer is ready after a change of its editable state. */
    public interface DoneCallback {
        void onComposerReady();
    }

    /** The content read back from the editor. */
    public static class ContentFromCe {
        /**
         * getEnml(boolean) fills enml with fresh or cached content, wrapped when asked; it leaves
         * ydoc null.
         */
        public String enml;
        public String ydoc;
    }

    /** A save of the editor's content; DeferredSaveThread runs its change reset off the caller. */
    public static class SaveTask {
        public final RichTextComposerCe composer;

        public SaveTask(RichTextComposerCe composer) {
            this.composer = composer;
        }
    }

    // Set by RichTextComposerCeInjector.
    EditorManager editorManager;
    /**
     * These stay null until ensureBridge runs the account component's inject; the bridge cannot be
     * built while eventParser is null, and isUnoEditor checks editorManager.
     */
    CeJavascriptEventParser eventParser;
    PlayServicesChecker firebaseHelper;
    EditorSettings editorSettings;

    /**
     * Editable, note-listener and done callbacks are posted on this main-looper handler, so they
     * run after the current main-thread work, even when the call comes from the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public CeWebView webView;
    public NoteEditorBridge bridge;
    /** The note's attachments as the editor knows them, grouped by hash. */
    public final AttachmentCollection attachments = new AttachmentCollection();
    /**
     * setEditor is called with the bridge only when ensureBridge creates it.
     */
    final EditorCommands editorCommands;
    /** The editor's latest style state; the formatting bar listens to it. */
    final StyleStateHolder styleStateHolder = new StyleStateHolder();
    /**
     * The same instance serves as the web view's undo manager and as getRichTextModel, so the undo
     * flag from onStyleChange2 reaches both.
     */
    final UndoRedoHandler undoRedoHandler = new UndoRedoHandler(this);
    private FindHelper findHelper;
    private FindHelper.FindListener findListener;
    private CeNoteRichTextListener richTextListener;

    /**
     * These are the last values from the editor's STATS query; refreshStats keeps the old value
     * for any field the reply lacks.
     */
    int charsWithSpacesCount;
    int wordCount;
    int linkCount;
    String selection;
    boolean showKeyboardOnResume;
    /** The editor's own edit mode, as last reported (see EditModeCallback). */
    boolean editMode;
    private boolean keyboardRequested;
    private boolean editable;
    private boolean webMode;
    private boolean formatBarShown;
    private boolean blockEditing;
    /**
     * The value is 0 before loading and after retryLoad. isContentLoaded needs exactly 7, and any
     * other non-zero value counts as busy.
     */
    private int contentLoadingState;
    private String ceVersion;
    /**
     * Both start empty rather than null, so isEmpty and the fallback reads work before the page
     * answers.
     */
    private String noteStatsHtml = "";
    private String enml = "";

    public RichTextComposerCe(Context context) {
        this(context, null);
    }

    /**
     * The web view gets its undo manager and client before it is added. No bridge exists yet,
     * because building one needs the note fragment.
     */
    public RichTextComposerCe(Context context, AttributeSet attrs) {
        super(context, attrs);
        editorCommands = new EditorCommands(context);
        webView = new CeWebView(context);
        webView.setUndoManager(undoRedoHandler);
        webView.setWebViewClient(new com.evernote.note.composer.richtext.jsexec.CeWebViewClient(this));
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Creates the bridge to the page once the fragment and the account are known. */
    private NoteEditorBridge ensureBridge() {
        // Injection is attempted only while eventParser is null and a fragment is set. If
        // eventParser is still null afterwards, no bridge is built, and every command is dropped
        // until a later call succeeds.
        if (eventParser == null && noteFragment != null) {
            ((AccountComponent) ComponentLocator.INSTANCE.find(context, ApplicationComponent.class).accountRegistry()
                    .getComponents().get(noteFragment.getAccount())).inject(this);
        }
        if (bridge == null && noteFragment != null && eventParser != null) {
            bridge = new NoteEditorBridge(this, eventParser, handler, webView,
                    new ClipboardHandler(context, noteFragment), activity, noteFragment.getAccount(),
                    firebaseHelper, this);
            // The page sees the bridge under its toString name. editorCommands is pointed at the
            // bridge only at this moment, when it is first created.
            webView.addJavascriptInterface(bridge, bridge.toString());
            editorCommands.setEditor(bridge);
        }
        return bridge;
    }

    /**
     * Shared path for one-way commands: data is attached only when non-null, and without a bridge
     * the command is logged and discarded, not queued.
     */
    private void exec(JavascriptCommand.CeCommand command, @Nullable Object data) {
        NoteEditorBridge b = ensureBridge();
        if (b == null) {
            LOG.warn("exec(): no bridge for " + command, null);
            return;
        }
        JavascriptCommand.Builder builder = new JavascriptCommand.Builder(command);
        if (data != null) {
            builder.setData(data);
        }
        b.execCommand2(builder, true, null);
    }

    /** The saved selection that a reload restores (and that opens the note in edit mode); null clears it. */
    public void setSelection(String selection) {
        this.selection = selection;
    }

    /** Sends a command built elsewhere (the CE command dialog) to the page. */
    public void execCommand(JavascriptCommand.Builder builder) {
        NoteEditorBridge b = ensureBridge();
        if (b != null) {
            b.execCommand2(builder, true, null);
        }
    }

    public boolean isBridgeAvailable() {
        return ensureBridge() != null;
    }

    /**
     * This and getCommandDispatcher return the same EditorCommands.
     */
    public EditorCommands getBridgeHolder() {
        return editorCommands;
    }

    public EditorCommands getCommandDispatcher() {
        return editorCommands;
    }

    public StyleStateHolder getStyleStateHolder() {
        return styleStateHolder;
    }

    /**
     * This and getAttachmentStore return the same collection.
     */
    public AttachmentCollection getAttachmentCache() {
        return attachments;
    }

    public AttachmentCollection getAttachmentStore() {
        return attachments;
    }

    public CeNoteFragment getCeController() {
        return noteFragment;
    }

    public String getNoteGuid() {
        return noteFragment != null ? noteFragment.getNoteGuid() : null;
    }

    // ---- CE notifications, handed in by NoteEditorBridge ----

    @Override
    public void setCEVersion(String version) {
        ceVersion = version;
        LOG.info("CE version " + version, null);
    }

    /**
     * Only content-changed events are handled here; other event kinds pass through without effect.
     */
    public void postEvent(CeEvent event) {
        if (event instanceof ContentChangedCeEvent) {
            onContentChanged2((ContentChangedCeEvent) event);
        }
    }

    public void onContentChanged2(ContentChangedCeEvent event) {
        // While restoringState is set, the editor's reports do not mark the note changed, so
        // restoring content does not make the draft dirty.
        if (restoringState) {
            return;
        }
        changed = true;
        notifyContentChanged();
    }

    public void onStyleChange2(JSONObject arg) {
        // A missing undo key counts as nothing to undo. The toolbar refresh and the style update
        // are posted to mainHandler, so they run on the main thread, in that order, after this
        // call returns.
        undoRedoHandler.setUndoState(arg.optBoolean("undo", false));
        mainHandler.post(toolbarUpdateRunnable);
        mainHandler.post(() -> styleStateHolder.updateStyles(arg));
    }

    public void onOpenAttachment(JSONObject arg) {
        // Several attachments can share a hash, and the first in the group is opened. A missing or
        // empty group, or no fragment, does nothing.
        List<Attachment> list = attachments.getAttachmentsByGroup(arg.optString("hash"));
        if (list != null && !list.isEmpty() && noteFragment != null) {
            noteFragment.openAttachment(list.get(0));
        }
    }

    public void onOpenLink2(JSONObject arg) {
        String href = arg.optString("href");
        if (!TextUtils.isEmpty(href)) {
            openUri(Uri.parse(href).normalizeScheme(), false);
        }
    }

    public void onMoreOptions(JSONObject arg) {
        LOG.debug("onMoreOptions " + arg, null);
    }

    public void onFocusChanged2(boolean focus, boolean showInput) {
        // A focus on a read-only note first goes to the listener; when onEditClick returns true,
        // the listener has handled it and no keyboard is shown.
        if (focus && !editable && richTextListener != null && richTextListener.onEditClick()) {
            return;
        }
        if (focus && showInput) {
            showKeyboard();
        }
    }

    public void onResourcesChanged2(JSONObject arg) {
        changed = true;
        notifyContentChanged();
    }

    public void decryptNote(JSONObject arg) {
        if (noteFragment != null) {
            noteFragment.showDecryptDialog(arg, arg.optString("cipher"), arg.optString("hint"), arg.optString("length"));
        }
    }

    public void onDocumentCreated(JSONObject arg) {
        // The data the page sends with the document-created event goes straight back to the page
        // as the CREATE_LINK command's data.
        exec(JavascriptCommand.CeCommand.CREATE_LINK, arg);
    }

    public void trackEvent(String category, String action, String label) {
        Tracker2.trackEvent(category, action, label, null);
    }

    public void updateMargin() {
        // horizontalPadding comes from the base composer and is sent as the command's data.
        exec(JavascriptCommand.CeCommand.SETMARGIN, horizontalPadding);
    }

    /** The script that starts the editor in the page; the CE assets hold the editor itself. */
    public String getCeInitScript(boolean allowCache, boolean allowDefaults, boolean allowRemote) {
        return "noteEditor.onReady()";
    }

    public void setupFindHelper() {
        // Replaces any earlier helper and passes it the stored listener, so a listener set before
        // the helper existed still gets results.
        findHelper = new WebFindController(webView);
        if (findListener != null) {
            findHelper.setFindListener(findListener);
        }
    }

    public void handleRenderError2() {
        LOG.error("web editor render error, reloading", null);
        // Makes a single attempt: retryLoad resets the loading state to 0 and reloads the page, so
        // isContentLoaded stays false until the state is set again.
        retryLoad(1);
    }

    // ---- editor state ----

    public void setEditable(boolean editable) {
        // The flag is stored before the command is sent, so restoreFocus and onFocusChanged2 see
        // it even when no bridge exists and the command is dropped.
        this.editable = editable;
        exec(JavascriptCommand.CeCommand.EDITABLE, editable);
    }

    public void setEditable(boolean editable, EditableCallback callback) {
        setEditable(editable);
        if (callback != null) {
            // Posted to the main looper after the command is handed to exec; nothing here waits
            // for an answer from the page.
            handler.post(callback::onEditable);
        }
    }

    public void setEditable(boolean editable, DoneCallback callback) {
        setEditable(editable);
        if (callback != null) {
            handler.post(callback::onComposerReady);
        }
    }

    public void requestRtcFocusIfLoaded() {
        // Before the content is loaded, a focus request is dropped rather than deferred.
        if (isContentLoaded()) {
            focusEditor();
        }
    }

    public boolean isWebMode() {
        return webMode;
    }

    public void exitEditMode(boolean save) {
        webMode = false;
        stopEditing();
    }

    public void startEditing() {
        // Editable is sent before focus, so the page gets both commands in that order.
        setEditable(true);
        focusEditor();
    }

    public void stopEditing() {
        exec(JavascriptCommand.CeCommand.BLUR, null);
        webView.hideKeyboard();
    }

    public void focusEditor() {
        exec(JavascriptCommand.CeCommand.FOCUS, null);
    }

    public void restoreFocus() {
        if (editable) {
            focusEditor();
        }
    }

    public void showKeyboard() {
        // The web view takes focus first, so the input method has a focused view to attach to.
        webView.requestFocus();
        inputMethodHelper.showSoftInput(webView, 0);
    }

    public void setShowKeyboardOnResume(boolean show) {
        showKeyboardOnResume = show;
    }

    public void setKeyboardRequested(boolean requested) {
        keyboardRequested = requested;
    }

    public boolean isFormatBarShown() {
        return formatBarShown;
    }

    public void showFormatBar() {
        formatBarShown = true;
    }

    public boolean isBlockEditing() {
        return blockEditing;
    }

    public boolean isBusy() {
        // Busy means loading has begun (a non-zero state) but has not reached 7; state 0 counts as
        // idle, not busy.
        return contentLoadingState != 0 && !isContentLoaded();
    }

    public boolean isContentLoaded() {
        return contentLoadingState == 7;
    }

    public void setContentLoadingState(int state) {
        contentLoadingState = state;
    }

    public boolean isUnoEditor() {
        // editorManager is set only by injection, so this returns false, and templates count as
        // unsupported, until ensureBridge has injected.
        return editorManager != null;
    }

    public boolean isTemplateSupported() {
        return isUnoEditor();
    }

    public boolean shouldRefreshAfterInsert() {
        return !isUnoEditor();
    }

    public void setiCeNoteRichTextListener(CeNoteRichTextListener listener) {
        richTextListener = listener;
    }

    // ---- content ----

    public boolean insertText(String text) {
        // Null text returns false without a command. Other text returns true even if no bridge is
        // there to send it.
        if (text == null) {
            return false;
        }
        exec(JavascriptCommand.CeCommand.RTE_INSERT_TEXT, text);
        return true;
    }

    public Completable insertAttachment(AttachmentCe attachment, boolean notify) {
        // Registered under its hash first, so findAttachmentByHash and loadAttachment find it as
        // soon as this returns.
        attachments.add(attachment, attachment.getHashHex());
        return insertAttachmentWhenReady(attachment, null, null);
    }

    public void loadAttachment(String hash, String guid, ResultCallback<Object> callback) {
        List<Attachment> list = attachments.getAttachmentsByGroup(hash);
        // An unknown hash or an empty group gives null; otherwise the callback gets the group's
        // first attachment, synchronously.
        callback.accept(list == null || list.isEmpty() ? null : list.get(0));
    }

    public void saveCurrentBlock() {
        flushContent(null);
    }

    public void flushContent(@Nullable Runnable done) {
        // The ENML result is discarded. done runs after the read completes, or at once, with the
        // cached value, when there is no bridge.
        fetchResources(false, result -> {
            if (done != null) {
                done.run();
            }
        });
    }

    /** Reads the ENML back from the editor; the callback gets it on the main thread. */
    public void fetchResources(boolean force, ResultCallback<String> callback) {
        // Without a bridge, the callback gets the cached enml at once, on the caller's thread.
        NoteEditorBridge b = ensureBridge();
        if (b == null) {
            callback.accept(enml);
            return;
        }
        b.queryCommandValue(new JavascriptCommand.Builder(JavascriptCommand.CeCommand.ENML), force, value -> {
            // A null reply keeps the cache, so the callback gets the last known ENML instead of
            // null.
            if (value != null) {
                enml = value;
            }
            callback.accept(enml);
        });
    }

    public void updateCount2(Runnable done) {
        refreshStats(done);
    }

    public void refreshStats(@Nullable Runnable done) {
        NoteEditorBridge b = ensureBridge();
        if (b == null) {
            if (done != null) {
                done.run();
            }
            return;
        }
        // The reply is parsed as a JSON object, and each field falls back to its current value.
        // For example, {"words":12} sets wordCount to 12 and leaves the other counts as they were.
        // Unparseable text is logged, and done still runs.
        b.queryCommandValue(new JavascriptCommand.Builder(JavascriptCommand.CeCommand.STATS), true, value -> {
            if (value != null) {
                try {
                    JSONObject stats = new JSONObject(value);
                    wordCount = stats.optInt("words", wordCount);
                    charsWithSpacesCount = stats.optInt("charsWithSpaces", charsWithSpacesCount);
                    linkCount = stats.optInt("links", linkCount);
                    noteStatsHtml = stats.optString("html", noteStatsHtml);
                } catch (Exception e) {
                    LOG.error("refreshStats(): bad stats " + value, e);
                }
            }
            if (done != null) {
                done.run();
            }
        });
    }

    public int getWordCount() {
        return wordCount;
    }

    public String getNoteStatsHtml() {
        return noteStatsHtml;
    }

    public void refreshContent() {
        exec(JavascriptCommand.CeCommand.REFRESH_RICHLINKS, null);
    }

    public void retryLoad(int attempts) {
        // Zero or negative attempts do nothing; any positive count reloads the page once.
        if (attempts > 0) {
            contentLoadingState = 0;
            webView.reload();
        }
    }

    public void createTemplate() {
        exec(JavascriptCommand.CeCommand.CREATE_TEMPLATE, null);
    }

    public void createSummary(String summary) {
        exec(JavascriptCommand.CeCommand.CREATE_SUMMARY, summary);
    }

    public void simplifyFormatting() {
        exec(JavascriptCommand.CeCommand.REMOVE_FORMAT, null);
    }

    public void applyDecryptedContent(String content) {
        exec(JavascriptCommand.CeCommand.CRYPT, content);
    }

    public void applyRichTextCommand(JavascriptCommand.CeCommand command, @Nullable String data) {
        NoteEditorBridge b = ensureBridge();
        if (b != null) {
            // Unlike exec, the data goes in through setRawData, not setData.
            JavascriptCommand.Builder builder = new JavascriptCommand.Builder(command);
            if (data != null) {
                builder.setRawData(data);
            }
            b.execCommand2(builder, true, null);
        }
    }

    public Completable restoreVersion(String content, ResultCallback<Boolean> done) {
        // Nothing runs until the Completable is subscribed. Then the content replaces the note
        // through setRichText, which also clears changed, and done gets true.
        return Completable.fromAction(() -> {
            enml = content;
            setRichText(content, null, null, null);
            done.accept(true);
        });
    }

    public void prepareForAttachment() {
        saveCurrentBlock();
    }

    public void discardChanges() {
        // Only the local flag is reset; the page's HAS_CHANGES state is not touched here.
        changed = false;
    }

    public void checkUnsavedChanges(ResultCallback<Boolean> callback) {
        // An error from the query falls back to the local changed flag.
        verifyDirtyStateAsync().subscribe(callback::accept, e -> callback.accept(changed));
    }

    public Single<Boolean> verifyDirtyStateAsync() {
        // The page's answer is used when there is one; with no bridge or a null answer, the local
        // changed flag is emitted.
        return Single.create(emitter -> {
            NoteEditorBridge b = ensureBridge();
            if (b == null) {
                emitter.onSuccess(changed);
                return;
            }
            b.queryCommandState(new JavascriptCommand.Builder(JavascriptCommand.CeCommand.HAS_CHANGES), true,
                    value -> emitter.onSuccess(value != null ? value : changed));
        });
    }

    public void setChanged(boolean changed, boolean notify) {
        this.changed = changed;
        if (notify) {
            notifyContentChanged();
        }
    }

    /** Tells the fragment that the note now differs from its draft. */
    private void notifyContentChanged() {
        // Only a NewNoteFragment.ComposerWatcher is told; a watcher of any other type gets no
        // notice.
        if (richTextWatcher instanceof NewNoteFragment.ComposerWatcher) {
            ((NewNoteFragment.ComposerWatcher) richTextWatcher).onContentChanged(false, true);
        }
    }

    public void onCeEventResult(Parcelable result) {
        if (result != null) {
            // The result's toString is sent as the form dialog's answer; a null result sends
            // nothing.
            exec(JavascriptCommand.CeCommand.RESOLVE_FORM_DIALOG, result.toString());
        }
    }

    public boolean undo() {
        // Returns true once the command is handed to exec, even if there was no bridge to send it.
        exec(JavascriptCommand.CeCommand.UNDO, null);
        return true;
    }

    public boolean redo() {
        exec(JavascriptCommand.CeCommand.REDO, null);
        return true;
    }

    // ---- find in note ----

    public void setFindListener(FindHelper.FindListener listener) {
        // Stored for setupFindHelper, and passed on at once when a helper already exists.
        findListener = listener;
        if (findHelper != null) {
            findHelper.setFindListener(listener);
        }
    }

    public void prepareFind() {
        if (findHelper == null) {
            setupFindHelper();
        }
    }

    public void find(String text) {
        // prepareFind creates the helper on first use, so find and findNext work without a
        // separate setup call.
        prepareFind();
        findHelper.findAll(text);
    }

    public void findNext(boolean forward) {
        prepareFind();
        findHelper.findNext(forward);
    }

    public void clearFind() {
        if (findHelper != null) {
            findHelper.clearMatches();
        }
    }

    // ---- zoom and links ----

    public void resetZoom() {
        webView.resetZoom(null);
    }

    public void fitToScreen() {
        webView.resetZoomToInitial(null);
    }

    public void openUri(Uri uri, boolean fromEditor) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.error("openUri(): no app for " + uri, e);
        }
    }

    public void openLink(Uri uri, boolean fromEditor) {
        openUri(uri, fromEditor);
    }

    /** The URL under which the editor page loads a note resource. */
    public static String buildResourceUrl(String noteGuid, boolean isLinked, String hash) {
        return "en-cache://" + (isLinked ? "linked/" : "") + noteGuid + "/" + hash;
    }

    // ---- RichTextComposer ----

    /** The note goes into the editor next: the listener runs on the main thread, where it loads it. */
    @Override
    public void setNoteListener(EditorType type, ActionCallback listener) {
        if (listener != null) {
            // The listener is posted rather than run, so it runs on the main thread after the
            // caller returns.
            handler.post(listener::onComplete);
        }
    }

    @Override
    protected void writeContent(BufferedWriter enmlWriter, BufferedWriter ydoc) throws IOException {
        // getEnml(false) queries the page synchronously, so this must run off the main thread;
        // only the ENML is written, and the ydoc writer gets nothing.
        enmlWriter.write(getEnml(false).enml);
    }

    @Override
    public void clearRichText() {
        // The cache is cleared first, so reads return empty content even if no bridge sends the
        // empty NOTE command.
        enml = "";
        exec(JavascriptCommand.CeCommand.NOTE, "");
    }

    @Override
    public ActionCapabilities getRichTextModel() {
        return undoRedoHandler;
    }

    @Override
    public boolean replaceAttachment2(Attachment oldAttachment, Attachment newAttachment) {
        // Returns false if either attachment is null; otherwise the old hash is removed, the new
        // attachment is added under its own hash, and a RESOURCES command with no data goes to the
        // page.
        if (oldAttachment == null || newAttachment == null) {
            return false;
        }
        attachments.remove2(oldAttachment.getHashHex(), oldAttachment.getHashHex());
        attachments.add(newAttachment, newAttachment.getHashHex());
        exec(JavascriptCommand.CeCommand.RESOURCES, null);
        return true;
    }

    @Override
    public void loadDraftResources(ResultCallback<List<DraftResource>> cb) {
        cb.accept(getDraftResources());
    }

    @Override
    protected void setFocusedRvgState(RichTextViewGroup oldRvg, boolean b) {
    }

    @Override
    public void onAttachmentAdded(Attachment resource) {
        // Stored in its AttachmentCe form, keyed by the attachment's own hash; see asCe.
        attachments.add(asCe(resource), resource.getHashHex());
    }

    /** The collection holds the page's attachments: an attachment from the note goes in under its hash as reference. */
    private Attachment asCe(Attachment attachment) {
        if (attachment instanceof AttachmentCe) {
            return attachment;
        }
        try {
            // On an IOException the plain attachment goes in instead, so the collection can hold
            // both kinds.
            AttachmentCe ce = new AttachmentCe(context, attachment.type, null, attachment, false);
            ce.reference = attachment.getHashHex();
            return ce;
        } catch (IOException e) {
            LOG.error("asCe(): " + attachment.getUri(), e);
            return attachment;
        }
    }

    @Override
    public void onAttachmentRemoved(Attachment attachment) {
        // Removed from the local collection first, then the page is sent DELETE with the hash;
        // without a bridge, only the local removal happens.
        attachments.remove2(attachment.getHashHex(), attachment.getHashHex());
        exec(JavascriptCommand.CeCommand.DELETE, attachment.getHashHex());
    }

    @Override
    public String getEnml() {
        // Returns the cache without asking the page; getEnml(boolean) reads fresh content.
        return enml;
    }

    /** Reads the note's ENML back from the editor; call it off the main thread. */
    public ContentFromCe getEnml(boolean withHeader) {
        ContentFromCe result = new ContentFromCe();
        result.enml = enml;
        NoteEditorBridge b = ensureBridge();
        if (b != null) {
            try {
                // Blocks until the page answers. The cache is updated only on a non-null reply,
                // and an interruption or an IllegalStateException leaves the cached content in the
                // result.
                String value = b.queryCommandValueSynchronous2(JavascriptCommand.CeCommand.ENML, null, 0);
                if (value != null) {
                    enml = value;
                    result.enml = value;
                }
            } catch (InterruptedException | IllegalStateException e) {
                LOG.error("getEnml(): using the last content", e);
            }
        }
        if (withHeader) {
            // wrapEnml from the base composer wraps either the fresh or the cached content.
            result.enml = wrapEnml(result.enml);
        }
        return result;
    }

    /** The note's resources as the editor holds them. */
    public List<DraftResource> getInlineResources() {
        return getDraftResources();
    }

    @Override
    protected void insertInkBlock() {
    }

    @Override
    protected void setEditorMode(String mode) {
        // Only the exact mode "web" sets web mode; any other value, or null, clears it.
        webMode = "web".equals(mode);
    }

    @Override
    protected void insertTextNow(String text) {
        insertText(text);
    }

    @Override
    protected Completable insertContentNow(String content) {
        // The insert is deferred until the Completable is subscribed.
        return Completable.fromAction(() -> exec(JavascriptCommand.CeCommand.INSERT_HTML, content));
    }

    @Override
    protected Completable insertAttachmentNow(Attachment attachment, String[] first, String[] second) {
        return Completable.fromAction(() -> {
            // The attachment is registered locally before the page gets the RESOURCES command with
            // its hash, so findAttachmentByHash already finds it when the command goes out.
            onAttachmentAdded(attachment);
            exec(JavascriptCommand.CeCommand.RESOURCES, attachment.getHashHex());
        });
    }

    @Override
    protected void doInsertFragment(String first, String second) {
        // Both parts go out as one HTML insert; a null second part adds nothing.
        exec(JavascriptCommand.CeCommand.INSERT_HTML, first + (second != null ? second : ""));
    }

    @Override
    public void setRichText(CharSequence text, @Nullable Map<String, Attachment> resources,
                            @Nullable NoteMetaInfo metaInfo, @Nullable SaveListener cb) {
        // A null text becomes the empty string.
        enml = text != null ? text.toString() : "";
        if (resources != null) {
            for (Map.Entry<String, Attachment> e : resources.entrySet()) {
                // Resources are keyed by the map's keys, not by each attachment's own hash.
                attachments.add(asCe(e.getValue()), e.getKey());
            }
        }
        exec(JavascriptCommand.CeCommand.NOTE, enml);
        // changed is cleared after the NOTE command, so a freshly set note reads as unchanged; the
        // save listener gets the text as it was set here.
        changed = false;
        if (cb != null) {
            cb.onSaveText(enml);
        }
    }

    @Override
    protected void onInkClosed(@Nullable List<OriginalResource> resources, @Nullable InkEventListener.RestartReason reason) {
    }

    @Override
    public Attachment findAttachmentByHash(String hash) {
        List<Attachment> list = attachments.getAttachmentsByGroup(hash);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @Override
    public Attachment findAttachmentByUri(Uri uri) {
        // A linear scan in collection order that returns the first match; a null uri matches
        // nothing.
        for (Attachment a : attachments) {
            if (uri != null && uri.equals(a.getUri())) {
                return a;
            }
        }
        return null;
    }

    @Override
    protected View.OnClickListener createClickListener() {
        return v -> {
        };
    }

    @Override
    public boolean isReadyToSave() {
        // Saving is allowed only in the loaded state, the same check as isContentLoaded.
        return isContentLoaded();
    }

    @Override
    public boolean isEmpty() {
        // Empty means no cached ENML and no attachments; content that only the page holds and that
        // has not been read back is not counted.
        return TextUtils.isEmpty(enml) && attachments.isEmpty();
    }

    @Override
    public List<DraftResource> getDraftResources() {
        List<DraftResource> list = new ArrayList<>();
        // Copies every attachment into a new list, so callers can change the list without touching
        // the collection.
        for (Attachment a : attachments) {
            list.add(a);
        }
        return list;
    }

    @Override
    public void scrollToLastChild() {
        // pageDown(true) scrolls the web view to the bottom of its content.
        webView.pageDown(true);
    }
}
