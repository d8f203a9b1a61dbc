/*
 * Shows a one-line sync status with either a static icon or a spinning progress icon, and
 * refreshes that line from several event sources while the view is attached to a window. Clicking
 * the bar or its icon frame first checks that the account is logged in, then starts a manual
 * account sync and a task sync. On attach, one subscription follows account changes and moves the
 * preference listener to the current account. A second subscription merges the refresh triggers:
 * manual requests, debounced search-indexing changes, a 15-second timer, sync progress events and
 * account-sync-completed events. It maps each trigger on the main thread into a status text and a
 * syncing flag. Both subscriptions live in one CompositeDisposable that is rebuilt on every attach
 * and disposed on detach, where the listener is also removed.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.Account;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.widget.RotatingImageView;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * Simple status bar with indication of sync state
 */
public class EvernoteSimpleStatusBar extends LinearLayout {

    protected static final logging.Logger2 log = new logging.Logger2("EvernoteSimpleStatusBar", null);

    /**
     * The account currently shown, set by the account subscription in onAttachedToWindow; it is
     * null until the first emission and is read by the click, refresh and filter steps.
     */
    private Account account;

    private ImageView syncIcon;

    private RotatingImageView syncProgressIcon;

    private TextView syncText;

    /**
     * Created anew in each onAttachedToWindow and disposed in onDetachedFromWindow, so it only
     * ever holds the subscriptions of the current attachment.
     */
    private CompositeDisposable syncSubscription;
    
    /**
     * Both behavior subjects start with DEFAULT, so the merged trigger stream yields one refresh
     * as soon as it is subscribed. toSerialized lets onNext come from the preference listener, the
     * click handler and the account subscription without breaking the single-emitter rule of the
     * stream.
     */
    private final Subject<RefreshMode> manualSyncSubject = BehaviorSubject.createDefault(RefreshMode.DEFAULT).toSerialized();
    /**
     * Fed by the preference listener and by account changes; the trigger stream debounces it by
     * 200 ms, so a burst of indexing-flag writes produces a single refresh.
     */
    private final Subject<RefreshMode> searchIndexingSubject = BehaviorSubject.createDefault(RefreshMode.DEFAULT).toSerialized();

    /**
     * DEFAULT lets the mapping step overrule the stored sync status when it disagrees with
     * SyncService; IGNORE_INCONSISTENCIES, produced for sync-done and sync-error events, keeps the
     * stored status and message as they are.
     */
    private enum RefreshMode {
        DEFAULT, IGNORE_INCONSISTENCIES
    }

    /**
     * Registered on the current account's info object; only a change to the search-indexing key
     * causes a refresh, and it goes through the debounced search subject.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // Guard so that key.equals below never runs on a null key.
            if (key == null) {
                return;
            }

            if (key.equals("SEARCH_INDEXING_IN_PROGRESS")) {
                emitRefresh(EvernoteSimpleStatusBar.this, true);
            }
        }
    };

    public EvernoteSimpleStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public EvernoteSimpleStatusBar(Context context) {
        super(context);
        setupViews(context);
    }

    /**
     * Returns true after opening the landing screen with the "reauth" extra when the account is
     * not logged in; both click branches then skip the manual sync. This needs account to be set,
     * which happens with the first account emission after attach.
     */
    static boolean checkAuthNeeded(EvernoteSimpleStatusBar statusBar) {
        boolean result = false;

        if (!statusBar.account.isLoggedIn()) {
            log.info("checkAuthNeeded()::we need new authentication", null);
            Intent i = new Intent(statusBar.getContext(), LandingActivityV7.class);
            i.putExtra("reauth", true);
            statusBar.getContext().startActivity(i);
            result = true;
        }
        return result;
    }

    /**
     * A sync is started and a refresh pushed only when no sync is running for the account;
     * otherwise the running sync is reported. The task sync starts in both cases.
     */
    static void startManualSync(final EvernoteSimpleStatusBar statusBar) {
        if (!SyncService.isSyncing(statusBar.account)) {
            log.info("startManualSync()", null);
            SyncService.startSync(statusBar.getContext(), new SyncService.SyncOptions(false, SyncService.SyncMode.MANUAL),
                    "manual sync from status bar");

            // Pushes an undebounced DEFAULT refresh so the bar reflects the new sync right away
            // instead of waiting for the timer or a sync event.
            statusBar.manualSyncSubject.onNext(RefreshMode.DEFAULT);
        } else {
            SyncService.onSyncAlreadyRunning();
        }
        // The task sync starts whichever branch ran above.
        TaskSyncService.startSync(true, false);

    }

    /**
     * true feeds the debounced search subject, false the immediate manual subject.
     */
    static void emitRefresh(EvernoteSimpleStatusBar statusBar, boolean refreshSearchStatusOnly) {
        if (refreshSearchStatusOnly) {
            statusBar.searchIndexingSubject.onNext(RefreshMode.DEFAULT);
        } else {
            statusBar.manualSyncSubject.onNext(RefreshMode.DEFAULT);
        }
    }

