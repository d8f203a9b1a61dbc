/*
 * Picks split-test values for the app by loading a Google Tag Manager container, feeding its data
 * layer with account, device and usage facts, and copying the container into SplitTestStore, where
 * getValue reads them. onApplicationStart starts a loader thread that fills the store from saved
 * values or the bundled default container, then counts readyLatch down so waiting getValue and
 * fetchFromServer calls can proceed; a 3-second timer also releases the latch. Later, onBootstrap,
 * backgroundUpdate and switchContainer call fetchFromServer to refresh the container, while
 * onAccountLoaded and onLogout push new data-layer values and reapply the current container.
 * Blocking Tag Manager refreshes run on a single-thread executor and are waited on with a timeout.
 */
package com.evernote.client.gtm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.account.ServiceLevel;
import app.props.BuildProperties;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.AccessibilityUtils;
import com.evernote.util.AppServices;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.ErrorReporter;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.TabletDetector;
import com.evernote.util.TimeUtils;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.obnevio.oldEverTask.R;
import com.obnevio.privacy.PrivacyManager;

import app.location.MetricsConstants;
import logging.Logger2;
import com.google.android.gms.tagmanager.ContainerHolder;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The constructor is private, so the only instance this class builds is the one getInstance
 * creates from the application context.
 */
public class SplitTestManager {

    protected static final Logger2 LOG = Logger2.of(SplitTestManager.class);
    private static SplitTestManager instance;

    /**
     * mode selects how getValue answers: MODE_DEFAULT reads the store, while the other two return
     * before any waiting or store access.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_DISABLE = 1; // Controls are disabled, always return null
    private static final int MODE_ALWAYS_DEFAULT = 2; // Always return the default value

    /**
     * Used for Tag Manager and for the split_testing_debug_prefs preferences file.
     */
    private Context context;

    /**
     * Filled by update(container), by loadFromPrefs, and emptied on upgrade or by resetValues;
     * volatile because the loader thread, executor and callers all touch it.
     */
    protected volatile SplitTestStore valueStore;
    /**
     * Stays null until a container passes the status and version checks; switchContainer sets it
     * back to null.
     */
    private volatile ContainerHolder containerHolder;

    /**
     * Set only by onApplicationStart; until then getValue reads the store without waiting on
     * readyLatch.
     */
    private volatile boolean started;

    /**
     * Count of one, so the first countDown from the loader thread, the timer or an early exit
     * releases every waiter and later countDowns do nothing; it is never reset, so once released
     * every await returns at once.
     */
    protected CountDownLatch readyLatch;

    /**
     * One thread, so refresh calls and the tasks getValue queues run one at a time in submission
     * order.
     */
    private ExecutorService executor;

    /**
     * Holds the last value getValue returned per key, used only to decide whether to log a value
     * change.
     */
    private Map<String, String> valueCache = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Written by disableTests and forceDefaultValues; nothing in this class sets it back to
     * MODE_DEFAULT.
     */
    private int mode = MODE_DEFAULT;

    /**
     * Loads nothing; waits on readyLatch can only end after onApplicationStart runs.
     */
    private SplitTestManager(Context context) {
        this.context = context;
        this.valueStore = SplitTestStore.getInstance();
        this.readyLatch = new CountDownLatch(1); // We need to get a default container before we can start
        this.executor = Executors.newSingleThreadExecutor();
        this.started = false;
    }

    /**
     * Accepts a container when its "min-app-version" long is at most 2364: 2300 is accepted, 2400
     * rejected. A null container returns false, and any exception while reading, including a null
     * Long when unboxing, is reported and also gives false.
     */
    private boolean isCompatibleVersion(Container con) {
        if (con == null) return false;
        try {
            Long version = con.getLong("min-app-version");
            int minVersion = version.intValue();
            boolean b = 2364 >= minVersion;
            LOG.debug("container version is " + minVersion, null);
            LOG.debug("container is for this app version? " + b, null);
            return b;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        }
    }

    /**
     * Returns true as soon as one account's info reports a China account, or when ChinaNetworkUtil
     * reports the China region; fetchFromServer then skips the network and loadDefaultContainer
     * asks only for the bundled container.
     */
    private static boolean isAccessDisabled() {
        // disabled when any account is a Obnevio account or when in the China region
        boolean l10nAccountEnabled = false;
        List<String> accessBlocked = ChinaNetworkUtil.blockedDeviceModels;

        Iterator itor = com.evernote.util.Global2.accountManager().getAccounts().iterator();
        while (itor.hasNext()) {
            Account acct = (Account) itor.next();

            if (acct.getInfo().isChinaAccount()) {
                l10nAccountEnabled = true;
                break;
            }
        }

        return l10nAccountEnabled || ChinaNetworkUtil.isChinaRegion();
    }

