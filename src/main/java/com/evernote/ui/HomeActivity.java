package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.evernote.Evernote;
import com.evernote.client.BootstrapManager;
import com.evernote.client.tracker.Tracker2;
import com.evernote.common.util.AppStoreUtils;
import com.evernote.engine.oem.JalriDex;
import com.evernote.messages.EvernoteEmployeeDialogActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.Global2;
import com.evernote.util.TabletDetector;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.ThreadHelper;
import com.evernote.util.WidgetTracker;
import com.evernote.util.SessionUsageTracker;
import com.obnevio.oldEverTask.R;
import com.obnevio.privacy.PrivacyDialogListener;
import com.obnevio.privacy.PrivacyManager;
import ads.AdsFlowListener;
import ads.SplashImageUtils;
import ads.SplashPresenter;
import cleanup.ResourceReleaser;
import component.ComponentLocator;
import app.deeplink.DeepLinkHandler;
import app.deeplink.TaskHomeInitializer;
import app.http.LaunchGate;
import logging.Logger2;
import config.ConfigurationManager;
import rxutil.ObservableCache;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Splash screen. The move to the main page waits on three things: the ads flow being notified, the
 * network/OEM launch tasks, and the privacy agreement.
 */
public class HomeActivity extends BetterActivity implements AdsFlowListener, View.OnClickListener {

    protected static final Logger2 LOG = Logger2.getLogger(HomeActivity.class);

    protected static final boolean isDebug = !Evernote.isPublicBuild();

    private ImageView launchImage;
    private TextView logoView;
    private TextView skipButton;
    private TextView notInterestButton;
    private Group adsViewGroup;
    private SplashPresenter adController;
    private View privacyPolicyMask;
    private boolean privacyDialogShown = false;
    private boolean inMultiWindow = false;
    private AtomicBoolean launchFlowStarted = new AtomicBoolean(false);

    /**
     * A longer launch is needed only when no one is logged in and there are no bootstrap profiles
     * to start from.
     */
    private static boolean shouldExtendLaunch() {
        if (Global2.accountManager().isLoggedIn()) {
            return false;
        }

        return !BootstrapManager.hasBootstrapProfiles();
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    //广告逻辑是否被通过，true 不再等
    boolean adsNotified = false;
    /**
     * Shared with the background HomeActivityWaiter, which waits on this lock until notifyAdsFlow
     * wakes it.
     */
    final static Object NOTIFY_LOCK = new Object();

    /**
     * Called from the skip button, the "not interested" button and the splash_stay_dur timer.
     * Setting adsNotified before notifyAll means a resume that checks the flag afterwards runs
     * straight through without waiting.
     */
    private void notifyAdsFlow() {
        LOG.debug("ads_flow start to notifyMainActivityLock", null);
        adsNotified = true;
        // 在广告页逻辑完成后，在工作线程上通知 resumeMainLaunchFlow 继续执行
        synchronized (NOTIFY_LOCK) {
            LOG.debug("ads_flow notifyMainActivityLock notify", null);
            NOTIFY_LOCK.notifyAll();
        }
    }

    static class EngineState {
        public Boolean refreshSuccess = null;
        public Boolean oemChecked = null;
    }

    private io.reactivex.disposables.Disposable launchTasksDisposable;

    private void createTasksBlockingLaunch() {
        boolean OEMChannel =
                JalriDex.getInstance().shouldExtendLoadingForLanding(Evernote.getAppContext());
        final boolean extendLanding = OEMChannel || shouldExtendLaunch();

        LOG.info("createTasksBlockingLaunch - shouldExtend = " + extendLanding, null);

        // The launch tasks are cached under "SplashScreenNetworkObservable", so a recreated
        // activity reuses the running or finished tasks and does not start them again.
        io.reactivex.Completable networkTasksObservable = ObservableCache.get("SplashScreenNetworkObservable");
        if (networkTasksObservable == null) {

            LOG.info("jalriDexObservable(): start", null);
            // Shared by the recorders, which note the OEM refresh result and the message check.
            final EngineState state = new EngineState();

            JalriDex jalriDex = JalriDex.getInstance();
            Context ctx = Evernote.getAppContext();
            io.reactivex.Single<Boolean> refresh;
            // The refresh call is made while holding the engine's monitor, so it does not run at
            // the same time as other code that locks the same instance.
            synchronized (jalriDex) {
                refresh = jalriDex.refresh(ctx, "HomeActivity", false);
            }
            io.reactivex.Maybe<Boolean> oem = refresh.filter(new RefreshFilter()).map(new RefreshSuccessFunction(state));

            io.reactivex.Maybe<Boolean> oemStatusCheck = JalriDex.getInstance().checkForMessages(Evernote.getAppContext())
                    .doOnSuccess(found -> state.oemChecked = found)
                    .onErrorComplete();

            LOG.info("jalriDexObservable(): observables constructed", null);

            // first result of both checks, given up after 5 seconds
            io.reactivex.Completable launchTasks = io.reactivex.Maybe.merge(oem, oemStatusCheck)
                    .firstElement()
                    .timeout(5000L, TimeUnit.MILLISECONDS)
                    .ignoreElement()
                    .onErrorComplete(new CreateTasksErrorPredicate(this))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io());

            // shared result, cached under the key so later launches reuse it
            networkTasksObservable = launchTasks.cache();
            ObservableCache.put("SplashScreenNetworkObservable", networkTasksObservable);
        }

        // once the tasks are done, continue the launch on the main thread
        launchTasksDisposable = networkTasksObservable
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .andThen(io.reactivex.Completable.fromAction(new ProviderInstallDoneTask(this)))
                .onErrorComplete()
                .subscribe();
    }