    /**
     * true hides the static icon and shows and spins the progress icon; false stops the rotation
     * before hiding the progress icon and shows the static icon again.
     */
    static void updateSyncIcon(EvernoteSimpleStatusBar statusBar, boolean visible) {
        if (visible) {
            statusBar.syncIcon.setVisibility(GONE);
            statusBar.syncProgressIcon.setVisibility(VISIBLE);
            statusBar.syncProgressIcon.startRotation();
        } else {
            statusBar.syncIcon.setVisibility(VISIBLE);
            statusBar.syncProgressIcon.stopRotation();
            statusBar.syncProgressIcon.setVisibility(GONE);
        }
    }

    static void setStatusText(EvernoteSimpleStatusBar statusBar, String statusText) {
        statusBar.syncText.setText(statusText);
    }

    static Account getAccount(EvernoteSimpleStatusBar statusBar) {
        return statusBar.account;
    }

    /**
     * Inflates the layout into this view and attaches one click listener to both the whole bar and
     * the icon frame; both cases run the same login check and manual sync and differ only in the
     * tracked event label.
     */
    private void setupViews(final Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.evernote_simple_status_bar, this, true);

        View statusBar = findViewById(R.id.status_bar);

        View syncIconFrame = statusBar.findViewById(R.id.sync_icon_frame);
        syncIcon = (ImageView) statusBar.findViewById(R.id.sync_icon);
        syncProgressIcon = (RotatingImageView) statusBar.findViewById(R.id.sync_progress_icon);
        syncText = (TextView) statusBar.findViewById(R.id.sync_text);

