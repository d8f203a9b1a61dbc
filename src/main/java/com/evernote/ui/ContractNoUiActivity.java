/*
 * A transparent activity with no views of its own that acts on the action of its starting intent.
 * Shortcut and widget actions are logged and sent on again. Note links are resolved in the
 * background and opened. Delayed note actions wait for a sync before launching the intent they
 * wrap, and any other action just finishes. Background work goes through runWithProgress, which
 * binds a ProgressAsyncTask to the ProgressNoUiFragment built in onCreate. The delayed path stores
 * its broadcast receiver in syncReceiver, and finish unregisters it. launchIntentAndFinish is
 * synchronized and checks isFinishing, so once one caller has finished the activity, later calls
 * launch nothing.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.util.Global2;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ThreadHelper;
import com.obnevio.oldEverTask.R;
import logging.Logger2;
import notes.NoteLinks;
import intentguid.IntentGuidResolver;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class ContractNoUiActivity extends EvernoteFragmentActivity implements ProgressAsyncTask.ResultCallback {

    protected static final Logger2 logger = new Logger2(ContractNoUiActivity.class.getSimpleName(), null);

    /**
     * Extra debug logging is switched on only for builds that are not public.
     */
    protected static final boolean debugLogging = !Evernote.isPublicBuild();

    /**
     * Assigned only on the note-link and delayed-note paths, before super.onCreate, because
     * createFragment hands this value to the base class; on every other path it stays null.
     */
    protected EvernoteFragment fragment;

    /**
     * Set by handleDelayedNoteAction while it waits for a sync, and cleared by finish after
     * unregistering.
     */
    BroadcastReceiver syncReceiver = null;

    /**
     * Accepts shard note links and redirect links; onCreate uses this to reject a link before any
     * fragment is created.
     */
    static boolean isNoteLinkUri(Uri uri) {
        return NoteLinks.isShardNoteLink(uri)
                || NoteLinks.isRedirectLink(uri);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Result callback from ProgressAsyncTask. It launches the intent wrapped in the starting
     * intent's DELAYED_INTENT extra and finishes. If that extra is absent, it only logs a warning
     * and the activity is not finished here.
     */
    @Override
    public void onTaskResult(Object result, boolean error) {
        logger.debug("onResult(): result=" + result + " cancelled=" + error, null);
        final Intent intent = getIntent().getParcelableExtra(EXTRA_DELAYED_INTENT);
        if (intent != null) {
            launchIntentAndFinish(intent);
        } else {
            logger.warn("No target intent found", null);
        }
    }

    @Override
    public EvernoteFragment createFragment() {
        return fragment;
    }

    /**
     * Asks the notes helper for a view intent for the link's note guid. If none exists yet, it
     * refreshes the note from the link and asks once more. It returns false when the note is still
     * missing or the app is not active; otherwise it puts the account into the intent and starts
     * it. A failure during the refresh is logged and rethrown.
     */
    boolean openSharedNote(Account account, NoteLinks.NoteLinkInfo link) throws Exception {
        if (debugLogging) {
            logger.debug("openNoteAttachment():: " + link.noteGuid, null);
        }
        Intent intent = account.getNotesHelper().getViewNoteIntent(link.noteGuid, true);
        if (intent == null) {
            try {
                getAccount().getTaskHelper().refreshNote(link, false);
                intent = account.getNotesHelper().getViewNoteIntent(link.noteGuid, true);
            } catch (Exception e) {
                logger.error("Exception while trying to download single note share", e);
                throw e;
            }
        }
        if (intent == null) {
            return false;
        }
        // Even when the note is available, nothing is launched while the visibility check reports
        // the app as inactive.
        if (!Global2.visibility().isActive()) {
            return false;
        }
        Global2.accountManager().putAccountInIntent(intent, account);
        startActivity(intent);
        return true;
    }

    /**
     * Runs on the executor thread started by runWithProgress and does nothing when logged out.
     * Fast path: if the updated guid is found as the first row of the local notes query, the
     * intent is started on the main thread and the method returns without finishing; the caller's
     * Callable then calls finish. Slow path: it starts a manual sync, waits up to delayedMaxWait
     * ms, and then launches and finishes whatever the outcome of the wait.
     */
    static void handleDelayedNoteAction(final ContractNoUiActivity activity, final Intent intent, long delayedMaxWait) {
        if (!activity.getAccount().isLoggedIn()) {
            return;
        }
        final IntentGuidResolver resolver = IntentGuidResolver.fromIntent(intent);
        String resultGuid = null;

        // If getUpdatedGuid returns an empty or null guid, the local lookup is skipped and the
        // code goes straight to waiting for a sync.
        resultGuid = EvernoteService.getUpdatedGuid(activity.getAccount(), resolver.getGuid(), 0);
        if (!TextUtils.isEmpty(resultGuid)) {
            // The linked or personal notes URI is chosen by the resolver. The note counts as
            // present only when the first row's guid equals resultGuid exactly.
            final NoteCursorList ncl = NoteCursorList.createForUriPath(activity.getAccount(),
                    ProviderUris.getNotesUri(false, resolver.isLinked()), resultGuid);
            if (ncl != null && !ncl.isEmpty() && resultGuid.equals(ncl.getGuid(0))) {
                // The cursor is closed on both the found and the not-found branches before moving
                // on.
                ncl.close();
                intent.putExtra("NO_WAIT_GUID_AVAILABILITY", true);
                ThreadHelper.runOnMainThread(() -> activity.startActivity(intent));
                return;
            }
            if (ncl != null) {
                ncl.close();
            }

        }

        /*
         * If the note is not in the local DB, the guid is not available:
         * wait for the sync to finish so that the guid can be checked in the DB.
         */
        logger.debug("DELAYED_NOTE_ACTION: guid is not available => wait for sync", null);

        // Any sync already running is stopped before a fresh manual sync is started below.
        if (SyncService.isSyncInProgress(activity.getAccount())) {
            SyncService.stopSync();
        }

        // A one-shot latch handed to SyncDoneReceiver. The await below returns when the latch
        // reaches zero or when the timeout passes, whichever comes first.
        final CountDownLatch syncLatch = new CountDownLatch(1);
        activity.syncReceiver = new SyncDoneReceiver(activity, syncLatch);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obnevio.action.SYNC_DONE");
        // The metadata-done action is also listened for, but only when a guid was resolved above,
        // so in that case either broadcast reaches the receiver.
        if (!TextUtils.isEmpty(resultGuid)) {
            intentFilter.addAction("com.obnevio.action.METADATA_DONE");
        }
        // The receiver is registered before startSync, so a completion broadcast sent right after
        // the sync starts is not missed.
        activity.registerReceiver(activity.syncReceiver, new IntentFilter(intentFilter));

        try {
            if (debugLogging) {
                logger.debug("ContractNoUiActivity: before manual startSync()", null);
            }
            SyncService.startSync(activity, new SyncService.SyncOptions(false, SyncService.SyncMode.MANUAL),
                    "ContractNoUiActivity:" + intent.getAction());

            if (debugLogging) {
                logger.debug("ContractNoUiActivity: before syncLatch.await()", null);
            }
            // The result of await is ignored. With the 60000 ms default from onCreate, the intent
            // is launched after 60 s even if no broadcast arrives.
            syncLatch.await(delayedMaxWait, TimeUnit.MILLISECONDS);
            if (debugLogging) {
                logger.debug("ContractNoUiActivity: after syncLatch.await()", null);
            }

        } catch (InterruptedException ex) {
            logger.warn("ContractNoUiActivity: interrupted syncLatch.await()", null);
        } finally {
            // The intent is launched whether the wait ended by signal, by timeout, by interrupt or
            // by an exception thrown from startSync.
            activity.launchIntentAndFinish(intent);
        }

        return;
    }


    /**
     * Sets the NO_WAIT_GUID_AVAILABILITY extra to true, starts the intent and finishes. After the
     * first call, isFinishing is true, so a second caller, such as onTaskResult, does nothing.
     */
    private synchronized void launchIntentAndFinish(@NonNull Intent intent) {
        if (!isFinishing()) {
            intent.putExtra(EXTRA_NO_WAIT_GUID_AVAILABILITY, true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Wraps the Callable in a ProgressAsyncTask bound to the current fragment, so call it only
     * after fragment is assigned. An exception from the task is logged and becomes FALSE. A null
     * return, as from the delayed-note Callable, is passed through as null.
     */
    public void runWithProgress(Executor executor, final Callable<Boolean> task, long delayMillis, int messageRes) {
        new ProgressAsyncTask<Void, Void, Boolean>(fragment, delayMillis, messageRes) {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    return (Boolean) task.call();
                } catch (Exception e) {
                    ProgressAsyncTask.LOG.error("error running task", e);
                    return Boolean.FALSE;
                }
            }

            @Override
            protected boolean showCancelButton() {
                return true;
            }
        }.executeOnExecutor(executor, new Void[0]);
    }

    /**
     * Key of the wrapped intent; it is read both in onCreate and in onTaskResult.
     */
    private static final String EXTRA_DELAYED_INTENT = "DELAYED_INTENT";

    /**
     * The same key the fast path in handleDelayedNoteAction writes as a literal.
     */
    private static final String EXTRA_NO_WAIT_GUID_AVAILABILITY = "NO_WAIT_GUID_AVAILABILITY";

    private static final String START_SYNC = "com.obnevio.action.START_SYNC";

    private static final String DELAYED_NOTE_ACTION = "com.obnevio.action.DELAYED_NOTE_ACTION";

    private static final String OPEN_NOTE_LINK_ACTION = "com.obnevio.action.OPEN_NOTE_LINK";

    private static final String ACTION_NEW_SNAPSHOT = "com.evernote.widget.action.NEW_SNAPSHOT";

    private static final String SEARCH_ACTION = "com.obnevio.action.SEARCH";



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final Intent intent = getIntent();
        if (intent == null) {
            SnackbarUtils.showSnackbarMessage(R.string.note_not_found_helpful);
            logger.error("Couldn't view note", null);
            finish();
            return;
        }

        final String action = intent.getAction();
        // The theme is set before any branch below calls super.onCreate.
        setTheme(R.style.TransparentActivity);

        // Each branch calls super.onCreate once. The two branches that need a fragment assign it
        // before that call.
        switch (action) {
            case SEARCH_ACTION:
                // fall through
                case ACTION_NEW_SNAPSHOT:
                    // fall through
                case "com.evernote.widget.action.WIDGET_OCR":
                    // fall through
                case "com.evernote.widget.action.NEW_VOICE_NOTE":
                    // fall through
                case "com.evernote.widget.action.CREATE_QUICK_NOTE":
                    super.onCreate(savedInstanceState);
                    String type;
                    // Maps each shortcut action to its tracking type, for example SEARCH_ACTION to
                    // "search". Only the five outer cases reach this point, so the default branch
                    // is never taken.
                    switch (action) {
                        case SEARCH_ACTION:
                            type = "search";
                            break;
                        case ACTION_NEW_SNAPSHOT:
                            type = "quick_camera";
                            break;
                        case "com.evernote.widget.action.WIDGET_OCR":
                            type = "click_ocr_btn";
                            break;
                        case "com.evernote.widget.action.NEW_VOICE_NOTE":
                            type = "quick_audio";
                            break;
                        case "com.evernote.widget.action.CREATE_QUICK_NOTE":
                            type = "quick_note";
                            break;
                        default:
                            type = null;
                            break;
                    }
                    Tracker2.logEvent("app_shortcut", type, null, null);
                    // Re-dispatch the intent by its action only.
                    intent.setComponent(null);

                    // The intent is tagged as coming from an app shortcut, started again, and this
                    // activity finishes.
                    intent.putExtra("WIDGET_TYPE", "app_shortcut");
                    startActivity(intent);
                    finish();
                    break;
                    case OPEN_NOTE_LINK_ACTION: {
                        Uri linkUri = intent.getData();
                        if (!isNoteLinkUri(linkUri)) {
                            logger.error("OPEN_NOTE_LINK: couldn't parse link: " + linkUri, null);
                            super.onCreate(savedInstanceState);
                            finish();
                            return;
                        }

                        fragment = ProgressNoUiFragment.newInstance(this);
                        super.onCreate(savedInstanceState);

                        // When logged out, onCreate returns here without starting any work or
                        // calling finish.
                        if (!getAccount().isLoggedIn()) {
                            return;
                        }

                        if (isNoteLinkUri(linkUri)) {
                            final NoteLinks.NoteLinkInfo info;
                            // A shard link is parsed with the account. A redirect link is wrapped
                            // as its raw string.
                            if (NoteLinks.isShardNoteLink(linkUri)) {
                                info = NoteLinks.parseNoteLink(getAccount(), linkUri);
                            } else if (NoteLinks.isRedirectLink(linkUri)) {
                                info = new NoteLinks.NoteLinkInfo(linkUri.toString());
                            } else {
                                break;
                            }

                            runWithProgress(
                                    AsyncTask.THREAD_POOL_EXECUTOR, new OpenNoteCallable(this, info, intent), 400, R.string.opening_note);
                        }
                        break;
                    }
                    case DELAYED_NOTE_ACTION: {
                        final Intent delayedIntent = intent.getParcelableExtra(EXTRA_DELAYED_INTENT);
                        if (delayedIntent == null) {
                            logger.error("DELAYED_NOTE_ACTION: No target intent found", null);
                            super.onCreate(savedInstanceState);
                            finish();
                            return;
                        }
                        fragment = ProgressNoUiFragment.newInstance(this);
                        super.onCreate(savedInstanceState);
                        // The maximum sync wait defaults to 60000 ms (60 s) when the extra is
                        // absent.
                        long maxWait = intent.getLongExtra("DELAYED_MAX_SYNC_WAIT", 60000L);
                        runWithProgress(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        // The finish that follows covers the paths where
                                        // handleDelayedNoteAction returns without finishing: the
                                        // fast path and the logged-out return.
                                        handleDelayedNoteAction(ContractNoUiActivity.this, delayedIntent, maxWait);
                                        finish();
                                        return null;
                                    }
                                }, 200, R.string.processing);
                        break;
                    }
                    case START_SYNC:
                        super.onCreate(savedInstanceState);
                        new SyncService.SyncOptions(false, SyncService.SyncMode.MANUAL);
                        finish();
                        break;
            // Unknown actions are logged and the activity finishes.
            default:
                logger.warn("UNKNOWN ACTION => " + action, null);
                super.onCreate(savedInstanceState);
                finish();
                return;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment, when present, gets the first chance to consume a key event.
        if (fragment != null && fragment.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Nulling the field keeps a repeated finish call from unregistering the receiver twice.
        // finish can run more than once, from launchIntentAndFinish and from the delayed Callable.
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }

        super.finish();
    }

    @Override
    public String getGAName() {
        return ContractNoUiActivity.class.getSimpleName();
    }
}