    private void goToMainPage() {
        LOG.debug("splash_time : 开始跳转主页 " + System.currentTimeMillis(), null);
        startActivity(
                new Intent(this, TaskHomeActivity.class));
        finish();
    }

    /**
     * Can be reached from onCreate and from the launch tasks. The atomic flag makes sure only the
     * first call does anything.
     */
    protected void resumeMainLaunchFlow(Bundle pSavedInstanceState) {
        // This throws only when there is no network in a development build (strict mode); the
        // message does not check which thread is running.
        if (!NetworkUtils.isConnected() && Global2.features().isDevelopmentBuild()) {
            throw new RuntimeException("resumeMainLaunchFlow must be called on UI thread");
        }

        // Run only once
        if (launchFlowStarted.getAndSet(true)) {
            LOG.info("resumeMainLaunchFlow - already called so ignoring call", null);
            return;
        }

        LOG.info("resumeMainLaunchFlow - running", null);

        // Set from saved state, but onSaveInstanceState always writes false here.
        boolean createdInMultiWindow =
                pSavedInstanceState != null && pSavedInstanceState.getBoolean("CREATED_IN_MULTIWINDOW_SI");

        final Intent intent = getIntent();
        final boolean showSplash = intent.getBooleanExtra("EXTRA_FORCE_NO_REDIRECT_TO_MAIN", false);
        // A forced "no redirect" or a multi-window recreation ends the splash without opening the
        // main page.
        if (showSplash || createdInMultiWindow) {
            finish();
        } else {
            // The ads flow is not done yet, so a background runnable waits for it before going on.
            if (!adsNotified && !SplashPresenter.loadingFlag) {
                LOG.debug("ads_flow 等待广告处理逻辑完成", null);
                ThreadHelper.runOnBackgroundThread(new HomeActivityWaiter(this));
            } else {
                LOG.debug("ads_flow 初始化完毕，开始尝试跳主页", null);
                if (!PrivacyManager.isPrivacyAgreed()) {
                    if (!privacyDialogShown) {
                        showPrivacyPolicy();
                    }
                } else {
                    goToMainPage();
                }
                LOG.debug("ads_flow 直接跳主页", null);
            }
        }
        EvernoteEmployeeDialogActivity.showEmployeeDialog(this);
    }

    // opens the main page, or first asks for the privacy agreement
    static void proceedAfterPrivacy(HomeActivity activity) {
        if (!PrivacyManager.isPrivacyAgreed()) {
            if (!activity.privacyDialogShown) {
                activity.showPrivacyPolicy();
            }
        } else {
            activity.goToMainPage();
        }
    }

    /**
     * privacyDialogShown stops a second dialog from being stacked while one is open. It is reset
     * on either answer, so the mask can open the dialog again after a decline.
     */
    private void showPrivacyPolicy() {
        if (!PrivacyManager.isPrivacyAgreed()) {
            if (privacyDialogShown) {
                return;
            }
            privacyPolicyMask.setVisibility(View.GONE);
            privacyDialogShown = true;
            PrivacyManager.INSTANCE.showIfAllowed(this, new PrivacyDialogListener() {

                @Override
                public void onAgree() {
                    goToMainPage();
                    privacyDialogShown = false;
                }

                @Override
                public void onRefuse() {
                    // After a decline the mask is shown again. Tapping it reopens the dialog.
                    privacyPolicyMask.setVisibility(View.VISIBLE);
                    privacyDialogShown = false;
                }

            });
        }
    }

