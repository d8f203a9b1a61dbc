/*
 * Receives intents that ask for a note to be created, updated or deleted in the background, and
 * turns each one into a job that runs immediately and does the actual work. The service only wraps
 * the intent as a transient extra. OperationJob takes it back out, or rebuilds it from the
 * persisted extras. The job then checks the account and dispatches on the intent action to the
 * create, update or delete path. Failures are reported as numeric codes through the content's
 * share handler. QuickSendCallback sends a local broadcast whenever a saved draft finishes.
 */
package com.evernote.publicinterface;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.Note;

import com.evernote.Evernote;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountManager;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.util.Global2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import app.content.ContentClass;
import app.content.ShareHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import notes.DraftNoteBinder;
import notes.DraftNoteData;

/**
 * IntentService calls onHandleIntent on its own worker thread, one intent at a time; nothing is
 * processed here beyond scheduling the job.
 */
public class ENOperationService extends IntentService {
    /**
     * Shared with the nested OperationJob, which logs through this same static instance.
     */
    protected static final logging.Logger2 logger = new logging.Logger2("ENOperationService", null);

    public ENOperationService() {
        super("ENOperationService");
    }

    /**
     * Null intents are dropped without scheduling anything.
     */
    @Override
    protected void onHandleIntent(@androidx.annotation.Nullable Intent intent) {
        if (intent != null) {
            Bundle extras = new Bundle();
            // Transient extras are kept in memory with the request rather than persisted. That is
            // why onRunJob can also rebuild the intent from the persisted extras bundle.
            extras.putParcelable("EXTRA_INTENT", intent);

            // setExact(1L) asks the job library to run the job one millisecond from now, so it
            // runs as soon as the scheduler allows.
            new JobRequest.Builder("ENOperationJob")
                    .setTransientExtras(extras)
                    .setExact(1L)
                    .build()
                    .schedule();
        }
    }

    /**
     * Save listener for drafts built by OperationJob; of its hooks, only onSaveFinished does
     * anything. isNewNote picks the create or the edit error message.
     */
    private static class QuickSendCallback extends DraftNoteBinder {
        private boolean isNewNote;

        QuickSendCallback(DraftNoteData draftNoteData, boolean isNewNote) {
            super(draftNoteData);
            this.isNewNote = isNewNote;
        }

        /**
         * Deliberately empty; the background save needs no progress feedback.
         */
        public void onSaveStarted() {
        }

        @Override
        public void setDirty(boolean state) {
        }

        /**
         * On a non-empty error a short toast is shown, then the saved broadcast is sent on both
         * success and failure. For example, an empty error gives status 1, while any non-empty
         * text gives status 0.
         */
        @Override
        public void onSaveFinished(String error, String noteGuid, boolean flag) {
            DraftNoteBinder.log.debug("Quick_send::onSaveFinish()::" + error, null);
            if (!TextUtils.isEmpty(error)) {
                if (this.isNewNote) {
                    ToastUtils.showResourceAtGravity(R.string.create_error, Toast.LENGTH_SHORT, 0);
                } else {
                    ToastUtils.showResourceAtGravity(R.string.edit_error, Toast.LENGTH_SHORT, 0);
                }
            }
            Intent intent = new Intent("com.evernote.widget.action.WIDGET_NOTE_SAVED");
            intent.putExtra("SAVED_ACTION_TAKEN", this.draft.title);
            intent.putExtra("NOTE_GUID", noteGuid);
            // draft.guid holds the target notebook GUID here, because createNewNote rewrites
            // parseIntent.guid to a notebook before building this callback.
            intent.putExtra("NOTEBOOK_GUID", this.draft.guid);
            DraftNoteData draftNoteData = this.draft;
            // Linked drafts send the same GUID a second time under the linked-notebook key, so
            // receivers can tell linked targets apart.
            if (draftNoteData.linked) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", draftNoteData.guid);
            }
            intent.putExtra("status", TextUtils.isEmpty(error) ? 1 : 0);
            // LocalBroadcastManager delivers only to receivers registered inside this app's
            // process.
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }

        public void onMetaInfoLoaded(NoteMetaInfo noteMetaInfo) {
        }

        /**
         * Returns the same rank, 3, whatever the note.
         */
        @Override
        public int getRank(Note note) {
            return 3;
        }
    }

    /**
     * One instance handles one scheduled request. noteHelper is created with the application
     * context, and its account field is assigned in onRunJob before the create or update paths use
     * the helper.
     */
    public static final class OperationJob extends Job {
        private final NoteIntentParser noteHelper = new NoteIntentParser(Evernote.getAppContext());

        /**
         * Does not broadcast by itself: it hands nonzero codes to the content's ShareHandler
         * together with the NOTEAPPDATA_VALUE extra. Code 0 or a missing handler is a silent
         * no-op. Callers pass requestType 1 for create, 2 for update and 3 for delete.
         */
        private void broadcastError(@NonNull Intent intent, int error, int requestType) {
            ContentClass fromIntent = ContentClass.fromIntent(intent);
            String stringExtra = intent.getStringExtra("NOTEAPPDATA_VALUE");
            ShareHandler shareHandler = fromIntent.getShareHandler();
            if (error != 0 && shareHandler != null) {
                ENOperationService.logger.debug("failed, broadcasting error : " + error + " requestType : " + requestType, null);
                shareHandler.logAction(null, fromIntent, stringExtra, requestType, error);
            }
        }

        private void createNewNote(@NonNull Intent intent) {
            // Starts at 9, which is the code reported both when the default notebook never arrives
            // and on IOException; the catch blocks overwrite it for the other failures.
            int errorType = 9;
            ENOperationService.logger.debug("ENOperationService::createNewNote()", null);
            try {
                int noAccountCode = this.noteHelper.getNoAccountCode();
                if (noAccountCode != 0) {
                    broadcastError(intent, noAccountCode, 1);
                    return;
                }
                AccountManager accountManager = Global2.accountManager();
                // An account named in the intent takes precedence, and the manager's current
                // account is the fallback.
                Account accountFromIntent = accountManager.getAccountFromIntent(intent);
                if (accountFromIntent == null) {
                    accountFromIntent = accountManager.getAccount();
                }
                AccountInfo2 accountInfo = accountFromIntent.getAccountInfo();
                ENOperationService.logger.debug("ENOperationService::createNewNote(): " + accountFromIntent.toString(), null);
                // Throwing here lands in the IllegalStateException catch below, which reports code
                // 1.
                if (!accountFromIntent.isLoggedIn()) {
                    ENOperationService.logger.debug("ENOperationService::createNewNote(): not logged in and authenticated ", null);
                    throw new IllegalStateException("user not logged in");
                }
                // Only non-linked targets depend on the personal default notebook, so only they
                // wait for it to be synced.
                if (!this.noteHelper.isLinkedNotebookIntent(intent)) {
                    if (TextUtils.isEmpty(accountInfo.getDefaultNotebookGuid())) {
                        ENOperationService.logger.debug("ENOperationService::createNewNote(): default notebook guid not found, waiting until it's synced down.", null);
                        // The receiver counts down only when an update arrives while the account
                        // is logged in and the default GUID is now set. Other notebook updates
                        // leave the latch untouched.
                        final CountDownLatch latch = new CountDownLatch(1);
                        final Account accountCopy = accountFromIntent;
                        BroadcastReceiver receiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if (accountCopy.isLoggedIn() && !TextUtils.isEmpty(accountInfo.getDefaultNotebookGuid())) {
                                    ENOperationService.logger.debug("ENOperationService::createNewNote(): latch count down.", null);
                                    latch.countDown();
                                }
                            }
                        };
                        // Registered before awaiting so an update that arrives during the wait is
                        // not missed. The finally block unregisters it on every exit path,
                        // including interruption.
                        getContext().registerReceiver(receiver, new IntentFilter(new IntentFilter("com.obnevio.action.NOTEBOOK_UPDATED")));
                        boolean defaultNotebookMissing = false;
                        try {
                            try {
                                ENOperationService.logger.debug("ENOperationService::createNewNote(): wait for latch.", null);
                                // Blocks this job's thread for up to ten minutes. The boolean
                                // result of await is not used; instead the GUID is checked again
                                // below, so a timeout and a late sync are treated alike.
                                latch.await(10, TimeUnit.MINUTES);
                                ENOperationService.logger.debug("ENOperationService::createNewNote(): latch wait done.", null);
                                if (TextUtils.isEmpty(accountInfo.getDefaultNotebookGuid())) {
                                    ENOperationService.logger.error("ENOperationService::createNewNote(): default notebook not found ..", null);
                                    defaultNotebookMissing = true;
                                } else {
                                    ENOperationService.logger.debug("ENOperationService::createNewNote(): default notebook guid synced!", null);
                                }
                            } catch (InterruptedException e) {
                                ENOperationService.logger.error("ENOperationService::createNewNote(): error:", e);
                                defaultNotebookMissing = true;
                                // Restores the interrupt flag that await cleared, so code further
                                // up can still see the interruption.
                                Thread.currentThread().interrupt();
                            }
                        } finally {
                            getContext().unregisterReceiver(receiver);
                        }
                        if (defaultNotebookMissing) {
                            broadcastError(intent, errorType, 1);
                            return;
                        }
                    }
                }
                DraftNoteData parseIntent = this.noteHelper.parseIntent(intent);
                // A reminder with only an end time gets the current time as its start.
                if (parseIntent.reminderEnd != null && parseIntent.reminderStart == null) {
                    parseIntent.reminderStart = new Date();
                }
                String guid = EvernoteService.getUpdatedGuid(accountFromIntent, parseIntent.guid, 0);
                parseIntent.guid = guid;
                // An empty share name for the notebook makes the code fall back to a default
                // notebook. Personal accounts use their default, linked as the account reports.
                // Business accounts use the business default marked linked if its GUID is
                // non-empty. For example, a business account with an empty business default ends
                // up in the personal default with linked false.
                if (TextUtils.isEmpty(accountFromIntent.notebooks().getNotebookShareName(guid, parseIntent.linked))) {
                    ENOperationService.logger.debug("createNewNote - notebookName is empty; setting notebookGuid to default notebook GUID", null);
                    if (!accountInfo.hasBusiness()) {
                        parseIntent.guid = accountInfo.getDefaultNotebookGuid();
                        parseIntent.linked = accountFromIntent.isDefaultNotebookLinked();
                    } else if (!TextUtils.isEmpty(parseIntent.guid = accountInfo.getBusinessDefaultNotebookGuid())) {
                        parseIntent.linked = true;
                    } else {
                        ENOperationService.logger.debug("createNewNote -- default business notebook non-existant, saving in personal default notebook", null);
                        parseIntent.guid = accountInfo.getDefaultNotebookGuid();
                        parseIntent.linked = false;
                    }
                }
                // No existing draft exists for a new note, hence null. Code 5 also raises the
                // note-size notification before being reported like any other nonzero code.
                int checkUploadLimits = this.noteHelper.checkUploadLimits(parseIntent, null);
                if (checkUploadLimits != 0) {
                    ENOperationService.logger.debug("ENOperationService::createNewNote(): ERROR:" + checkUploadLimits, null);
                    if (checkUploadLimits == 5) {
                        NotificationUtil.INSTANCE.notifyNoteSizeExceeded(getContext(), accountInfo.getAccount());
                    }
                    broadcastError(intent, checkUploadLimits, 1);
                    return;
                }
                // Defaults to true when the extra is absent. In that case a third-party event is
                // tracked and false is passed as DraftNewNote's fifth argument; an explicit false
                // extra passes true.
                boolean booleanExtra = intent.getBooleanExtra("FROM_THIRD_PARTY_APP", true);
                if (booleanExtra) {
                    Tracker2.trackEvent("new_note", "new_note", "3rd_party", null);
                }
                String stringExtra = intent.getStringExtra("CO_SPACE_GUID");
                intent.getStringExtra("CO_SPACE_NOTEBOOK_GUID");
                // Every created note gets a freshly generated UUID; the intent does not supply the
                // note identifier.
                String generateUuid = Evernote.generateUuid();
                StringUtils.isEmpty(stringExtra);
                new DraftNewNote(getContext().getApplicationContext(), generateUuid, parseIntent.guid, parseIntent.linked, booleanExtra ? false : true, new QuickSendCallback(parseIntent, true), accountInfo.getAccount(), stringExtra).save(getContext().getApplicationContext(), false);
                // Code 0, so broadcastError reports nothing; success is signalled through
                // QuickSendCallback's local broadcast instead.
                broadcastError(intent, 0, 1);
            } catch (IllegalStateException e) {
                ENOperationService.logger.error("User not logged in.", e);
                errorType = 1;
                broadcastError(intent, errorType, 1);
            } catch (IOException e) {
                ENOperationService.logger.error("IOException", e);
                broadcastError(intent, errorType, 1);
            } catch (IllegalArgumentException e) {
                ENOperationService.logger.error("Illegal arguments passed to ENOperationService", e);
                errorType = 2;
                broadcastError(intent, errorType, 1);
            } catch (Exception e) {
                ENOperationService.logger.error("Unknown Exception in ENOperationService -- propagating to third parties if needed.", e);
                errorType = 4;
                broadcastError(intent, errorType, 1);
            }
        }

        /**
         * The result is FAILURE only when no intent can be recovered, or when the account checks
         * reject it. Once dispatched, the job returns SUCCESS even if a create or update failed,
         * since those failures are reported through broadcastError instead.
         */
        @NonNull
        @Override
        protected Job.Result onRunJob(Job.Params params) {
            ENOperationService.logger.debug("ENOperationJob::onRunJob()", null);
            // The transient copy from onHandleIntent is preferred; the persisted extras are
            // consulted only when it is absent.
            Intent intent = (Intent) params.getTransientExtras().getParcelable("EXTRA_INTENT");
            if (intent == null) {
                PersistableBundleCompat bundle = params.getExtras();
                // An empty persisted bundle leaves intent null, which falls through to the FAILURE
                // return below.
                if (!bundle.isEmpty()) {
                    ENOperationService.logger.debug(new StringBuilder("ENOperationJob::onRunJob(): converting bundle of size ").append(bundle.size()).append(" to intent...").toString(), null);
                    Intent converted = new Intent();
                    for (String key : bundle.keySet()) {
                        Objects.requireNonNull(key);
                        // The special key EXTRA_ACTION becomes the intent action instead of an
                        // extra, and the stream key is stored as a Uri parsed from its string
                        // form.
                        if (!key.equals("EXTRA_ACTION")) {
                            if (key.equals("android.intent.extra.STREAM")) {
                                converted.putExtra(key, Uri.parse(bundle.getString(key, null)));
                            } else {
                                Object value = bundle.get(key);
                                if (value instanceof Boolean) {
                                    converted.putExtra(key, ((Boolean) value).booleanValue());
                                } else if (value instanceof Double) {
                                    converted.putExtra(key, ((Double) value).doubleValue());
                                } else if (value instanceof double[]) {
                                    converted.putExtra(key, (double[]) value);
                                } else if (value instanceof Integer) {
                                    converted.putExtra(key, ((Integer) value).intValue());
                                } else if (value instanceof int[]) {
                                    converted.putExtra(key, (int[]) value);
                                } else if (value instanceof Long) {
                                    converted.putExtra(key, ((Long) value).longValue());
                                } else if (value instanceof long[]) {
                                    converted.putExtra(key, (long[]) value);
                                } else if (value instanceof String) {
                                    converted.putExtra(key, (String) value);
                                } else if (value instanceof String[]) {
                                    // TAG_NAME_LIST is converted to an ArrayList so it is read
                                    // back as a string-array-list extra, while other String[]
                                    // values stay plain arrays.
                                    if ("TAG_NAME_LIST".equals(key)) {
                                        converted.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList((String[]) value)));
                                    } else {
                                        converted.putExtra(key, (String[]) value);
                                    }
                                } else if (value == null) {
                                    ENOperationService.logger.warn("null value for key:" + key, null);
                                } else {
                                    ENOperationService.logger.error("unhandled key:" + key + " " + value, null);
                                    if (Global2.features().isDebug()) {
                                        throw new RuntimeException("unhandled key: " + key);
                                    }
                                }
                            }
                        } else {
                            converted.setAction(bundle.getString(key, null));
                        }
                    }
                    intent = converted;
                }
            }
            if (intent == null) {
                ENOperationService.logger.warn("Intent is null", null);
                return Job.Result.FAILURE;
            }
            boolean equals = "com.obnevio.action.CREATE_NEW_NOTE.bg".equals(intent.getAction());
            boolean accepted = true;
            // Actions without the .V2 suffix are accepted only when the default account is active
            // with valid credentials. That account is then written into the intent, so the lookups
            // below resolve it; V2 actions skip this gate.
            if (equals || "com.obnevio.action.UPDATE_NOTE.bg".equals(intent.getAction()) || "com.obnevio.action.DELETE_NOTE.bg".equals(intent.getAction())) {
                Account defaultAccount = Global2.accountManager().getAccount();
                if (!defaultAccount.isActive() || !defaultAccount.hasValidCredentials()) {
                    accepted = false;
                } else {
                    Global2.accountManager().putAccountInIntent(intent, defaultAccount);
                }
            }
            if (!accepted) {
                ENOperationService.logger.warn(new StringBuilder("Invalid legacy intent received from third parties. Dropping intent ").append(intent.getAction()).toString(), null);
                return Job.Result.FAILURE;
            }
            AccountManager accountManager = Global2.accountManager();
            Account accountFromIntent = accountManager.getAccountFromIntent(intent);
            if (accountFromIntent == null) {
                accountFromIntent = accountManager.getAccount();
            }
            // Set before any other call on the helper in this job, so every later helper check
            // sees the account chosen for this intent.
            this.noteHelper.account = accountFromIntent;
            int noAccountCode = this.noteHelper.getNoAccountCode();
            boolean hasAccount = true;
            // A nonzero code is reported only for V2 actions, each mapped to its request type;
            // legacy actions fail without any report.
            if (noAccountCode != 0) {
                String action = intent.getAction();
                if ("com.obnevio.action.CREATE_NEW_NOTE.bg.V2".equals(action)) {
                    broadcastError(intent, noAccountCode, 1);
                } else if ("com.obnevio.action.UPDATE_NOTE.bg.V2".equals(action)) {
                    broadcastError(intent, noAccountCode, 2);
                } else if ("com.obnevio.action.DELETE_NOTE.bg.V2".equals(action)) {
                    broadcastError(intent, noAccountCode, 3);
                }
                hasAccount = false;
            }
            if (!hasAccount) {
                return Job.Result.FAILURE;
            }
            String requestAction = intent.getAction();
            // Each operation accepts both the V2 and legacy action names. Any other action matches
            // no branch and still returns SUCCESS.
            if ("com.obnevio.action.CREATE_NEW_NOTE.bg.V2".equals(requestAction) || "com.obnevio.action.CREATE_NEW_NOTE.bg".equals(requestAction)) {
                createNewNote(intent);
            } else if ("com.obnevio.action.UPDATE_NOTE.bg.V2".equals(requestAction) || "com.obnevio.action.UPDATE_NOTE.bg".equals(requestAction)) {
                ENOperationService.logger.debug("ENOperationService::updateNote()", null);
                // Stays 0 on a successful save, so the finally block's report is a no-op in that
                // case. The finally block runs on every outcome, so exactly one call reports type
                // 2.
                int errorCode = 0;
                try {
                    try {
                        int noAccountCode2 = this.noteHelper.getNoAccountCode();
                        if (noAccountCode2 != 0) {
                            errorCode = noAccountCode2;
                        } else {
                            DraftNoteData draftData = this.noteHelper.parseIntent(intent);
                            AccountManager accountManager2 = Global2.accountManager();
                            Account accountFromIntent2 = accountManager2.getAccountFromIntent(intent);
                            if (accountFromIntent2 == null) {
                                accountFromIntent2 = accountManager2.getAccount();
                            }
                            // The update path builds a NoteDraft first because checkUploadLimits
                            // needs the existing draft to judge the edit, unlike the create path's
                            // null.
                            NoteDraft noteDraft = new NoteDraft(getContext().getApplicationContext(), draftData.notebookGuid, draftData.guid, draftData.linked, new QuickSendCallback(draftData, false), accountFromIntent2);
                            int checkUploadLimits2 = this.noteHelper.checkUploadLimits(draftData, noteDraft);
                            if (checkUploadLimits2 != 0) {
                                if (checkUploadLimits2 == 5) {
                                    NotificationUtil.INSTANCE.notifyNoteSizeExceeded(getContext(), accountFromIntent2);
                                }
                                errorCode = checkUploadLimits2;
                            } else {
                                noteDraft.save(getContext().getApplicationContext(), false);
                            }
                        }
                    } catch (IllegalStateException e) {
                        ENOperationService.logger.error("User not logged in.", e);
                        errorCode = 1;
                    } catch (errors.NotFoundException e) {
                        ENOperationService.logger.error("Illegal arguments passed to ENOperationService -- guid not found", e);
                        errorCode = 7;
                    } catch (IllegalArgumentException e) {
                        ENOperationService.logger.error("Illegal arguments passed to ENOperationService", e);
                        errorCode = 2;
                    } catch (Exception e) {
                        ENOperationService.logger.error("Unknown Exception in ENOperationService -- propagating to third parties if needed.", e);
                        errorCode = 4;
                    }
                } finally {
                    broadcastError(intent, errorCode, 2);
                }
            } else if ("com.obnevio.action.DELETE_NOTE.bg.V2".equals(requestAction) || "com.obnevio.action.DELETE_NOTE.bg".equals(requestAction)) {
                String noteGuid = intent.getStringExtra("note_guid");
                String linkedNotebookGuid = intent.getStringExtra("linked_notebook_guid");
                ENOperationService.logger.debug("ENOperationService::deleteNote()::noteGuid=" + noteGuid + "::lnbGuid=" + linkedNotebookGuid, null);
                Uri uri = ProviderUris.NoteUris.notesUri;
                // A non-empty linked notebook GUID switches removal to the linked-notes URI;
                // otherwise the personal notes URI is used.
                if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                    uri = ProviderUris.LinkedNoteUris.daldaRoUri;
                }
                AccountManager accountManager3 = Global2.accountManager();
                Account accountFromIntent3 = accountManager3.getAccountFromIntent(intent);
                if (accountFromIntent3 == null) {
                    accountFromIntent3 = accountManager3.getAccount();
                }
                // Delete has no try block: whatever removeNote throws leaves onRunJob, and no
                // error code is reported.
                accountFromIntent3.notes().removeNote(noteGuid, uri);
            }
            return Job.Result.SUCCESS;
        }

        public OperationJob() {
        }
    }
}