    // ---------------------------------------------------------------------------------------------
    // fetch containers from GTM
    // ---------------------------------------------------------------------------------------------

    private void fetchFromServer(final long timeout, final TimeUnit unit) {
        // When access is disabled, returns without touching Tag Manager; otherwise each blocking
        // step below waits at most timeout, and the store changes only when a container passes
        // isCompatibleVersion.
        if (isAccessDisabled()) {
            LOG.debug("won't fetchFromServer() since access is disabled", null);
            return;
        }

        LOG.debug("fetchFromServer()", null);
        try {
            // Blocks until the loader thread, the 3 s timer or an early exit in
            // onApplicationStart counts the latch down; if onApplicationStart never runs, this
            // waits forever.
            readyLatch.await();

            LOG.debug("fetchFromServer(): entering synchronized block", null);
            // Every read and write of containerHolder goes through this monitor, shared with
            // loadDefaultContainer, updateWithNewDataLayer, pushDataLayerValues and
            // switchContainer.
            synchronized (SplitTestManager.this) {
                LOG.debug("fetchFromServer(): entered synchronized block", null);

                // An existing holder is refreshed in place; a failed or timed-out refresh returns
                // and leaves the store holding its earlier values.
                if (containerHolder != null && containerHolder.getContainer() != null) {
                    LOG.debug("\tcontainer holder available, refreshing ... ", null);
                    if (refreshContainer(containerHolder, timeout, unit)) {
                        LOG.debug("\t... success!", null);
                    } else {
                        LOG.debug("\t... failed", null);
                        return;
                    }

                    // A refresh that finished in time can still leave the holder without a
                    // container; that is only reported, and the store is not changed.
                    Container con = containerHolder.getContainer();
                    if (con == null) {
                        ErrorReporter.report(new Exception("possible GTM throttling?"));
                    } else if (isCompatibleVersion(con)) {
                        valueStore.update(con);
                    }
                } else {
                    // No holder yet, for example after switchContainer cleared it or the default
                    // load was rejected; loadContainerPreferFresh falls back to the bundled raw
                    // container, and await gives up after timeout.
                    LOG.debug("\tcontainer holder not available, getting one from tag manager...", null);
                    TagManager tagManager = TagManager.getInstance(context);

                    ContainerHolder tmp = (ContainerHolder) tagManager
                            .loadContainerPreferFresh(getContainerId(), R.raw.gtm_default_container)
                            .await(timeout, unit);
                    Container con = tmp.getContainer();

                    // The new holder is kept only on success status and a passing version check;
                    // after a refresh that finished in time, the store takes the refreshed
                    // container, or the loaded one if refresh left none, and a timed-out refresh
                    // keeps the holder but leaves the store unchanged.
                    if (tmp.getStatus().isSuccess() && isCompatibleVersion(con)) {
                        containerHolder = tmp;
                        if (refreshContainer(containerHolder, timeout, unit)) {
                            Container fresh = containerHolder.getContainer();
                            valueStore.update(fresh != null ? fresh : con);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, including an interrupted latch wait, is reported and swallowed, so
            // callers never get an exception.
            ErrorReporter.report(t);
            LOG.error("error", t);
        } finally {
            LOG.debug("fetchFromServer(): end synchronized block", null);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Container ids
    // ---------------------------------------------------------------------------------------------

    private String getContainerId() {
        // A non-null test preference wins, which is how switchContainer redirects later loads;
        // otherwise the build kind picks one of two fixed ids.
        PreferenceRegistry.TestStringPref useDifferentTagManager = PreferenceRegistry.TestPrefs.useDifferentTagManager;
        if (useDifferentTagManager.value() != null) {
            return useDifferentTagManager.value();
        } else if (!AppServices.features().isPublicBuild()) {
            return "GTM-PLACEHOLDER-A";
        } else {
            return "GTM-PLACEHOLDER-B";
        }
    }

    // ---------------------------------------------------------------------------------------------

    public static synchronized SplitTestManager getSplitTest() {
        // Delegates to AppServices.splitTest() instead of reading the instance field below.
        return AppServices.splitTest();
    }

    /**
     * The static lock means concurrent first calls create only one instance.
     */
    public static synchronized SplitTestManager getInstance() {
        if (instance == null)
            instance = new SplitTestManager(Evernote.getAppContext());

        return instance;
    }

    // ---------------------------------------------------------------------------------------------
    // GTM operations
    // ---------------------------------------------------------------------------------------------
    private boolean refreshContainer(final ContainerHolder holder, final long timeout, final TimeUnit unit) {
        // Calls holder.refresh() on the executor and waits up to timeout, so a refresh that never
        // returns costs the caller only the timeout; fetchFromServer keeps the instance monitor
        // while waiting. Returns true when refresh ended in time, even if it threw or left no
        // container, and false on timeout or interruption; a refresh still running keeps the
        // single executor thread busy, so tasks queued later wait behind it.
        LOG.debug("refreshing container ...", null);
        final CountDownLatch latch = new CountDownLatch(1);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                LOG.debug("... calling refresh ... ", null);
                try {
                    if (holder != null) {
                        holder.refresh();
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(e);
                    LOG.error("error", e);
                } finally {
                    try {
                        latch.countDown();
                    } catch (Throwable ignored) {
                    }
                }
            }
        });

        boolean refreshed = false;
        boolean successful = false;
        try {
            refreshed = latch.await(timeout, unit);
        } catch (InterruptedException e) {
            refreshed = false;
        }
        if (refreshed) {
            // success
            if (holder.getContainer() != null) {
                Objects.requireNonNull(holder.getContainer());
            } else {
                LOG.debug("... success? " + refreshed + " container is null", null);
            }
            successful = true;
        } else {
            // fail, wait timed out (probably hit the TagManager deadlock!)
            LOG.debug("... failed, wait timed out (probably hit the TagManager deadlock", null);
            successful = false;
        }
        return successful;
    }

    /**
     * Reapplies the current container to the store after the data layer changed; does nothing when
     * no holder exists yet.
     */
    private void updateWithNewDataLayer() {
        try {

            LOG.debug("updateWithNewDataLayer(): entering synchronized block", null);
            synchronized (SplitTestManager.this) {
                LOG.debug("updateWithNewDataLayer(): entered synchronized block", null);

                if (containerHolder != null) {
                    Container con = containerHolder.getContainer();
                    if (con == null) {
                        ErrorReporter.report(new Exception("possible GTM throttling?"));
                        // A missing container triggers a full fetch with a 2-second limit; Java
                        // monitors are reentrant, so fetchFromServer's own synchronized block
                        // re-enters here, and the monitor stays held while it waits on readyLatch.
                        fetchFromServer(2, TimeUnit.SECONDS);
                    } else if (isCompatibleVersion(con)) {
                        valueStore.update(con);
                    }
                }
            }
        } catch (Throwable t) {
            LOG.error("error", t);
            ErrorReporter.report(t);
        } finally {
            LOG.debug("updateWithNewDataLayer(): exit synchronized block", null);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // status changes
    // ---------------------------------------------------------------------------------------------

    public void disableTests() {
        // Affects the next getValue call, which then returns null without waiting.
        mode = MODE_DISABLE;
    }

    public void forceDefaultValues() {
        // getValue then returns the app's default test value for every test, without reading the
        // store.
        mode = MODE_ALWAYS_DEFAULT;
    }

    public void resetValues() {
        // The store is refilled only by a later container update or load.
        if (valueStore != null)
            valueStore.clear();
    }

    // ---------------------------------------------------------------------------------------------
    // get test values
    // ---------------------------------------------------------------------------------------------

    public boolean getBooleanValue(GtmExperiment key) {
        // Same waiting and tag firing as getValue(key, true, true). Null or empty gives false;
        // other text goes to Boolean.parseBoolean, so "TRUE" gives true and "yes" gives false.
        String val = getValue(key, true, true);
        boolean b;
        if (TextUtils.isEmpty(val)) {
            LOG.warn("getBooleanValue - for test id, " + key.name() + " getValue returned empty string; returning false", null);
            b = false;
        } else {
            b = Boolean.parseBoolean(val);
        }
        return b;
    }

    /**
     * Returns the stored value for testId, or null when tests are disabled, the latch wait is
     * interrupted, no entry exists or reading throws. fireTag is passed to accessEntry and also
     * queues a task on the shared executor.
     */
    public String getValue(GtmExperiment testId, boolean waitForTag, boolean fireTag) {

        // Mode checks come first, so disabled or forced-default tests never block on the latch.
        if (mode == MODE_DISABLE) return null;
        if (mode == MODE_ALWAYS_DEFAULT) return Evernote.getDefaultTestValue();

            // Waits for the store only after onApplicationStart has set started; before that the
            // store is read as it stands.
            if (waitForTag && started) {
                try {
                    System.currentTimeMillis();
                    readyLatch.await();
                } catch (Throwable t) {
                    return null;
                }
            }

            try {
                SplitTestStore.Entry v = valueStore.accessEntry(testId.toString(), fireTag);

                if (fireTag) {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (PrivacyManager.isPrivacyAgreed()) {
                                int sessionCount = Tracker2.sessionCount;
                            }
                        }
                    });
                }

                String fetchedValue = null;
                // An entry with a null value throws at equals and is caught below, so getValue
                // returns null; reading "true" repeatedly logs it only the first time.
                if (v != null) {
                    if (!v.value.equals(valueCache.get(v.key))) {
                        LOG.debug("\tgot value [" + v.category + ", " + v.action
                                + ", " + v.label + ", " + v.value + "]", null);
                    }
                    valueCache.put(v.key, v.value);
                    fetchedValue = v.value;
                }
                return fetchedValue;

            } catch (Throwable t) {
                ErrorReporter.report(t);
                return null;
            }

    }

    // ---------------------------------------------------------------------------------------------
    // GTM callbacks
    // ---------------------------------------------------------------------------------------------
    protected void loadDefaultContainer() throws Exception {
        // Acts only while no holder exists, so a container already installed, for example by
        // fetchFromServer, is never replaced here. await(0, SECONDS) takes whatever result is
        // ready at once instead of waiting for the network. Exceptions reach the caller after the
        // finally block logs; the onApplicationStart loader catches them.
        try {
            LOG.debug("loadDefaultContainer(): entering synchronized block", null);
            synchronized (SplitTestManager.this) {
                LOG.debug("loadDefaultContainer(): entered synchronized block", null);

                if (containerHolder == null) {
                    TagManager tagManager = TagManager.getInstance(context);

                    ContainerHolder tmp = (ContainerHolder) (isAccessDisabled()
                            ? tagManager.loadContainerDefaultOnly(getContainerId(), R.raw.gtm_default_container)
                            : tagManager.loadContainerPreferFresh(getContainerId(), R.raw.gtm_default_container))
                            .await(0, TimeUnit.SECONDS);
                    Container con = tmp.getContainer();

                    // Requires con.isDefault(), so a container taken here is always the bundled
                    // one; a fresh container is applied later by fetchFromServer.
                    if (tmp.getStatus().isSuccess() && isCompatibleVersion(con) && con.isDefault()) {
                        containerHolder = tmp;
                        Container con2 = containerHolder.getContainer();
                        valueStore.update(con2);
                    } else {
                        // A failed status, a rejected version or a non-default container leaves
                        // the holder null, so the next fetchFromServer loads one itself.
                        LOG.debug("\tfailed to load default container!", null);
                    }
                } else {
                    LOG.debug("\tcontainer holder is already instantiated, not loading default container", null);
                }
            }
        } finally {
            LOG.debug("loadDefaultContainer(): done. exit synchronized block", null);
        }
    }

    /**
     * Without force, returns when the last launch was over 15 days ago or the last update under 12
     * hours ago, and skips the fetch while a tracking session is active; force bypasses all three.
     * A missing last_launch_time defaults to now, giving 0 ms elapsed, so it never blocks.
     */
    public void backgroundUpdate(boolean force) {
        final SharedPreferences prefs = context.getSharedPreferences("split_testing_debug_prefs", Context.MODE_PRIVATE);

        if (!force) {
            long lastLaunchTime = AppPreferences.getAppPreferences(context).getLong(
                    "last_launch_time", System.currentTimeMillis());

            long msSinceLastLaunch = System.currentTimeMillis() - lastLaunchTime;

            if (msSinceLastLaunch > 15L * 24L * 60L * 60L * 1000L) {
                LOG.debug("background update ignored -- user hasn't used the app for over 15 days", null);
                return;
            }

            long lastUpdateTimeKey = 0;

            // Key "0" holds the last attempt: one at 1,000,000 ms allows the next from 1,000,000 +
            // 43,200,000 = 44,200,000 ms. A missing key reads 0, so the first call passes.
            long twelvehours = 12L * 60L * 60L * 1000L;
            lastUpdateTimeKey = prefs.getLong(Integer.toString(0), 0);
            lastUpdateTimeKey += twelvehours;

            if (System.currentTimeMillis() < lastUpdateTimeKey) {
                LOG.debug("background update ignored -- hasn't been 12 hours yet.", null);
                return;
            }
        }

        if (!force && Tracker2.isInSession()) {
            LOG.debug("background update ignored -- user is in session", null);
        } else {
            LOG.debug("background update -- fetch new container values from server", null);
            fetchFromServer(30, TimeUnit.SECONDS);
        }

        // Written after every call that got past the time checks, including one whose fetch was
        // skipped for a session, so that one also waits another 12 hours; commit writes
        // synchronously.
        prefs.edit().putLong("0", System.currentTimeMillis()).commit();
    }

    /**
     * Short 2-second limit per step, so bootstrap is held up only briefly.
     */
    public void onBootstrap() {
        LOG.debug("onBootstrap()", null);
        fetchFromServer(2, TimeUnit.SECONDS);
    }

    /**
     * Must run for readyLatch to be released, so getValue with waitForTag and fetchFromServer can
     * proceed. When data usage is blocked, the latch is released at once and nothing is loaded.
     */
    public void onApplicationStart(final boolean upgrade) {
        try {
            // Set before anything else, so getValue calls from this point wait for the latch
            // instead of reading a half-filled store.
            started = true;

            LOG.debug("onApplicationStart()", null);

            if (ErrorReporter.shouldBlockDataUsage()) {
                LOG.debug("onApplicationStart() -- usage blocked, latch down", null);
                readyLatch.countDown();
                return;
            }

            // load values from backing store or the container
            new Thread() {
                public void run() {
                    try {
                        LOG.debug("onApplicationStart() -- loader thread", null);
                        // Data-layer values are pushed before any container is loaded, so the
                        // container is applied with current account and device facts.
                        pushDataLayerValues(AppServices.defaultAccount());

                        // An upgrade throws away saved values and rebuilds from the bundled
                        // container; otherwise saved values are used, and the default container
                        // only when none were saved.
                        if (upgrade) {
                            LOG.debug("\tis app upgrade, clearing saved values and loading from default container", null);
                            valueStore.clear();
                            loadDefaultContainer();
                        } else {
                            LOG.debug("\tloading saved values from internal storage", null);
                            if (!valueStore.loadFromPrefs()) {
                                LOG.debug("\tno saved values, loading from default container", null);
                                loadDefaultContainer();
                            } else {
                                LOG.debug("\tloaded saved values from internal storage", null);
                            }
                        }

                    } catch (Throwable t) {
                        ErrorReporter.report(t);
                    } finally {
                        LOG.debug("onApplicationStart() -- loader thread, latch down", null);
                        // Released even when loading throws, so waiters never depend on the loader
                        // succeeding.
                        readyLatch.countDown();
                    }
                }
            }.start();

            // safety valve, always release our future referencers after this period.
            final Timer timer = new Timer();
            // Cancelling the timer from its own task ends the timer thread after one run; if the
            // loader already released the latch, this countDown has no effect.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LOG.debug("onApplicationStart() -- timer, latch down", null);
                    readyLatch.countDown();
                    timer.cancel();
                }
            }, 3000);
        } catch (Throwable t) {
            ErrorReporter.report(t);
            LOG.debug("onApplicationStart() -- error, latch down", null);
            // Any failure while starting the thread or timer still releases waiters here.
            readyLatch.countDown();
        }
    }