    /**
     * Empty links are ignored. Deep links are used only for a logged-in account; anything else
     * opens in WebActivity. If no intent is built, nothing is started.
     */
    public static void openLink(Context context, String link) {
        if (TextHighlightUtil.isEmpty(link)) {
            return;
        }
        Intent intent;
        if (DeepLinkHandler.INSTANCE.isSupportedDeepLink(link) && Global2.accountManager().isLoggedIn()) {
            intent = DeepLinkHandler.INSTANCE.getIntentForDeepLink(Global2.accountManager().getAccount(), context, link);
        } else {
            intent = WebActivity.createIntent(context, Uri.parse(link));
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    @Override
    protected Dialog buildDialog(int id) {
        // 5401 is the data usage dialog shown from onStart. Agreeing starts the blocked launch
        // tasks; exiting closes the splash.
        if (id != 5401) {
            return super.buildDialog(id);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.china_network_dialog)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChinaNetworkUtil.setUserAgreed(HomeActivity.this, true);
                        createTasksBlockingLaunch();
                    }
                })
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false);
        return builder.create();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result coming back ends the splash; super is not called on purpose, as the
        // annotation states.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashAnimator != null) {
            splashAnimator.cancel();
        }
        if (adController != null){
            adController.clearCallback();
        }
        if (launchTasksDisposable != null) {
            launchTasksDisposable.dispose();
        }
        // Released after the animator and ad callback are cleared.
        ResourceReleaser.getInstance().release();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // The launch image is hidden while in multi-window mode. On leaving multi-window mode the
        // splash is requested again.
        launchImage.setVisibility(isInMultiWindowMode ? View.GONE : View.VISIBLE);
        if (!isInMultiWindowMode) {
            inMultiWindow = true;
            adController.showSplash();
        } else {
            inMultiWindow = false;
        }
    }

    public void showLaunchImage(final Bitmap bitmap) {
        // A missing or zero-sized bitmap hides the launch image and skips the animation and
        // tracking.
        if (bitmap == null || bitmap.getWidth()==0 || bitmap.getHeight()==0 ) {
            launchImage.setVisibility(View.GONE);
            return;
        }
        // The logo fades from 0 to 1 and scales from 0.8 to 1 over 300 ms. After that, the launch
        // image fades in over another 300 ms. The animation is built only once per activity.
        if(!inMultiWindow){
            if(splashAnimator==null){
                logoView.setAlpha(0f);

                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(logoView, View.ALPHA, 0f,1f);
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(logoView, View.SCALE_X, 0.8f,1f);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(logoView, View.SCALE_Y, 0.8f,1f);

                splashAnimator = new AnimatorSet();
                ObjectAnimator faceOutAnim = ObjectAnimator.ofFloat(launchImage, View.ALPHA, 0f,1f);

                splashAnimator.setDuration(300);
                splashAnimator.playTogether(alphaAnim,scaleXAnim,scaleYAnim);
                splashAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        faceOutAnim.setDuration(300);
                        faceOutAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                launchImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                LOG.debug("splash_time : 动画播放完成 "+System.currentTimeMillis(),null);
                            }

                        });
                        faceOutAnim.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        // Cancelling the set also cancels the launch image fade, so neither runs
                        // after onDestroy.
                        faceOutAnim.cancel();
                    }
                });

                splashAnimator.start();
                LOG.debug("splash_time : 闪屏动画开始 "+System.currentTimeMillis(),null);
            }
        }
        LOG.debug("ads_flow 设置原开屏资源",null);
        launchImage.setImageBitmap(SplashImageUtils.fitBitmapToView(launchImage,bitmap));
        adsViewGroup.setVisibility(View.GONE);

        // Tracking is sent only after privacy has been agreed.
        if (PrivacyManager.isPrivacyAgreed()) {
            Tracker2.trackEventWithData("launch_screen", "show_launch_screen", "", null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.not_interest:{
                notifyAdsFlow();
                Tracker2.trackEventWithData("YX_Ads", "click_Ads_nomore", "", null);
            }
            break;
            case R.id.skip_btn:{
                notifyAdsFlow();
                Tracker2.trackEventWithData("YX_Ads", "click_Ads_pass", "", null);
            }
            break;
            default:{
                //do nothing
            }
        }
    }

    private AnimatorSet splashAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection and LaunchGate setup happen before super.onCreate. On phones, the portrait
        // lock is also requested before super.onCreate.
        ComponentLocator.INSTANCE.find(this, HomeActivityCallback.class).onHomeActivity(this);
        Intent intent = getIntent();
        if (intent != null && Intent.ACTION_MAIN.equals(intent.getAction())) {
            LaunchGate.getInstance().initialize();
        }
        final boolean isTablet = TabletDetector.isLargeScreen();
        if (!isTablet) {
            // for phone, always show portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // When the activity is only brought to the front of an existing task, it closes at
            // once so the launch flow does not run twice.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_layout);
        privacyPolicyMask = findViewById(R.id.privacy_policy_mask);
        privacyPolicyMask.setOnClickListener(v -> showPrivacyPolicy());

        launchImage = findViewById(R.id.res_img);
        launchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker2.trackEventWithData("launch_screen", "click_launch_screen", "", null);
            }
        });

        logoView = findViewById(R.id.logo);
        skipButton = findViewById(R.id.skip_btn);
        notInterestButton = findViewById(R.id.not_interest);

        skipButton.setOnClickListener(this);
        notInterestButton.setOnClickListener(this);

        adsViewGroup = findViewById(R.id.ads_view_group);

        launchImage.setVisibility(View.INVISIBLE);
        adController = new SplashPresenter();
        adController.setCallback(this);

        logoView.setVisibility(View.INVISIBLE);
        adsViewGroup.setVisibility(View.VISIBLE);
        adController.showSplash();

        // After splash_stay_dur ms (1000 by default) the ads flow is released even if the user
        // taps nothing.
        long splashStayDur = ConfigurationManager.getInstance().get("splash_stay_dur", 1000);
        launchImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyAdsFlow();
            }
        }, splashStayDur);

        int fromApp = WidgetTracker.DEFAULT_VALUE;
        if (intent != null && TextUtils.equals(intent.getStringExtra("SOURCE_APP"),
                AppStoreUtils.KnownApp.EVERNOTE_WIDGET.name())) {
            Tracker2.trackEvent("widget", "open_app", null, 0L);
        }

        // After a recreation that has bootstrap profiles, the engine start and the
        // extended-landing checks are skipped.
        if (savedInstanceState != null && BootstrapManager.hasBootstrapProfiles()) {
            resumeMainLaunchFlow(savedInstanceState);
            return;
        }
        final boolean needToBlockDataUsage = ChinaNetworkUtil.needToBlockDataUsage(this);

        final boolean extendLaunchForOem = JalriDex.getInstance().shouldExtendLoadingForLanding(getApplicationContext());

        final boolean extendLanding = needToBlockDataUsage || extendLaunchForOem || shouldExtendLaunch();

        // Initialize services and fire up engines
        ThreadHelper.runAfterDelayOnBackgroundThread(1500L, new Runnable() {
            @Override
            public void run() {
                LOG.info("onCreate - calling fireUpEngines",null);
                TaskHomeInitializer.initialize(HomeActivity.this);
            }
        });

        if (isDebug) {
            LOG.info("onCreate - blockUsage = " + needToBlockDataUsage + "; shouldExtend = " + extendLaunchForOem + "; extendLanding = " + extendLanding, null);
        }

        // With no reason to extend the launch, the flow resumes at once. Otherwise the launch
        // tasks resume it later and only the progress bar is tinted white.
        if (!extendLanding) {
            resumeMainLaunchFlow(null);
        } else {
            try {
                ProgressBar bar = findViewById(R.id.splash_loading_progress);
                if (bar != null) {
                    bar.getIndeterminateDrawable().setColorFilter(
                            ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN
                    );
                }
            } catch (Exception e) {
                LOG.error("onCreate - exception thrown changing progress color: ", e);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final boolean needToBlockDataUsage = ChinaNetworkUtil.needToBlockDataUsage(this);
        // While data usage is blocked, the launch tasks start only after the user agrees in dialog
        // 5401.
        if (needToBlockDataUsage) {
            if (isDebug) {
                LOG.info("onStart - showing DATA_LAUNCH dialog", null);
            }
            betterShowDialog(5401);
        } else {
            createTasksBlockingLaunch();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("CREATED_IN_MULTIWINDOW_SI", false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (!TabletDetector.isLargeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume because the system can clear immersive flags while the
        // activity is in the background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        SessionUsageTracker.getInstance().recordUserSession(getAccount());
        adController.requestSplash();
    }
}
