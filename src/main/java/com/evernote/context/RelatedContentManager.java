package com.evernote.context;

import types.RelatedContentType;
import app.search.NoteQuery;
import app.search.NoteResultSpec;
import app.search.summaryMenuItem;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.AppAccountProviderPlugin;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import app.promo.WebClipSource;

import logging.Logger2;

import errors.EvernoteApiException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Entry point for the Context feature: queries for content related to a note and activates related content sources.
 */
public class RelatedContentManager {

    protected static final Logger2 logger = new Logger2(RelatedContentManager.class.getSimpleName(), null);

    private static RelatedContentManager instance;

    protected boolean findingRelated = false;

    protected Context context;
    protected FindRelatedQueue findRelatedQueue;
    private List<WebClipSource> sourcePreferences = new ArrayList<WebClipSource>();

    /**
     * Interface to return results asynchronously.
     */
    public interface FindRelatedListener {
        public void onRelatedFound(String noteGuid, summaryMenuItem findRelatedResult);

        public void onRelatedEmpty(String noteGuid);

        public void onRelatedFailed(String noteGuid);
    }

    public interface SourceActivationListener {
        public void onSourceActivated(String sourceId, String sourceName, boolean activated);

        void onSourceActivationFailed(String sourceId, String sourceName, boolean activated);
    }

    private RelatedContentManager() {

        IntentFilter mNoteChangedFilter = new IntentFilter();

        // Only saves reported through this action reach the receiver, and only those flagged as
        // deletes flush the cache.
        mNoteChangedFilter.addAction("com.obnevio.action.SAVE_NOTE_DONE");
        context = Evernote.getAppContext();
        findRelatedQueue = new FindRelatedQueue();
        // The receiver is registered on the application context and never unregistered, so it
        // lives as long as the process and the singleton.
        context.registerReceiver(mNoteChangedReceiver, mNoteChangedFilter);
    }