        OnClickListener clicker = new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.status_bar:
                        Tracker2.trackEvent("internal_android_click", "EvernoteSimpleStatusBar", "syncBar", 0);
                        if (!checkAuthNeeded(EvernoteSimpleStatusBar.this)) {
                            startManualSync(EvernoteSimpleStatusBar.this);
                        }
                        break;
                    case R.id.sync_icon_frame:
                        Tracker2.trackEvent("internal_android_click", "EvernoteSimpleStatusBar", "syncIcon", 0);
                        if (!checkAuthNeeded(EvernoteSimpleStatusBar.this)) {
                            startManualSync(EvernoteSimpleStatusBar.this);
                        }
                        break;
                }
            }
        };

        syncIconFrame.setOnClickListener(clicker);
        statusBar.setOnClickListener(clicker);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        syncSubscription = new CompositeDisposable();

        // listen to account changes
        Observable<Account> accounts = Global2.accountManager().observeAccountChanges()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .startWith(Global2.accountManager().getAccount())
                .distinctUntilChanged();

        // For each distinct account, the listener is moved from the previous account to the new
        // one before a search-status refresh is pushed, so only one account's preferences ever
        // drive refreshes.
        syncSubscription.add(accounts.subscribe(new Consumer<Account>() {
            @Override
            public void accept(Account acc) throws Exception {
                if (account != null) {
                    account.info().removeListener(preferenceListener);
                }

                account = acc;
                account.info().registerListener(preferenceListener);
                EvernoteSimpleStatusBar.emitRefresh(EvernoteSimpleStatusBar.this, true);
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));

        // Five sources are merged and each is turned into a RefreshMode. The interval first fires
        // 15 s after subscription and then every 15 s, so the text stays current even without
        // events.
        Observable<RefreshMode> triggerStream =
                Observable.merge(Arrays.asList(manualSyncSubject,
                                 searchIndexingSubject.debounce(200, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.computation()),
                                 Observable.interval(15, 15, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.computation()).map(new Function<Long, RefreshMode>() {
                                         @Override
                                         public RefreshMode apply(Long aLong) throws Exception {
                                             return RefreshMode.DEFAULT;
                                         }
                                     }),
                                 Global2.syncEventSender().observeSyncEvents()
                                        .filter(new Predicate<SyncEvent>() {
                                         @Override
                                         public boolean test(SyncEvent event) throws Exception {
                                             // Only progress events for the account now shown
                                             // pass; events for any other account are dropped
                                             // here.
                                             return event instanceof SyncEvent.ProgressSource && event.getAccount().equals(account);
                                         }
                                     }).map(new Function<SyncEvent, RefreshMode>() {
                                         @Override
                                         public RefreshMode apply(SyncEvent event) throws Exception {
                                             // Sync done and sync error ask the mapping step to
                                             // trust the stored status instead of correcting it
                                             // against SyncService.
                                             if (event instanceof SyncEvent.SyncDoneEvent || event instanceof SyncEvent.SyncErrorEvent) {
                                                 return RefreshMode.IGNORE_INCONSISTENCIES;
                                             }
                                             return RefreshMode.DEFAULT;
                                         }
                                     }),
                                 // listen to the sync completed messages
                                 SyncService.observeEvents(SyncEvent.AccountSyncCompletedEvent.class)
                                        .map(new Function<SyncEvent.AccountSyncCompletedEvent, RefreshMode>() {
                                         @Override
                                         public RefreshMode apply(SyncEvent.AccountSyncCompletedEvent e) throws Exception {
                                             return RefreshMode.DEFAULT;
                                         }
                                     })
                ));

        // observeOn puts the mapping, the filter and the view updates on the main thread, where
        // the strings are loaded and the views are changed.
        syncSubscription.add(triggerStream
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Function<RefreshMode, StatusBarProgress>() {
                    @Override
                    public StatusBarProgress apply(RefreshMode refreshMode) throws Exception {
                        Account acc = EvernoteSimpleStatusBar.getAccount(EvernoteSimpleStatusBar.this);
                        StatusBarProgress progress;
                        // Three cases: a logged-out account gets the fallback text with no
                        // spinner; search indexing gets its own text with the spinner; otherwise
                        // the text is built from the stored SyncStatus.
                        if (!acc.isLoggedIn()) {
                            EvernoteSimpleStatusBar.log.warn("Account with userid" + account.getUserId() + " is not logged in", null);
                            progress = new StatusBarProgress(account, getContext()
                                    .getString(R.string.last_sync_completed_without_time), false);
                        } else if (acc.info().isSearchIndexingInProgress()) {
                            progress = new StatusBarProgress(acc, getContext().getString(R.string.search_indexing_started), true);
                        } else {

                            SyncStatus syncStatus = acc.info().getSyncStatus();
                            // A stored status of 0 is treated as idle.
                            final boolean isSyncIdle = syncStatus.getStatus() == 0;

                            final boolean isSyncing = SyncService.isSyncing(acc);
                            // determine if we should show percentages or not
                            int progressPct = syncStatus.getProgress();
                            String statusMsg = syncStatus.getStatusMsg();
                            // In DEFAULT mode there are two corrections. If SyncService reports
                            // syncing and the stored status is not 0, the message becomes
                            // sync_started, but only while actively syncing. If SyncService
                            // reports no sync and the stored status is 0, the message becomes the
                            // completed text. Both cases hide the percent.
                            if (refreshMode != RefreshMode.IGNORE_INCONSISTENCIES) {
                                if (isSyncing && !isSyncIdle) {
                                    if (SyncService.isActivelySyncing(acc)) {
                                        statusMsg = getContext().getString(R.string.sync_started);
                                    }
                                    EvernoteSimpleStatusBar.log.
                                            warn("AccountInfo sync status is inconsistent with actual sync state, " +
                                                            "probably account is in queue, sync state: " + SyncService
                                                    .getSyncState(), null);
                                    // -2, like -1, marks the percent as not shown.
                                    progressPct = -2;
                                } else if (!isSyncing && isSyncIdle) {
                                    statusMsg = getContext().getString(R.string.last_sync_completed_without_time);
                                    EvernoteSimpleStatusBar.log.
                                            warn("AccountInfo sync status is inconsistent with actual sync state", null);
                                    progressPct = -2;
                                }
                            }

                            // Worked example: "Syncing" with 45 becomes "Syncing [45%]", and with
                            // 0 it becomes "Syncing [1%]". A -1 or -2 value, or an empty message,
                            // gets no suffix.
                            if (!TextUtils.isEmpty(statusMsg) && (progressPct != -1) && (progressPct != -2)) {
                                if (progressPct == 0) {
                                    // A 0 value is raised to 1, so the bar never shows 0%.
                                    progressPct = 1;
                                }
                                statusMsg += " [" + progressPct + "%]";
                            }

                            // An empty stored message, including one left empty after the
                            // corrections, falls back to the completed text.
                            if (TextUtils.isEmpty(statusMsg)) {
                                statusMsg = getContext().getString(R.string.last_sync_completed_without_time);
                            }

                            progress = new StatusBarProgress(acc, statusMsg, isSyncing);
                        }
                        return progress;
                    }
                })
                .filter(new Predicate<StatusBarProgress>() {
                    @Override
                    public boolean test(StatusBarProgress statusBarProgress) throws Exception {
                        return getAccount(EvernoteSimpleStatusBar.this).equals(statusBarProgress.getAccount());
                    }
                })
                .subscribe(new Consumer<StatusBarProgress>() {
                    @Override
                    public void accept(StatusBarProgress progress) throws Exception {
                        updateSyncIcon(EvernoteSimpleStatusBar.this, progress.getSyncing());
                        setStatusText(EvernoteSimpleStatusBar.this, progress.getText());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        log.error("Error while listening to sync changes", throwable);
                        EvernoteSimpleStatusBar.updateSyncIcon(EvernoteSimpleStatusBar.this, false);
                        EvernoteSimpleStatusBar.setStatusText(EvernoteSimpleStatusBar.this,
                                getContext().getString(R.string.last_sync_completed_without_time));
                    }
                }, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing first stops every stream before the view leaves the window; the listener is
        // then removed from the last account.
        syncSubscription.dispose();
        if (account != null) {
            account.info().removeListener(preferenceListener);
        }
        super.onDetachedFromWindow();
    }
}