    /**
     * Pushes the default account's facts and reapplies the container so values depending on them
     * refresh.
     */
    public void onAccountLoaded() {
        pushDataLayerValues(AppServices.defaultAccount());

        updateWithNewDataLayer();
    }

    /**
     * Pushes values for no account, so global_user_id becomes "logged-out" and no tier, service or
     * user_age is pushed, then reapplies the container.
     */
    public void onLogout() {
        pushDataLayerValues(null);

        updateWithNewDataLayer();
    }

    /**
     * Builds account and device facts and pushes them to Tag Manager's data layer under the
     * instance monitor; any failure is reported and swallowed, so a push can stop partway.
     */
    protected void pushDataLayerValues(@Nullable Account acct) {
        try {
            // gid is "logged-out" with no account, "0" for an account with null info, and
            // otherwise the user id or its override.
            String gid = "logged-out";
            long userId = 0L;
            if (acct != null) {
                AccountInfo2 info = acct.getInfo();
                if (info != null) {
                    Context context = Evernote.getAppContext();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                    int evernoteUserid = info.getUserId();

                    userId = evernoteUserid;
                    PreferenceRegistry.TestStringPref onboardingOverrideUserId = PreferenceRegistry.TestPrefs.onboardingOverrideUserId;
                    // A parsable override other than -1 replaces the id: "42" gives gid "42". -1
                    // means no override, and unparsable text is logged and ignored.
                    if (onboardingOverrideUserId.value() != null) {
                        try {
                            int overrideUserId = Integer.parseInt(onboardingOverrideUserId.value());
                            if (overrideUserId != -1) {
                                LOG.info("ABTesting user id has been overridden", null);
                                userId = overrideUserId;
                            }
                        } catch (Throwable t) {
                            LOG.error("Couldn't parse override userid for ABTesting", t);
                        }
                    }
                }
                gid = String.valueOf(userId);
            }

            String gidLastDigit = "";
            if (!TextUtils.isEmpty(gid)) {
                gidLastDigit = gid.substring(gid.length() - 1, gid.length());
            }

            LOG.debug("pushDataLayerValues - entering synchronized block", null);
            synchronized (SplitTestManager.this) {
                LOG.debug("pushDataLayerValues - entered synchronized block", null);

                TagManager tagManager = TagManager.getInstance(context);
                DataLayer dataLayer = tagManager.getDataLayer();
                if (acct != null) {
                    dataLayer.push("evernote_service", acct.getInfo().isChinaAccount() ? "obnevio" : "evernote");
                    AccountInfo2 info = acct.getInfo();
                    // Business accounts are always "business"; otherwise PLUS, PREMIUM and PRO map
                    // to their names, and any other level, including null, stays "basic".
                    String tier = "basic";
                    if (info.isBusinessAccount()) {
                        tier = "business";
                    } else {
                        ServiceLevel svc_level = info.getServiceLevel();
                        if (svc_level != null) {
                            if (svc_level.equals(ServiceLevel.PLUS)) {
                                tier = "plus";
                            } else if (svc_level.equals(ServiceLevel.PREMIUM)) {
                                tier = "premium";
                            } else if (svc_level.equals(ServiceLevel.PRO)) {
                                tier = "pro";
                            } else {
                                tier = "basic";
                            }
                        }
                    }

                    dataLayer.push("tier", tier);
                    // Whole days since registration by integer division: 36 hours gives 1.
                    dataLayer.push("user_age", (System.currentTimeMillis() - acct.getInfo().getRegistrationTime()) / TimeUtils.daysToMillis(1));
                }
                Context context = Evernote.getAppContext();
                dataLayer.push("global_user_id", gid);
                dataLayer.push("tablet", TabletDetector.isTablet());
                dataLayer.push("model", android.os.Build.MODEL);
                dataLayer.push("manufacturer", android.os.Build.MANUFACTURER);
                dataLayer.push("brand", android.os.Build.BRAND);
                dataLayer.push("product", android.os.Build.PRODUCT);
                dataLayer.push("device", android.os.Build.DEVICE);
                dataLayer.push("locale", Locale.getDefault().toString());
                dataLayer.push("keyboard", "");
                dataLayer.push("country", MetricsConstants.getCountry(context));
                dataLayer.push("accessibility", AccessibilityUtils.countEnabledAccessibilityServices(context));
                dataLayer.push("sdk_int", Build.VERSION.SDK_INT);
                BuildProperties buildProperties = BuildProperties.getInstance(context);
                dataLayer.push("build_type", buildProperties.getInfo(BuildProperties.InfoKey.BUILD_TYPE));
                dataLayer.push("referral", buildProperties.getReferralCode());
                // Each V2 test gets a bucket from 0 to 99: hash 258 gives bucket 58.
                // getHashForTestId never returns a negative number, so the remainder is never
                // negative.
                for (GtmExperiment gtmExperiment : GtmExperiment.values()) {
                    if (gtmExperiment.isV2Test()) {
                        String experimentName = gtmExperiment.toString();
                        boolean includeVersionCode = gtmExperiment.useVersionCodeInBucketCalculation();
                        long hash = SplitTestManager.getHashForTestId(this.context, experimentName, includeVersionCode);
                        long bucket = hash % 100L;
                        dataLayer.push(experimentName, (int) bucket);
                    }
                }
                pushUsageValues(dataLayer);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t);
        } finally {
            LOG.debug("pushDataLayerValues - exit synchronized block", null);
        }
    }

