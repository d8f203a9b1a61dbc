/*
 * Sets up the Android application process and holds process-wide state. onCreate stores the static
 * context and instance, injects the dependency component, fills in missing preferences and
 * installs the crash and Rx error handlers. It calls initApplication only once privacy consent is
 * recorded; initApplication records version upgrades, starts services and spawns a slow background
 * thread for per-account setup, widgets and the app-started broadcast. Static fields shared by the
 * static helpers hold the recent deep-link, notification and crash times, the foreground flag and
 * the SVG crash count. updateCounts recomputes cached per-account counts and writes back only the
 * ones that differ, and openOrCreateDatabase opens databases whose path lies under the app's
 * storage base path directly by absolute path.
 */
package com.evernote;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.multidex.MultiDex;

import app.support.AutoBackupManager;
import billing.transaction.BillingTransactionManager;
import app.account2.BootstrapProfile;
import app.breadcrumb.Breadcrumbs;
import android.utils.ContextExtensionsKt;
import app.props.BuildProperties;
import cache.bitmap.ThumbnailCache;
import channel.ChannelUtils;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.state.StateSaver;
import com.evernote.billing.BillingUtil;
import com.evernote.client.Account;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenService;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.client.tracker.PermissionEventListener;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.messages.MessageCardPolicy;
import com.evernote.messages.MessageManager;
import com.evernote.provider.AccountDatabaseHelper;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.storage.StorageManager;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.ui.LGSmartBulletinWidget;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.LinkedNoteCountList;
import com.evernote.ui.helper.NoteFilter;
import com.evernote.ui.helper.NotebookList;
import com.evernote.ui.helper.PlacesCountCursor;
import com.evernote.ui.helper.ShortcutCursorList;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.ui.helper.TagNoteCountList;
import com.evernote.util.AppUpgrader;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.util.Global2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.PromoManager;
import com.evernote.util.SessionUsageTracker;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.UpdateChecker;
import com.evernote.util.WidgetTracker;
import com.evernote.util.WidgetUtils;
import com.evernote.widget.EvernoteWidgetListProvider;
import com.evernote.widget.EvernoteWidgetProvider;
import com.evernote.widget.WidgetBitmapCache;
import com.obnevio.discoveryinxiang.EverhubConfigManager;
import com.obnevio.discoveryinxiang.util.DiscoveryUtils;
import com.obnevio.oldEverTask.R;
import com.obnevio.privacy.PrivacyManager;
import com.obnevio.privacy.PrivacyUrlStreamHandlerFactory;
import components.WorkspaceViewCallback;
import config.Bootstrap;
import config.Config;
import app.content.ContentClass;
import config.ContextProvider;
import app.ui.NoteLauncher;
import app.ui.ThemeHelper;
import app.provider.uri.SdCardManager;
import app.provider.uri.UserDirectoryResolver;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import com.squareup.leakcanary.RefWatcher;
import logging.Logger2;
import app.notifications.NotificationChannelHandler;
import config.ConfigurationManager;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import com.evernote.util.AppServices;
import com.evernote.util.EvernoteServiceLocator;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Passes itself to the ActivityLifecycleTracker registered in onCreate, and exposes its lazily
 * built dependency component through getComponent.
 */
public class Evernote extends Application implements ActivityLifecycleTracker.Listener, WorkspaceViewCallback {

    protected static final Logger2 LOG = new Logger2("Evernote", null);

    /**
     * Set to the application context at the start of onCreate, or replaced through setAppContext;
     * every static context getter returns this field, so it is null before onCreate runs.
     */
    protected static Context appContext;

    /**
     * Assigned only in onCreate and only when the leakCanary test preference is on; otherwise it
     * stays null.
     */
    private RefWatcher leakWatcher;

    /**
     * Not assigned in this class; the account-setup thread started by initApplication uses it, and
     * that thread only starts after onCreate has run injectEvernote.
     */
    NotificationChannelHandler notificationChannelHandler;

    com.evernote.util.RandomSupplier randomSupplier;

    com.evernote.database.dao.WorkspaceRepository workspaceRepository;

    com.evernote.ui.workspace.detail.WorkspaceDashboardLoader workspaceDashboardLoader;

    /**
     * Computed in initApplication as true when BUILD_TYPE is "public" or "prerelease"; it reads
     * false until then.
     */
    private static boolean publicBuild;

    /**
     * Starts true; onAppPaused sets it false and onAppResumed sets it back to true.
     */
    private static boolean inForeground = true;

    /**
     * Read and written through the synchronized isReady and setReady; initApplication also resets
     * it to false directly.
     */
    private static boolean ready = false;

    /**
     * -1 means no deep link yet in this process; onDeepLink stores the wall-clock time in
     * milliseconds.
     */
    private static long lastDeepLinkTime = -1;

    /**
     * Stores the wall-clock millisecond time of the last onNotificationTapped call.
     */
    private static long lastNotifiedTime;

    /**
     * Filled near the end of initApplication from ChannelUtils.getChannel, which is given
     * "No_Channel" as its fallback.
     */
    public static String notificationChannelId;

    /**
     * Holds one of three states: -2 means the preference has not been read yet, -1 means no crash
     * is recorded, and any other value is the last crash time in milliseconds.
     */
    private static long lastCrashTime = -2;

    /**
     * Loaded from the svgCrashCount preference in initApplication and raised by one each time an
     * SVG crash flag is found at startup.
     */
    public static int svgCrashCount = 0;

    private static boolean newUser;

    /** 1 once initApplication has run in this process, else 0. */
    public static volatile int sInitState = 0;

    /**
     * Set in onCreate; getInstance and getEvernoteApplication return null before that.
     */
    private static Evernote instance;

    /**
     * Writes the launch time on a new thread and uses apply, so the caller never waits on the
     * preference write.
     */
    public static void recordLaunchTime(final Context context) {
        new Thread() {
            @Override
            public void run() {
                SharedPreferences prefs = AppPreferences.getAppPreferences(context);
                long launchTime = System.currentTimeMillis();
                prefs.edit().putLong("last_launch_time", launchTime).apply();
            }
        }.start();
    }