    private BroadcastReceiver mNoteChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("mNoteChangedFilter/onReceive - called", null);
            if (intent != null) {
                int noteType = intent.getIntExtra("note_type", 0);
                // 3 marks a deleted note
                if (noteType == 3) {
                    logger.debug("mNoteChangedFilter/onReceive - NOTE_TYPE_NOTE_DELETE", null);
                    // The whole cache is cleared, not just the deleted note's entry, so every note
                    // is queried again on its next request.
                    RelatedResultCache.getInstance().flushCache();
                }
            }
        }
    };

    /**
     * Returns singleton instance of RelatedContentManager
     *
     * @return RelatedContentManager
     */
    public static RelatedContentManager getInstance() {
        // The check and assignment are not synchronized, so two threads calling this at once can
        // each build an instance and each register a receiver.
        if (instance == null) {
            instance = new RelatedContentManager();
        }
        return instance;
    }

    /**
     * Creates the Context education dialog, placed near the bottom of the screen. If buttonStringRes is not 0, it is used as the
     * button text.
     *
     * @return A Dialog that is ready to be shown.
     */
    public static <T extends Activity & AppAccountProviderPlugin.AccountAwareActivity> Dialog showEducationDialog(final T activity, @StringRes int buttonStringRes) {
        final Dialog dialog = new Dialog(activity);

        // Dimming is cleared so the screen behind stays visible while the dialog sits near the
        // bottom.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Vertical margin is a fraction of the screen height, so 0.15 lifts the dialog about 15%
        // above the bottom edge.
        dialog.getWindow().getAttributes().verticalMargin = 0.15f;
        // Window features must be requested before setContentView, which runs at the end of this
        // method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.context_education_dialog, null);

        TextView desc = (TextView) view.findViewById(R.id.desc);
        // Alternate-brand accounts get their own description text; all others keep the one from
        // the layout.
        if (activity.getAccount().getAccountInfo().isChinaAccount()) {
            desc.setText(R.string.context_education_desc_yxbj);
        }

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A value of 0 is not a valid resource ID, so it means keep the layout's default button
        // text.
        if (buttonStringRes != 0)
            ((TextView)view.findViewById(R.id.button)).setText(buttonStringRes);

        view.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Queries for related content associated with the Evernote note with guid = noteGuid. The returned result is passed back through the
     * listener.
     * <p>
     * <p>The application may only make one query at a time. If this function is called before the current query is complete, then
     * the new query will be queued (only one additional query will be queued), and will be run after the current query completes.
     *
     * @param noteGuid           Guid of the note to use as the query.
     * @param listener           Callback to invoke when related content is found.
     * @param isBusinessNote     Whether the query runs on the business session.
     */
    public void findRelatedContent(final Account account, final String noteGuid, final int noteUsn, final boolean isBusinessNote, FindRelatedListener listener) {

        logger.debug("findRelatedContent - called with note GUID, " + noteGuid + ". isBusinessNote = " + isBusinessNote, null);

        // findingRelated is read and written on different threads, so it is only checked and
        // changed while holding this manager's lock.
        synchronized (this) {
        if (findingRelated) {
            logger.warn("findRelatedContent - in the process of finding related content; queueing query for note with guid: " + noteGuid, null);
            // The queue keeps only the newest waiting query, so any query already waiting is
            // dropped without a callback to its listener.
            findRelatedQueue.addQuery(new FindRelatedQueue.RelatedQuery(noteGuid, noteUsn, isBusinessNote, new WeakReference<FindRelatedListener>(listener)));
            return;
        }

        findingRelated = true;
        }

        // The listener is held weakly so a pending query does not keep a closed screen alive; if
        // it has been collected, no callback runs.
        final WeakReference<FindRelatedListener> interfaceWeakReference = new WeakReference<FindRelatedListener>(listener);

        Thread findRelatedThread = new Thread() {

            @Override
            public void run() {
                SyncConnection syncConnection = null;
                summaryMenuItem findRelatedResult = null;
                boolean failed = false;

                try {

                    if(account == null) {
                        logger.warn("findRelatedContent - accountInfo is null; returning now", null);
                        // Returning here still runs the finally block, so the busy flag is cleared
                        // and any queued query starts, but the listener gets no callback.
                        return;
                    }

                    // A note with a USN of 0 or less that exists only on the device has not
                    // reached the server, so it is skipped and reported as failed because the
                    // result stays null. (A stored row has a usn of 0 or more; -1 means no row.)
                    if (noteGuid != null && !(noteUsn <= 0 && account.getNoteHelper().getCurrentUsn2(noteGuid, isBusinessNote) >= 0)) {

                        NoteQuery findRelatedQuery = new NoteQuery();
                        findRelatedQuery.setNoteGuid(noteGuid);

                        NoteResultSpec findRelatedRequest = createRelatedContentRequest();

                        EvernoteSession evernoteSession = EvernoteService.getSession2(Evernote.getAppContext(), account.getAccountInfo());
                        // For personal notes the main session is used directly; it is replaced by
                        // the business session only when isBusinessNote is set.
                        BaseSession businessSession = evernoteSession;

                        String noteStoreAuthToken = null;
                        if (!isBusinessNote) {
                            logger.debug("findRelatedContent - calling findRelated() on personal Evernote session", null);
                            noteStoreAuthToken = account.getAccountInfo().getAuthToken();
                        } else {
                            logger.debug("findRelatedContent - calling findRelated() on business session", null);
                            businessSession = evernoteSession.getBusinessSession(context);
                            noteStoreAuthToken = businessSession.getAuthenticationToken();
                        }

                        syncConnection = businessSession.getSyncConnection();

                        findRelatedResult = businessSession.findRelated(syncConnection, noteStoreAuthToken, findRelatedQuery, findRelatedRequest);
                        if (findRelatedResult != null) {
                            // Only non-null results are cached, keyed by GUID and USN, so a later
                            // edit that raises the USN misses the cache.
                            RelatedResultCache.getInstance().cacheRelatedResult(noteGuid, noteUsn, findRelatedResult);
                        }
                        // This closes the session's connection here, and the finally block closes
                        // the same connection object again.
                        businessSession.getSyncConnection().close();
                    }


                    FindRelatedListener interf = interfaceWeakReference.get();
                    if (interf != null) {

                        if (findRelatedResult == null) {
                            interf.onRelatedFailed(noteGuid);
                        } else {

                            // A missing list counts as 0; for example 2 notes and a null
                            // related-content list give 2, which goes to onRelatedFound.
                            int resultsCnt = (findRelatedResult.getNotes() == null ? 0 : findRelatedResult.getNotes().size()) +
                                    (findRelatedResult.getRelatedContent() == null ? 0 : findRelatedResult.getRelatedContent().size());

                            // The tracked label carries the exact count, for example
                            // "num_context_result_3".
                            Tracker2.trackEvent("context", "context_request_executed", "num_context_result_" + resultsCnt, null);
                            if(resultsCnt == 0){
                                interf.onRelatedEmpty(noteGuid);
                            } else {
                                interf.onRelatedFound(noteGuid, findRelatedResult);
                            }

                        }

                    } else {
                        logger.warn("findRelatedContent - interfaceWeakReference does not hold an interface anymore! noteGuid = " + noteGuid, null);
                    }


                } catch (EvernoteApiException e) {
                    logger.error("findRelatedContent - EDAMUserException thrown: ", e);
                    logger.error(e.getMessage() + " - " + e.getParameter() + " - " + e.getErrorCode(), null);

                    failed = true;

                } catch (Exception e) {

                    logger.error("findRelatedContent - exception thrown: ", e);
                    logger.error(e.getMessage() + " - " + e.getLocalizedMessage() + " - " + e.getCause(), null);

                    failed = true;

                } finally {
                    if (syncConnection != null) {
                        syncConnection.close();
                    }

                    // The flag is cleared before the queued query starts, so the nested call below
                    // passes the busy check and starts its own thread.
                    synchronized (RelatedContentManager.this) {
                    findingRelated = false;
                    if (!findRelatedQueue.isQueueEmpty()) {
                        logger.debug("findRelatedContent - mFindRelatedQueue is not empty; attempting to process queued query", null);

                        FindRelatedQueue.RelatedQuery queuedQuery = findRelatedQueue.takeQuery();
                        // The queued query runs only if the listener stored with it is still
                        // alive, and it is given that listener.
                        FindRelatedListener interf = queuedQuery.listener.get();

                        if (interf != null) {
                            logger.debug("findRelatedContent - WeakReference to interface holds something; calling findRelatedContent for note with guid = " + queuedQuery.noteGuid, null);
                            findRelatedContent(account, queuedQuery.noteGuid, queuedQuery.noteUsn, queuedQuery.isBusinessNote, interf);

                        } else {
                            logger.debug("findRelatedContent - WeakReference to interface holds nothing; not processing queued query for note with guid = " + queuedQuery.noteGuid, null);
                        }
                    }
                    }
                }

                // Failures are reported only after the queued query has been handled
                if (failed) {
                    FindRelatedListener interf = interfaceWeakReference.get();
                    if (interf != null) {
                        interf.onRelatedFailed(noteGuid);
                    }
                }
            }
        };

        findRelatedThread.start();

    }

    List<WebClipSource> fetchSourcePreferences(final Account account) {
        try {
            // Replacing the cached list here is what updateCachedSourceActivated later searches,
            // so activations before the first fetch change nothing locally.
            sourcePreferences = EvernoteService.getSessionForAccount(account).getRelatedContentSourcePreferences();

            return sourcePreferences;
        } catch (Exception ex) {
            logger.error("getRelatedContentSourcePreferences() - exception thrown: ", ex);
        }

        // Null means the fetch failed; the list cached from an earlier fetch is left unchanged.
        return null;
    }

    /**
     * Creates the result spec for find-related queries: up to four notes and four related content items of the news article, person
     * and organization types.
     */
    protected NoteResultSpec createRelatedContentRequest() {
        NoteResultSpec request = new NoteResultSpec();

        request.setMaxNotes(4);
        request.setMaxRelatedContent(4);
        request.setWritableNotebooksOnly(false);
        request.setWritableNotebooksOnly(false);
        request.setIncludeDebugInfo(false);

        HashSet<RelatedContentType> types = new HashSet<RelatedContentType>();
        types.add(RelatedContentType.NEWS_ARTICLE);
        types.add(RelatedContentType.PROFILE_PERSON);
        types.add(RelatedContentType.PROFILE_ORGANIZATION);

        request.setRelatedContentTypes(types);

        return request;
    }

    /**
     * Determines whether context is available for the account and enabled in the settings.
     *
     * @param account Account to check.
     * @return True if Context is enabled.
     */
    public boolean isContextEnabled(Account account) {
        if (!isContextFeatureAvailable(account)) {
            logger.info("isContextEnabled - user has free account; Context is not enabled; returning false", null);
            return false;
        }

        // then check if Context has been disabled by the user in Settings
        if (!AppPreferences.getAppPreferences(context).getBoolean("CONTEXT_ENABLED", true)) {
            logger.info("isContextEnabled - global Context setting is toggled off in Settings; returning false", null);
            return false;
        }

        return true;
    }

    /**
     * Determines whether context is available.
     *
     * @param account Account to check.
     * @return True if the Context feature is available for the account.
     */
    public boolean isContextFeatureAvailable(Account account) {
        return Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.CONTEXT, account);
    }

    /**
     * Sets the passed-in related content source ID to the passed-in activated state.
     * <p>
     * The receiving listener.onXXX() function gets called after the set function has finished.
     * <p>
     * Note that, after this function is called and assuming it is successful, the client-side cached SourcePreference will be updated.
     *
     * @param sourceId  ID of the source to activate.
     * @param activated Whether or not the put this source state in the activated state.
     * @param listener  Interface to invoke with the result of activating this source. Implement both the onSourceActivated() and
     *                  onSourceActivationFailed() functions to receive a result.
     */
    public void setRelatedContentSourceActivated(final Account account, final String sourceId,
                                                  final String sourceName, final boolean activated, final SourceActivationListener listener) {

        logger.debug("setRelatedContentSourceActivated() - begin. Attempting to set sourceId, " + sourceId + ", to activated state: " + activated, null);

        final WeakReference<SourceActivationListener> listenerWeakReference = new WeakReference<SourceActivationListener>(listener);

        Thread activateSourceWebCallThread = new Thread() {
            @Override
            public void run() {
                try {
                    EvernoteService.getSessionForAccount(account).setRelatedContentSourceActivated(sourceId, activated);
                    logger.debug("setRelatedContentSourceActivated() - set sourceId, " + sourceId + ", to activated state: " + activated, null);

                    // if the web call succeeded, then the activated state is set on the server now
                    // we must update the client's cached SourcePreference with this change as well
                    updateCachedSourceActivated(sourceId, activated);

                    SourceActivationListener interf = listenerWeakReference.get();
                    if (interf != null)
                        interf.onSourceActivated(sourceId, sourceName, activated);
                } catch (Exception ex) {
                    logger.error("setRelatedContentSourceActivated() - exception thrown: ", ex);

                    SourceActivationListener interf = listenerWeakReference.get();
                    if (interf != null)
                        interf.onSourceActivationFailed(sourceId, sourceName, activated);
                }
            }
        };
        activateSourceWebCallThread.start();
    }

    /**
     * This function updates the client's cached source preference specified by sourceId with activated state activated.
     *
     * @param sourceId  ID of the source to update.
     * @param activated New activated state.
     */
    protected void updateCachedSourceActivated(String sourceId, boolean activated) {
        // find the specific preference to be updated based on the passed-in sourceId
        for (WebClipSource rel : sourcePreferences) {
            // Only the first matching source is updated; sourceId must not be null or this throws.
            if (sourceId.equals(rel.getSourceId())) {
                rel.setActivated(activated);
                break;
            }
        }
    }


}