    /**
     * Active days and session counts cover the last 30 days from the default account's rate
     * limiter.
     */
    public void pushUsageValues(DataLayer dataLayer) {
        int days = 30;
        dataLayer.push("num_days_active", AppServices.defaultAccount().getRateLimiter().countActiveDays(days));
        dataLayer.push("active_time_of_day", AppServices.defaultAccount().getRateLimiter().getBestBlockOfDay());
        dataLayer.push("num_sessions", AppServices.defaultAccount().getRateLimiter().countSessionsInDays(days));
        dataLayer.push("most_active_day_of_week", AppServices.defaultAccount().getRateLimiter().getBestDayOfWeek());
    }

    /**
     * Returns a per-user, per-test number that stays fixed once computed: it is cached in
     * split_testing_debug_prefs under "<userId>_<testId>", plus "_2364" when includeVersionCode,
     * and otherwise derived from an MD5 digest of the same parts. Returns 0 when account info is
     * null or hashing throws.
     */
    public static long getHashForTestId(Context context, String testId, boolean includeVersionCode) {
        AccountInfo2 accountInfo = AppServices.defaultAccount().getInfo();
        if (accountInfo == null) {
            LOG.warn("getHashForTestId - accountInfo is null; returning 0", null);
            return 0L;
        }
        final SharedPreferences prefs = context.getSharedPreferences("split_testing_debug_prefs", Context.MODE_PRIVATE);
        String msgKey = Integer.toString(accountInfo.getUserId()) + "_" + testId;
        if (includeVersionCode) {
            msgKey += "_" + "2364";
        }

        // -1 marks a missing entry; computed values are never negative, so a cached value is never
        // taken for missing.
        if (prefs.getLong(msgKey, -1) != -1) {
            return prefs.getLong(msgKey, -1);
        }

        try {
            MessageDigest hasher = MessageDigest.getInstance("MD5");
            hasher.reset();
            if (includeVersionCode) {
                hasher.update((accountInfo.getUserId() + testId + "2364").getBytes());
            } else {
                hasher.update((accountInfo.getUserId() + testId).getBytes());
            }
            byte[] digest = hasher.digest();
            // The last two digest bytes are combined as signed values: 0x01, 0x02 give 256 + 2 =
            // 258; 0xFF, 0x10 give -256 + 16 = -240, which Math.abs turns into 240. Results fall
            // in 0 to 32896.
            int n = (digest[digest.length - 2] << 8) +
                    digest[digest.length - 1];
            n = Math.abs(n);
            prefs.edit().putLong(msgKey, n).apply();
            return n;
        } catch (Exception e) {
            LOG.error("getHashForTestId - exception thrown: ", e);
        }
        LOG.warn("getHashForTestId - reached end of method. This should not happen! Returning 0.", null);
        return 0L;
    }

    /**
     * Ignored on public builds. Otherwise drops the current holder, stores the chosen id in the
     * test preference and fetches with a 30-second limit; 0 selects one fixed id and any other
     * value the other.
     */
    public void switchContainer(int containerId) {
        if (AppServices.features().isPublicBuild()) {
            LOG.debug("switchContainer(): this is a public build, lets not switch containers", null);
            return;
        }

        String containerName;
        synchronized (SplitTestManager.this) {
            if (containerHolder != null) {
                // The old holder is released and cleared so that fetchFromServer loads a new one
                // under the newly stored id.
                containerHolder.release();
            }
            containerHolder = null;

            if (containerId == 0) {
                containerName = "GTM-PLACEHOLDER-B";
            } else {
                containerName = "GTM-PLACEHOLDER-A";
            }
        }

        // getContainerId reads this preference before its build-kind fallback.
        PreferenceRegistry.TestPrefs.useDifferentTagManager.setValue(containerName);

        fetchFromServer(30, TimeUnit.SECONDS);

    }

}