    /**
     * Returns true only if we were deep-linked in nominally the last 10 minutes.
     */
    public static boolean wasDeepLinkedRecently() {
        // The -1 sentinel short-circuits before any time check, so a process that was never
        // deep-linked reports false.
        return lastDeepLinkTime >= 0 && !TimeUtils.hasExpired(lastDeepLinkTime,
                10 * DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Returns true only if we were notified in nominally the last 10 minutes.
     */
    public static boolean wasNotifiedRecently() {
        return lastNotifiedTime >= 0 && !TimeUtils.hasExpired(lastNotifiedTime, 10 * DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Does nothing unless the leakCanary test preference is on and the context, its application
     * context and the object are all non-null.
     */
    public static void watchForLeaks(Context context, Object object) {
        if (!PreferenceRegistry.TestPrefs.leakCanary.get()) {
            return;
        }

        if (context == null || context.getApplicationContext() == null || object == null) {
            return;
        }

        RefWatcher watcher = ((Evernote) context.getApplicationContext()).leakWatcher;
    }

    /**
     * For each entry in rawScriptFiles, deletes any existing copy under the storage root and
     * copies the raw resource there; for example the note script becomes <root>/.note_script.js. A
     * failure is logged per file and the loop moves on to the next entry.
     */
    private void copyRawScriptFiles() {
        for (RawScriptFile rawFile : rawScriptFiles) {
            try {
                final File file = new File(Global2.file().getStorageRoot() + "/" + rawFile.fileName);
                if (file.exists()) {
                    file.delete();
                }

                FileUtils.copyStreamToFile(getApplicationContext().getResources().openRawResource(rawFile.rawResId), file);
            } catch (Exception e) {
                LOG.error("Cannot generate files, error=", e);
            }
        }
    }

    /**
     * Returns a random UUID in its standard 36-character hyphenated form; generateGuid and newGuid
     * return the same thing.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static Evernote getInstance() {
        return instance;
    }


    public static Context getAppContext() {
        return appContext;
    }

    // The same context and instance under the names that other callers use.

    public static Context getEvernoteApplicationContext() {
        return appContext;
    }

    public static Context getEvernoteContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Evernote getEvernoteApplication() {
        return instance;
    }

    public static String generateGuid() {
        return generateUuid();
    }

    public static String newGuid() {
        return generateUuid();
    }

    public static int getSvgCrashCount() {
        return svgCrashCount;
    }

    /**
     * True once an account was created on this device in this process.
     */
    public static boolean isNewUser() {
        return newUser;
    }

    public static void setNewUser(boolean value) {
        newUser = value;
    }

    /**
     * Reads LAST_CRASH_TIME from preferences only on the first call, then uses the cached value.
     * If the stored time is 5 minutes old it returns true; if it is 15 minutes old or -1 it
     * returns false.
     */
    public static boolean hadRecentCrash() {
        if (lastCrashTime == -2) {
            lastCrashTime = AppPreferences.getDefaultLong("LAST_CRASH_TIME", -1);
        }
        return lastCrashTime != -1 && !TimeUtils.hasExpired(lastCrashTime, 10 * DateUtils.MINUTE_IN_MILLIS);
    }

    public static boolean hasRepeatedSvgCrash() {
        // If SVG crashed 3 times, then give up
        return svgCrashCount >= 3;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    /**
     * Synchronized with setReady, so a reader on one thread sees the latest value another thread
     * set.
     */
    public static synchronized boolean isReady() {
        return ready;
    }

    /**
     * On test builds an explicitly set canPrintOverride preference wins; otherwise the answer is
     * the promo manager's preload flag, the same value isPreloadBuild returns.
     */
    public static boolean canPrint() {
        if (Global2.features().isTestBuild()) {
            PreferenceRegistry.TestBooleanPref override = PreferenceRegistry.TestPrefs.canPrintOverride;
            if (override.exists()) {
                return override.get();
            }
        }

        PromoManager.getInstance(appContext);

        return PromoManager.computePreloadFlag(false);
    }

    /** True for a build preinstalled on the device: the promo preload flag. */
    public static boolean isPreloadBuild() {
        PromoManager.getInstance(appContext);
        return PromoManager.computePreloadFlag(false);
    }

    public static boolean isPublicBuild() {
        return publicBuild;
    }

    /**
     * The value split tests read while they are forced to their defaults: none, so each test takes its default group.
     */
    public static String getDefaultTestValue() {
        return null;
    }

    /**
     * Runs on a new thread so the caller returns at once. For each account it compacts the
     * thumbnail store and logs the time in milliseconds; for example 250,000,000 ns elapsed logs
     * 250. It then removes old temporary files for that account.
     */
    public static void runInactiveTasks() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Clean up old temporary files and dangling thumbnail files
                        for (Account account : Global2.accountManager().getAccounts()) {
                            try {
                                LOG.info("runInactiveTasks:trying to compact thumbnails", null);
                                final long started = System.nanoTime();
                                UserDirectoryResolver.compactStore(account);
                                final long finished = System.nanoTime();
                                LOG.info("runInactiveTasks:done compacting thumbnails time = " + ((finished - started) / 1000000), null);
                            } catch (Throwable e) {
                                LOG.error("runInactiveTasks", e);
                            }

                            ProviderCacheUtils.cleanOldTempFiles(account);
                        }
                    } catch (Throwable e) {
                        LOG.error("runInactiveTasks :: failed to clean temp files", e);
                    }

                }
            }).start();
        } catch (Throwable e) {
            LOG.error("runInactiveTasks", e);
        }
    }

    /**
     * Called when the app is deep linked.
     */
    public static void onDeepLink(Account account) {
        LOG.info("App was deep-linked.", null);
        // This timestamp opens the 10-minute window that wasDeepLinkedRecently checks.
        lastDeepLinkTime = System.currentTimeMillis();

        // Check for messaging card
        MessageManager.getInstance().trigger(appContext, account, MessageCardPolicy.MessageTrigger.FROM_DEEP_LINK);
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static synchronized void setReady(boolean value) {
        ready = value;
    }

    /**
     * Called when a notification is tapped.
     */
    public static void onNotificationTapped(Account account) {
        LOG.info("Notifications tapped.", null);
        // This timestamp opens the 10-minute window that wasNotifiedRecently checks.
        lastNotifiedTime = System.currentTimeMillis();

        // Check for messaging card
        MessageManager.getInstance().trigger(appContext, account, MessageCardPolicy.MessageTrigger.FROM_NOTIFICATIONS);
    }

    /**
     * A selected bootstrap profile decides by its name alone; only when none is selected does the
     * device locale decide. The locale fallback dereferences the static context, so it needs
     * onCreate to have run.
     */
    public static boolean isChinaEdition() {
        Context context = getAppContext();
        BootstrapProfile bootstrapProfile = BootstrapManager.getInstance().getSelectedBootstrapProfile();
        if (bootstrapProfile != null) {
            return "Evernote-China".equals(bootstrapProfile.getName());
        } else {
            return ChinaNetworkUtil.isChineseLocale(context.getResources().getConfiguration().locale);
        }
    }

    /**
     * Updates all cached counts for the account.
     */
    public static void refreshCounts(Account account, boolean async) {
        // A null account is a no-op; otherwise all six count groups are recomputed, on a new
        // thread when async is true and on the caller's thread when it is false.
        if (account != null) {
            if (async) {
                updateCountsInBackground(account, true, true, true, true, true, true);
            } else {
                updateCounts(account, true, true, true, true, true, true);
            }
        }
    }

    /**
     * Each enabled group is queried and compared with the account's cached count, and only a
     * differing value is kept, with -1 meaning keep the cached one. For example, if 120 notes are
     * counted and 118 are cached, noteCount becomes 120 while groups that match stay -1. Any
     * exception is logged, and since setCounts is the last step, no counts are written in that
     * case.
     */
    public static void updateCounts(final Account account,
                                    final boolean doNotebooks,
                                    final boolean doNotes,
                                    final boolean doBusiness,
                                    final boolean doTags,
                                    final boolean doPlaces,
                                    final boolean doShortcuts) {
        try {
            System.currentTimeMillis();
            if (account == null) {
                return;
            }

            // -1 is the keep-cached sentinel passed to setCounts for each count that is unchanged
            // or not computed.
            int count, noteCount = -1, bizCount = -1;
            int daltetroCount = -1, snoteCount = -1, qmemoCount = -1;

            if (doNotes) {
                com.evernote.ui.helper.NoteCursorList query = new com.evernote.ui.helper.NoteCursorList(account);

                // A null filter counts every note visible to the cursor list.
                count = query.countRowsFor(null);
                if (count != account.getInfo().getCountsInt("NUMBER_OF_NOTES")) {
                    noteCount = count;
                }

                // Released before the variable is pointed at a new cursor list, so the first
                // list's resources are not left open.
                query.releaseResources();

                // Skitches
                query = new com.evernote.ui.helper.NoteCursorList(account);
                // One filter is reused for the daltetro, snote and qmemo counts by swapping its item
                // array between queries on the same cursor list.
                NoteFilter daltetroFilter = new NoteFilter(account);
                // The first filtered count covers both the plain and PDF forms of that content
                // class.
                daltetroFilter.setItemsArray(ContentClass.DALTETRO, ContentClass.DALTETRO_PDF);
                count = query.countRowsFor(daltetroFilter);

                if (count != account.getInfo().getCountsInt("NUMBER_OF_SKITCHES")) {
                    daltetroCount = count;
                }

                daltetroFilter.setItemsArray(ContentClass.SNOTE);
                count = query.countRowsFor(daltetroFilter);

                if (count != account.getInfo().getCountsInt("NUMBER_OF_SNOTES")) {
                    snoteCount = count;
                }

                daltetroFilter.setItemsArray(ContentClass.QMEMO);
                count = query.countRowsFor(daltetroFilter);

                if (count != account.getInfo().getCountsInt("NUMBER_OF_QMEMO_NOTES")) {
                    qmemoCount = count;
                }

                query.releaseResources();
            }

            // Business notes are counted only for business accounts; for any other account
            // bizCount stays -1 even when doBusiness is true.
            if (doBusiness && account.getInfo().isBusinessAccount()) {
                com.evernote.ui.helper.TagCursorAdapter query = new com.evernote.ui.helper.TagCursorAdapter(account);

                NoteFilter bizNoteFilter = new NoteFilter(account);
                bizNoteFilter.setTypeWithLinked(7, null, true);

                count = query.countRowsFor(bizNoteFilter);
                if (count != account.getInfo().getCountsInt("NUMBER_OF_BUSINESS_NOTES")) {
                    bizCount = count;
                }

                query.releaseResources();
            }

            // Places
            int placesCount = -1;

            // PlacesCountCursor counts items itself rather than through a note filter.
            if (doPlaces) {
                PlacesCountCursor placesQuery = new PlacesCountCursor(account);
                count = placesQuery.countItems();
                if (count != account.getInfo().getCountsInt("NUMBER_OF_PLACES")) {
                    placesCount = count;
                }

                placesQuery.releaseResources();
            }

            // Tag count
            int tagCount = -1;
            int linkedNbCount = -1;

            // Tag counting also refreshes the linked-tag count from a second, separate query.
            if (doTags) {
                TagNoteCountList query = new TagNoteCountList(account);
                count = query.queryCount();
                if (count != account.getInfo().getCountsInt("NUMBER_OF_TAGS")) {
                    tagCount = count;
                }

                query.releaseResources();

                LinkedNoteCountList daldaRoQuery = new LinkedNoteCountList(account);
                count = daldaRoQuery.queryCount();
                if (count != account.getInfo().getCountsInt("NUMBER_OF_LINKED_TAGS")) {
                    linkedNbCount = count;
                }

                daldaRoQuery.releaseResources();
            }

            int shortcutCount = -1;

            // Shortcut counting is independent of every other group.
            if (doShortcuts) {
                ShortcutCursorList query = new ShortcutCursorList(account);
                count = query.queryCount();
                if (count != account.getInfo().getCountsInt("NUMBER_OF_SHORTCUTS")) {
                    shortcutCount = count;
                }

                query.releaseResources();
            }

            int totalNotebooks = -1;
            int totalNotes = -1;

            // Computes the notebook count, then a note total whose query is told whether the
            // account is a business account.
            if (doNotebooks) {
                NotebookList nbQuery = new NotebookList(account);
                count = nbQuery.queryCount();
                if (count != account.getInfo().getCountsInt("NUMBER_OF_NOTEBOOKS")) {
                    totalNotebooks = count;
                }

                nbQuery.releaseResources();

                // total notes

                com.evernote.ui.helper.NoteCountCursor noteCountQuery = new com.evernote.ui.helper.NoteCountCursor(account);

                count = noteCountQuery.countNotes(account.getInfo().isBusinessAccount());
                if (count != account.getInfo().getCountsInt("NUMBER_OF_BUSINESS_NOTES")) {
                    totalNotes = count;
                }

                noteCountQuery.releaseResources();
            }

            // setCounts runs only when at least one group differs from the cache, so an unchanged
            // account causes no write.
            if (noteCount != -1
                    || bizCount != -1 || placesCount != -1
                    || tagCount != -1 || linkedNbCount != -1
                    || totalNotebooks != -1 || totalNotes != -1
                    || daltetroCount != -1 || snoteCount != -1
                    || shortcutCount != -1 || qmemoCount != -1) {

                account.getInfo().setCounts(noteCount, bizCount, placesCount,
                        tagCount, linkedNbCount,
                        totalNotebooks, totalNotes,
                        daltetroCount, snoteCount,
                        shortcutCount, qmemoCount);
            }
        } catch (Exception e) {
            LOG.error("updateCounts error=", e);
        }
    }

    /**
     * Each call starts its own thread, so concurrent calls for the same account are not ordered.
     */
    public static void updateCountsInBackground(final Account account,
                                                final boolean doNotebooks,
                                                final boolean doNotes,
                                                final boolean doBusiness,
                                                final boolean doTags,
                                                final boolean doPlaces,
                                                final boolean doShortcuts) {
        new Thread() {
            @Override
            public void run() {
                updateCounts(account, doNotebooks, doNotes, doBusiness, doTags, doPlaces, doShortcuts);
            }
        }.start();
    }

    /**
     * MultiDex.install runs right after the base context is attached, so the secondary dex files
     * are loaded before onCreate touches classes that may live in them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Appends the database file path of each authenticated account to the framework's list. For
     * example, 2 framework names and 3 accounts give an array of 5. If listing accounts or
     * resolving a path throws, only the framework list is returned.
     */
    @Override
    public String[] databaseList() {
        String[] originalDbList = super.databaseList();
        String[] dbList;
        try {
            List<Account> authenticatedAccounts = Global2.accountManager().getAccounts(true);
            dbList = new String[originalDbList.length + authenticatedAccounts.size()];
            System.arraycopy(originalDbList, 0, dbList, 0, originalDbList.length);

            int dbIdx = originalDbList.length;
            for (Account account : authenticatedAccounts) {
                dbList[dbIdx] = new File(AccountDatabaseHelper.getDBFilePath2(this, account.getInfo())).toString();
                dbIdx++;
            }
            return dbList;
        } catch (Exception e) {
            LOG.error("Couldn't get the user db", e);
        }
        return originalDbList;
    }

    /**
     * Pairs a raw resource id with the file name it is copied to under the storage root.
     */
    static class RawScriptFile {
        public int rawResId;

        public String fileName;

        public RawScriptFile(int rawResId, String fileName) {
            this.rawResId = rawResId;

            this.fileName = fileName;
        }
    }

    /**
     * Initializes Google in-app billing when the current account isn't blocked from it.
     */
    protected void initGoogleIapBilling() {
        try {
            if (ChinaNetworkUtil.isNotBlockedForCurrentAccount()) {
                BillingUtil.initializeGoogleIAPBilling(getApplicationContext());
            }
        } catch (Exception ex) {
            LOG.error("initGoogleAppBilling - exception thrown: ", ex);
        }
    }

    /**
     * Both target names start with a dot and are overwritten on each copyRawScriptFiles call.
     */
    static final RawScriptFile[] rawScriptFiles = new RawScriptFile[]{
            new RawScriptFile(R.raw.js_note_script, ".note_script.js"),
            new RawScriptFile(R.raw.js_edit_note_script, ".edit_note_script.js")};

    private static final Object preferencesLock = new Object();

    /**
     * Set true at the end of initApplication's synchronous part; onAppPaused uses it to tell the
     * first pause after start-up from later ones, then clears it.
     */
    private boolean appStarted = false;

    /**
     * Built from the Dagger builder with this application on the first getComponent call, which
     * onCreate makes before injection; Kotlin's default lazy is synchronized, so only one
     * component is built.
     */
    private Lazy<ApplicationComponent> lazyComponent = LazyKt.lazy(new Function0<ApplicationComponent>() {
        @Override
        public ApplicationComponent invoke() {
            final DaggerApplicationComponent.ApplicationComponentBuilder componentBuilder =
                    DaggerApplicationComponent.builder();
            return componentBuilder.application(Evernote.this).build();
        }
    });

    /**
     * Guards initApplication against running its body twice in the same instance.
     */
    private boolean appInitialized = false;

    /**
     * Cached probe result: 0 means not probed yet, 1 means no handler was found and 2 means a
     * handler exists.
     */
    private int motoTaskifyState = 0;

    /**
     * Same three states as motoTaskifyState, for the print intent.
     */
    private int motoPrintState = 0;

    /**
     * Returns at once in a forked process or on a second call. Otherwise it configures jobs and
     * bootstrap config, records version and feature-discovery changes, detects SVG crashes, starts
     * the account-setup thread and starts update checks and task sync. sInitState is set last.
     */
    public void initApplication() {
        if (com.evernote.util.ErrorReporter.getAppStartManager().getForked()) {
            LOG.info("Forked process, stop application initialization", null);
            return;
        }
        if (!appInitialized) {
            appInitialized = true;
        } else {
            LOG.info("Ths library been initialized, stop application initialization", null);
            return;
        }

        // init scheduler
        JobConfig.addLogger(new AppJobCreator.JobLog());
        JobConfig.setLogcatEnabled(true);
        JobConfig.setApiEnabled(JobApi.GCM, false);
        JobManager.create(this).addJobCreator(new AppJobCreator());

        Context context = getApplicationContext();
        // BuildProperties must be initialized here because BUILD_TYPE is read from it a few steps
        // later for the log line and for publicBuild.
        BuildProperties.initialize(context);

        Config.ConfigBuilder configBuilder = new Config.ConfigBuilder();
        configBuilder.setLoggingEnabled(true);
        configBuilder.setStrict(true);
        configBuilder.setDevMode(true);
        configBuilder.setContextProvider(new ContextProvider(context));
        Bootstrap.init(configBuilder.build());
        PermissionManager.get().addListener(new PermissionEventListener());
        AutoBackupManager.getInstance();

        // Cleared on every initialization; setReady is the only other writer.
        ready = false;

        SharedPreferences globalPrefs = AppPreferences.getAppPreferences(this);

        PreferenceRegistry.disableSync.clear();

        SharedPreferences prefs = AppPreferences.getAppPreferences(this);

        LOG.info("VERSION_CODE: 2364 BUILD_TYPE: " + BuildProperties.getInstance(this).getInfo(BuildProperties.InfoKey.BUILD_TYPE), null);

        // Check if we're upgrading
        boolean bUpgraded = false;
        boolean bSettingsChanged = false;

        SharedPreferences.Editor editor = prefs.edit();

        // Compares the stored version_code with 2364. For example, a stored 2300 sets bUpgraded,
        // saves 2300 as prev_version_code and stamps a new install time. A missing key counts as a
        // first run: the version and install time are stored, but bUpgraded stays false.
        if (prefs.contains("version_code")) {
            int prevVersionCode = prefs.getInt("version_code", -1);

            if (2364 != prevVersionCode) {
                bUpgraded = true;
                bSettingsChanged = true;
                editor.putInt("version_code", 2364);

                if (prevVersionCode != -1) {
                    editor.putInt("prev_version_code", prevVersionCode);
                }

                editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis());

                LOG.info("UPGRADE_FROM: " + prevVersionCode, null);
            }
        } else {
            bSettingsChanged = true;
            editor.putInt("version_code", 2364);
            editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis());
        }

        // A stored discovery version below 2, for example 0 on a first run, raises it to 2 and
        // marks feature discovery as not yet viewed.
        int featureDiscoveryVersion = prefs.getInt("feature_discovery_version", 0);
        if (2 > featureDiscoveryVersion) {
            bSettingsChanged = true;
            editor.putInt("feature_discovery_version", 2)
                    .putBoolean("feature_discovery_viewed", false);
        }

        // All the edits above go out in one apply, and only if something changed.
        if (bSettingsChanged) {
            editor.apply();
        }

        publicBuild = "public".equals(BuildProperties.getInstance(appContext).getInfo(BuildProperties.InfoKey.BUILD_TYPE))
                || "prerelease".equals(BuildProperties.getInstance(appContext).getInfo(BuildProperties.InfoKey.BUILD_TYPE));

        // Crash reporters are installed after publicBuild is known.
        ErrorReporter.installCrashReporters();

        if (!publicBuild) {
            PreferenceRegistry.TestPrefs.logGaTrackEventsToConsole.set(true);
        }

        // Split tests are told whether this start follows a version change.
        SplitTestManager.getSplitTest().onApplicationStart(bUpgraded);

        // Refreshes the quick-note notification on its own thread; a failure is logged and does
        // not affect start-up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!PreferenceRegistry.quickNoteNotification.get()) {
                    PreferenceRegistry.quickNoteNotification.set(false);
                }
                try {
                    NotificationUtil.INSTANCE.refreshQuickNoteNotification(appContext);
                } catch (Exception e) {
                    LOG.error("exception on call enableNewNoteNotificationIfRequired():", e);
                }
            }
        }).start();

        // startWith emits the current dark-theme value first, so the observer applies the stored
        // setting at once and then reacts to each later change.
        PreferenceRegistry.useDarkTheme
                .observe()
                .startWith(PreferenceRegistry.useDarkTheme.get())
                .subscribe(new DarkThemeObserver(this));

        // A first run is detected by the absence of any stored preference.
        boolean bHadNonEmptyPreferences = (AppPreferences.getAppPreferences(this).getAll().size() > 0);
        // Both flags read the preferences as they stand at this point, after the version edits
        // above were applied.
        boolean bHadVersionInPreferences = bHadNonEmptyPreferences && AppPreferences.getAppPreferences(this).contains("version_code");
        if (Global2.features().isLoggingEnabled()) {
            LOG.info("onCreate(): bHadNonEmptyPreferences = " + bHadNonEmptyPreferences + "; bHadVersionInPreferences = " + bHadVersionInPreferences, null);
        }

        svgCrashCount = PreferenceRegistry.svgCrashCount.get();

        // True only when no version_code is seen but preferences are non-empty or accounts exist.
        // An upgrade passes the stored previous version to AppUpgrader, and a fresh install passes
        // -1.
        boolean bFreshInstall = !bHadVersionInPreferences && (bHadNonEmptyPreferences || Global2.accountManager().hasAccounts());
        if (bUpgraded || bFreshInstall) {
            AppUpgrader.onAppUpgrade(bUpgraded ? globalPrefs.getInt("prev_version_code", 0) : -1, 2364);
            // Resets the stored SVG crash count to 2 when it had reached the limit of 3, otherwise
            // to 0; the in-memory count loaded above is left as it is.
            PreferenceRegistry.svgCrashCount.set(hasRepeatedSvgCrash() ? 2 : 0);
            SvgBitmapUtil.clearSvgPrefs(appContext);
        }

        // A pending SVG crash flag is reported once, then cleared so the same crash is not counted
        // again. Both the static and the stored count go up by one, for example 1 to 2.
        if (SvgBitmapUtil.hasCrashedDuringSvg(appContext)) {
            LOG.info("It would seem that the app crashed while getting an SVG, reporting unique GA", null);
            Tracker2.trackEvent("internal_android", "crash", "complex_SVG");
            // Only report this data once per crash, reset the crash flag
            SvgBitmapUtil.clearSvgPrefs(appContext);
            PreferenceRegistry.svgCrashCount.set(++svgCrashCount);
        }
        LOG.info("SVG crash count:" + (svgCrashCount), null);

        // Initialize all accounts
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Background account setup. Non-paying users get billing set up straight away,
                // then come channels, then breadcrumbs after 1 s, then billing for paying users
                // after another 4 s. Account initialization and widget changes follow, then a 20 s
                // wait before the app-started broadcast and the background task service.
                boolean isPayingUserLoggedIn = false;
                for (Iterator<?> i = Global2.accountManager().getAccounts().iterator(); i.hasNext(); ) {
                    Account account = (Account) i.next();
                    // The result is true as soon as any signed-in account is paying.
                    isPayingUserLoggedIn |= account.getInfo().isPayingUser();

                    // Only accounts with no unsynced notes get a fresh SyncStatus; the others keep
                    // their current status.
                    if (account.getNotesHelper().getUnsyncedNoteCount() == 0) {
                        SyncStatus status = new SyncStatus(account,
                                -1,
                                3,
                                false,
                                null,
                                null);
                        account.getInfo().setSyncStatus(status);
                    }
                }

                LOG.info("onCreate - isPayingUserLoggedIn = " + isPayingUserLoggedIn, null);

                if (!isPayingUserLoggedIn) {
                    initGoogleIapBilling();
                }

                notificationChannelHandler.createDefaultChannels(appContext);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Initialize bread crumbs
                Breadcrumbs.init(appContext);

                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (isPayingUserLoggedIn) {
                    initGoogleIapBilling();
                }

                initializeAccounts();

                LOG.info("Manufacturer: " + Build.MANUFACTURER, null);
                // On any manufacturer other than LGE the LG widget component is disabled;
                // DONT_KILL_APP keeps the running process alive through the change.
                if (!"LGE".equalsIgnoreCase(Build.MANUFACTURER)) {
                    try {
                        PackageManager pckManager = appContext.getPackageManager();
                        pckManager.setComponentEnabledSetting(
                                new ComponentName(getPackageName(), LGSmartBulletinWidget.class.getName()),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    } catch (Exception e) {
                        LOG.error("Error trying to disable LG widget", e);
                    }
                }

                // For removing the widget provider from the launcher settings
                int selectedWidget = WidgetUtils.DEFAULT_WIDGET_TYPE;
                try {
                    Context context = appContext;
                    String packageName = context.getPackageName();
                    PackageManager packageManager = context.getPackageManager();

                    // Both home-screen widget providers are disabled, each with DONT_KILL_APP.
                    packageManager.setComponentEnabledSetting(
                            new ComponentName(packageName, EvernoteWidgetProvider.class.getName()),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);

                    packageManager.setComponentEnabledSetting(
                            new ComponentName(packageName, EvernoteWidgetListProvider.class.getName()),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // The widget tracking and the APP_STARTED broadcast happen only when at least
                    // one account exists; a failure is logged and the thread goes on.
                    if (Global2.accountManager().hasAccounts()) {
                        Intent reminderIntent = new Intent();
                        reminderIntent.putExtra("REMINDER_RUN_IF_FIRST_TIME", true);

                        int flags = ReminderService.NONE;

                        LOG.info("App:started ReminderService", null);

                        LOG.info("com.obnevio.action.APP_STARTED broadcast sent", null);
                        WidgetTracker.trackNoWidgetInstalled(appContext);
                        ContextExtensionsKt.sendEvernoteBroadcast(Evernote.this, new Intent("com.obnevio.action.APP_STARTED"));
                    }
                } catch (Exception e) {
                    LOG.error("exception:", e);
                }

                // Runs after every earlier step in this thread, whether or not accounts exist.
                BackgroundTaskService.startIfNotRunning();
            }
        }).start();

        ConfigurationManager.getInstance().startTracking();
        ConfigurationManager.getInstance().stopTracking();
        SessionUsageTracker.getInstance().init(getApplicationContext());
        // Marks that start-up has finished so the next onAppPaused takes its first-pause branch.
        appStarted = true;
        UpdateChecker.startUpdateCheck(this);

        // 启动同步任务队列
        TaskSyncService.startSync(true, false);

        final Context applicationContext = getApplicationContext();

        // The channel name is looked up with the application context, with "No_Channel" as the
        // fallback.
        notificationChannelId = ChannelUtils.getChannel(applicationContext, "No_Channel");
        LOG.info("yx_channel channel = " + notificationChannelId, null);

        NoteLauncher.INSTANCE.stopSharingNotes(null);
        // Set at the very end, so a value of 1 means the synchronous part finished; the background
        // thread may still be running.
        sInitState = 1;
    }

    /**
     * Enables the stub widget if needed. For each account it refreshes counts synchronously and
     * schedules the revoked-token check, and it copies the script files only when accounts exist.
     * Pending billing transactions are checked in every case. Any Throwable is logged and ends the
     * remaining steps.
     */
    protected void initializeAccounts() {
        try {
            WidgetUtils.enableStubWidgetIfNeeded(getApplicationContext());
            if (Global2.accountManager().hasAccounts()) {
                for (Account account : Global2.accountManager().getAccounts()) {
                    // refresh counts
                    refreshCounts(account, false);

                    RevokedAuthTokenService.scheduleForAccount(account);
                }
                copyRawScriptFiles();
            }
            BillingTransactionManager.checkPendingTransactions();
        } catch (Throwable e) {
            LOG.error(e, null);
        }
    }

    /**
     * Probes once whether an activity resolves the print intent with its MIME type and stream
     * extra, and caches the answer. The method is synchronized, so concurrent first calls do not
     * both probe.
     */
    public synchronized boolean isMotoPrintSupported() {
        if (motoPrintState == 0) {
            final Intent intent = new Intent("com.directoffice.android.intent.action.PRINT");
            intent.setType("application/skia-metafile");
            URI printFilePath = null;
            try {
                printFilePath = new URI("");
            } catch (final Exception ex) {
            }
            intent.putExtra(Intent.EXTRA_STREAM, printFilePath);
            ComponentName componentName = intent.resolveActivity(getPackageManager());
            LOG.info("isMotoPrintSupported() - " + componentName, null);

            if (componentName != null) {
                motoPrintState = 2;
            } else {
                motoPrintState = 1;
            }
        }

        return motoPrintState == 2;
    }

    /**
     * Probes once whether any activity resolves the taskify action and caches the answer in
     * motoTaskifyState; later calls only read the cached state.
     */
    public synchronized boolean isMotoTaskifySupported() {
        if (motoTaskifyState == 0) {
            final Intent intent
                    = new Intent("com.motorola.blur.tasks.ACTION_NEW_TASKIFY");

            ComponentName componentName = intent.resolveActivity(getPackageManager());

            if (componentName != null) {
                motoTaskifyState = 2;
            } else {
                motoTaskifyState = 1;
            }
        }

        return motoTaskifyState == 2;
    }

    /**
     * Order matters here: the static context and instance are set first so that injection and
     * every later step can reach them. Preferences are seeded before the theme is applied and
     * before super.onCreate. initApplication runs last, and only once privacy consent is recorded.
     */
    @Override
    public void onCreate() {
        appContext = getApplicationContext();

        instance = this;

        ApplicationComponent component = (ApplicationComponent)getComponent();
        component.injectEvernote(this);

        // With no accounts and no privacy consent, every URL stream is routed through the privacy
        // handler factory; Java allows this factory to be set only once per process.
        if (!Global2.accountManager().hasAccounts() && !PrivacyManager.isPrivacyAgreed()) {
            // Set invalid URL handler
            URL.setURLStreamHandlerFactory(new PrivacyUrlStreamHandlerFactory());
        }

        // The build-properties resource id is set before initApplication calls
        // BuildProperties.initialize.
        BuildProperties.setBuildPropId(R.raw.build_prop);

        {
            PreferenceRegistry.BooleanPref skittleFleShownPref = PreferenceRegistry.skittleFleShown;
            SharedPreferences prefs = AppPreferences.getDefaultPreferences();

            List<PreferenceRegistry.Pref> prefsList = new ArrayList<PreferenceRegistry.Pref>(PreferenceRegistry.prefList);

            // If we're a test build, add in the test prefs
            if (Global2.features().isTestBuild()) {
                // On test builds, missing test preferences get their defaults before they join the
                // list that is seeded below.
                for (PreferenceRegistry.Pref pref : PreferenceRegistry.testPrefList) {
                    if (!pref.exists()) {
                        pref.resetToDefault();
                    }
                }

                prefsList.addAll(PreferenceRegistry.testPrefList);
            }

            // Only missing preferences are touched, and only three get special values. The first
            // install time is copied from LAST_VERSION_INSTALL_TIME or falls back to its default,
            // showWorkChat is reset, and forceEnableWorkspaces follows the build's default. Every
            // other missing preference is left unset.
            for (PreferenceRegistry.Pref pref : prefsList) {
                if (!pref.exists()) {
                    if (pref == PreferenceRegistry.firstVersionInstallTime) {
                        long timestamp = prefs.getLong("LAST_VERSION_INSTALL_TIME", (Long) PreferenceRegistry.firstVersionInstallTime.getDefault());
                        PreferenceRegistry.firstVersionInstallTime.set(timestamp);

                        if (Global2.features().isTestBuild()) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            PreferenceRegistry.log.info("init - initialized install time with " + sdf.format(new Date(timestamp)), null);
                        }
                    } else if (pref == PreferenceRegistry.showWorkChat) {
                        PreferenceRegistry.showWorkChat.resetToDefault();
                    } else if (pref == PreferenceRegistry.TestPrefs.forceEnableWorkspaces) {
                        PreferenceRegistry.TestPrefs.forceEnableWorkspaces.set(Global2.features().isWorkspacesEnabledByDefault());
                    }
                }
            }
        }

        // The theme setting is applied before super.onCreate.
        ThemeHelper.applyThemeSetting();
        super.onCreate();

        // Listen to activity lifecycle events
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));

        // Rx stack-trace logging is on only when the enableRxStackTraces test preference is set.
        if (PreferenceRegistry.TestPrefs.enableRxStackTraces.get()) {
            com.tspoon.traceur.Traceur.enableLogging();
        }

        /* Add LeakCanary if enabled */
        if (PreferenceRegistry.TestPrefs.leakCanary.get()) {
            // This is the only place leakWatcher is assigned.
            leakWatcher = RefWatcher.DEFAULT;
            LOG.info("Installing LeakCanary...", null);
        }

        // For crash reporting testing
        PreferenceRegistry.TestBooleanPref crashImmediately = PreferenceRegistry.TestPrefs.crashImmediately;

        // The flag is cleared before the crash is scheduled, so only the next start crashes, not
        // every start; the throw runs on the main looper after 2 s.
        if (crashImmediately.get()) {
            crashImmediately.set(false);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException("Crashing for testing");
                }
            }, 2000L);
        }

        // Created before initApplication, which adds a permission listener through
        // PermissionManager.get.
        PermissionManager.create(this);

        // The app's service locator serves AppServices from here on.
        AppServices.set(EvernoteServiceLocator.INSTANCE);

        // Errors are reported as ErrorReporter installs its reporters: always, except on internal
        // builds without the reportCrashesOnInternal test preference.
        if (!Global2.features().isInternalBuild() || PreferenceRegistry.TestPrefs.reportCrashesOnInternal.get()) {
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(final Throwable throwable) throws Exception {
                    // Undeliverable errors and missing onError handlers are reported as warnings;
                    // every other Rx error is reported as an error.
                    if (throwable instanceof io.reactivex.exceptions.UndeliverableException || throwable instanceof io.reactivex.exceptions.OnErrorNotImplementedException) {
                        ErrorReporter.reportWarning(throwable);
                    } else {
                        ErrorReporter.report(throwable);
                    }
                }
            });
        }

        StateSaver.setEnabledForAllActivitiesAndSupportFragments(this, true);

        // 如果没有同意隐私协议，这里不进行任何初始化操作
        if (PrivacyManager.isPrivacyAgreed()) {
            // Without consent, none of initApplication runs during onCreate.
            initApplication();
        }
    }

    @Override
    public void onTerminate() {
        LOG.info("App::onTerminate()", null);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the UI-hidden level evicts the thumbnail, widget-bitmap and SVG caches; other
        // levels only reach the framework's handling.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            ThumbnailCache.getInstance().evictAll();
            WidgetBitmapCache.getCache().evictAll();
            SvgBitmapUtil.clearBitmapCache();
        }
    }

    /**
     * Names under the storage base path are opened by absolute path, creating parent folders as
     * needed. A name outside it, or an empty one, goes to the framework's default. A database on
     * removable storage that is not mounted returns null, so callers must handle null.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        synchronized (preferencesLock) {
            // If the base path cannot be resolved, the external storage directory is used as the
            // prefix instead.
            String evernoteSDcardPath = "";
            try {
                evernoteSDcardPath = Global2.file().getBasePath();
            } catch (Exception e) {
                evernoteSDcardPath = Environment.getExternalStorageDirectory().getPath();
            }

            LOG.debug("+++++++++openOrCreateDatabase()::start"
                    + name + "\n"
                    + "::evernoteSDcardPath=" + evernoteSDcardPath, null);

            SQLiteDatabase sqliteDB;
            if (TextUtils.isEmpty(name) || !name.startsWith(evernoteSDcardPath)) {
                return super.openOrCreateDatabase(name, mode, factory);
            }

            if (StorageManager.isOnRemovableStorage(getApplicationContext(), name)
                    && !SdCardManager.isMounted(this)) {
                return null;
            }

            // Takes everything before the last separator as the folder; mkdirs does nothing when
            // it already exists.
            String dirPath = name.substring(0, name.lastIndexOf(File.separatorChar));
            File dir = new File(dirPath);
            dir.mkdirs();

            // The exception is thrown and caught at once so the debug log carries the caller's
            // stack trace; the open itself runs inside the catch block.
            try {
                throw new IOException();
            } catch (Exception e) {
                LOG.debug("openOrCreateDatabase: DB creation stack trace", e);

                sqliteDB = SQLiteDatabase.openDatabase(name, factory, SQLiteDatabase.CREATE_IF_NECESSARY);

                SQLiteStatement statement = null;
                try {
                    statement = sqliteDB.compileStatement("PRAGMA synchronous");
                    long synchronous_status = statement.simpleQueryForLong();
                    statement.close();
                    statement = null;

                    LOG.info("Synchronous=" + synchronous_status + "+++++++++++++++", null);

                    String journalStatus = "";
                    // A locked database while reading journal_mode is ignored, and the log then
                    // shows an empty journal value.
                    try {
                        statement = sqliteDB.compileStatement("PRAGMA journal_mode");
                        journalStatus = statement.simpleQueryForString();
                    } catch (SQLiteDatabaseLockedException ex) {
                        /* do nothing */
                    }
                    if (statement != null) {
                        statement.close();
                        statement = null;
                    }
                    LOG.info("Journal=" + journalStatus + "+++++++++++++++", null);

                } finally {
                    // Closes the statement if an exception left it open; on the normal path it was
                    // already closed and set to null.
                    if (statement != null) {
                        statement.close();
                    }
                }
            }

            return sqliteDB;
        }
    }

    /**
     * The first pause after start-up loads the Everhub config and, when discovery is enabled and
     * its homepage is visible, requests personal info; later pauses run a silent update check and
     * task sync instead. Each pause then clears appStarted and the foreground flag, handles the
     * socket service and flushes configuration.
     */
    public void onAppPaused() {
        if (!appStarted) {
            UpdateChecker.checkUpdateSilently(this);
            TaskSyncService.startSync(true, false);
        } else {
            EverhubConfigManager.getInstance().loadConfig();
        }

        if (appStarted && DiscoveryUtils.isDiscoveryEnabled()) {
            if (ConfigurationManager.getInstance().get("discovery_homepage_visible", false)) {
                DiscoveryUtils.getInstance().requestPersonalInfo();
            }
        }

        appStarted = false;
        inForeground = false;

        //stop web socket service when app is in background
        Intent i = new Intent(Evernote.getAppContext(), EvernoteWebSocketService.class);
        Evernote.getAppContext().stopService(i);

        // Failures here are logged as warnings so the configuration flush below still runs.
        try {
            EvernoteWebSocketService.startForAccounts(appContext, Global2.accountManager().getAccounts());
        } catch (Exception e) {
            LOG.warning("Error refreshing WebSocketService", e);
        }

        ConfigurationManager.getInstance().flush();
    }

    /**
     * Only sets the foreground flag; onAppPaused does all the other work.
     */
    public void onAppResumed() {
        inForeground = true;
    }

    /**
     * Returns the same component on every call, built on the first one.
     */
    @Override
    public Object getComponent() {
        return lazyComponent.getValue();
    }
}
