/*
 * Runs the sign-in and sign-up landing screen with a two-page outer pager: page 0 is the landing
 * fragment and page 1 is a state fragment that switches among six inner auth screens. The show*
 * methods pick a screen in two one-shot steps. A callback on the outer adapter sets the inner
 * position once its pages are created, then a listener on the state fragment fills fields and
 * requests focus, and each clears itself after running. Results from Google sign-in, Smart Lock
 * credential saving and WeChat arrive through onActivityResult and callback objects, and mostly
 * end in loginAction or handleFinishLoginSuccess. Header visuals, toolbar and image visibility are
 * recomputed from screen size, keyboard state and split-test flags, and a polling scheduler
 * fetches bootstrap info between onResume and onPause.
 */
package com.evernote.ui.landing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.RangedViewPager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.autofill.AutofillManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.account2.BootstrapInfo;
import com.evernote.AppPreferences;
import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.android.state.State;
import com.evernote.client.Account;
import com.evernote.client.BootstrapManager;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteSession;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.RegImagesTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.tracker.Tracker2;
import com.evernote.common.util.AppStoreUtils;
import com.evernote.constants.ServiceUrls;
import com.evernote.engine.oem.JalriDex;
import com.evernote.help.ThrottledScheduler;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.SplitTestPreferenceActivity;
import com.evernote.ui.StateFragment;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import display.DisplayUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global2;
import com.evernote.util.GoogleSignInHelper;
import com.evernote.util.KeyboardVisibilityDetector;
import com.evernote.util.ActivityUtils;
import com.evernote.util.SmartLockHelper;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.TabletDetector;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.obnevio.evertask.wxapi.WeChatUnbindCallback;
import com.obnevio.evertask.wxapi.WechatLoginCallback;
import com.obnevio.evertask.wxapi.WechatLoginHandler;
import com.obnevio.login.LoginHelper;
import com.obnevio.oldEverTask.R;
import com.obnevio.privacy.PrivacyManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registers itself as the outer pager's page-change listener in initUI. Of the three listener
 * methods only onPageSelected does work: it updates the cached current fragment, focus, tracking,
 * swipe range and header. Which inner screen the user sees is decided by the state fragment on
 * outer page 1, not by the outer index alone.
 */
public class LandingActivityV7 extends LandingActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Process-wide WeChat result marker: -1 means none, and onActivityResult stores 1026 when a
     * result arrives with that code. onActionBarHomeIconClicked and showWechatCreateWithMobilePage
     * branch on it, while resetToLanding and the home-icon reset path put it back to -1. Being
     * static, it outlives a single activity instance, so a leftover 1026 keeps changing back
     * navigation and account creation until one of those resets runs.
     */
    public static int wechatResultCode = -1;
    /**
     * Session id copied from the "sessionId" extra of a 1026 result.
     * showWechatCreateWithMobilePage sends it to LoginHelper.createWechatUser while the marker is
     * 1026. No code in this class clears it, so it keeps the last value received.
     */
    private static String wechatSessionId;
    protected static final Logger2 logger;
    /**
     * Set in onCreate from TabletDetector before the first layout pass. refreshOriginalSvgLayouts
     * uses it to choose scale 1.1, the larger description size and centered gravity, and refreshUI
     * uses it to size the test labels.
     */
    private boolean isTablet;
    /**
     * Built lazily by getGoogleApiClient and read directly by startGoogleSignIn and the sign-in
     * button. It therefore stays null, and sign-in only logs an error, until getGoogleApiClient
     * has run with Play services available and supported.
     */
    protected GoogleApiClient googleApiClient;
    /**
     * Drives bootstrap polling: created in onCreate, enqueued in onResume, cancelled in onPause,
     * then shut down and nulled in onDestroy. Its process step enqueues itself again while this
     * field is non-null, which keeps polling running between resume and pause.
     */
    protected ThrottledScheduler<Void> pollingTimer;
    /**
     * Registered with AutofillManager in onCreate only when the autofill split test is on.
     * onDestroy unregisters it only when non-null, so the two checks must stay paired.
     */
    private AutofillManager.AutofillCallback autofillCallback;
    /**
     * Root view inflated in initUI; refreshOriginalSvgLayouts paints its background with the color
     * chosen by the visual-change test.
     */
    private InterceptableRelativeLayout rootLayout;
    protected RangedViewPager viewPager;
    protected LandingPagerAdapter pagerAdapter;
    private View testButtonsContainer;
    private TextView testSettingsText;
    private TextView splitTestText;
    private TextView toggleServiceText;
    /**
     * Header area above the pager. It is hidden while the keyboard is up or a WeChat login runs,
     * and refreshHeader shows it only when the toolbar is hidden.
     */
    private ViewGroup visualSection;
    protected ImageView backButton;
    /**
     * Overlay that blocks the screen while PrivacyManager says the privacy prompt should show. Its
     * visibility is reapplied in initUI and onResume, and a tap on it goes to
     * onPrivacyPolicyClicked.
     */
    View privacyPolicyMask;
    /**
     * Holds the result of PrivacyManager.showIfAllowed so repeated taps on the mask don't stack
     * dialogs. No code in this class sets it back to false.
     */
    boolean privacyDialogShown;
    /**
     * This field and the header views below stay null until refreshOriginalSvgLayouts inflates the
     * original-view stub. That is why setHeaderImagesHidden, showLandingContent and
     * hideLandingContent null-check them.
     */
    protected LinearLayout originalLayout;
    protected View svgStackContainer;
    protected TextView explanationText;
    protected TextView logoText;
    protected TextView accountDescText;
    /**
     * Nullable because the inflated layout may lack the illustration view; each read of it in this
     * class checks for null first.
     */
    @Nullable
    private AppCompatImageView illustrationImage;
    /**
     * Assigned only when refreshOriginalSvgLayouts inflates the header stub, which needs the
     * Google OpenID feature or the visual-change test. Otherwise it stays null and refreshHeader
     * skips all toolbar work.
     */
    protected Toolbar toolbar;
    /**
     * Main-looper handler created in onCreate before the first onConfigurationChanged call;
     * hideLandingContent posts its deferred focus step through it.
     */
    private Handler mainHandler;
    /**
     * Toolbar navigation clicks run the same logic as the system back key, because onBackPressed
     * also calls onActionBarHomeIconClicked.
     */
    private View.OnClickListener homeIconClickListener;
    @State
    protected boolean mIsTestUnset;
    
    public LandingActivityV7() {
        Evernote.isPublicBuild();
        this.privacyDialogShown = false;
        this.homeIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                LandingActivityV7.this.onActionBarHomeIconClicked();
            }
        };
        this.mIsTestUnset = false;
    }
    
    /**
     * Landing content shows only when the keyboard is hidden and no WeChat login is running. In
     * either case the header and the current page's gravity are recomputed afterwards, because
     * both depend on the same keyboard state. Runs on keyboard changes and on configuration
     * changes.
     */
    private void updateLayoutForKeyboard() {
        if (!mIsKeyboardVisible && !this.isDoingWechatLogin()) {
            this.showLandingContent();
        }
        else {
            this.hideLandingContent();
        }
        this.refreshHeader();
        this.updateFragmentGravity();
    }
    
    /**
     * Takes the root view of the outer page under the pager. When that is not a LinearLayout, as
     * with the state fragment page, it falls back to the view of getCurrentFragment, which
     * resolves to the visible inner screen. If neither is a LinearLayout, nothing changes.
     */
    private void updateFragmentGravity() {
        final View item = LandingActivityV7.this.pagerAdapter.getItem(LandingActivityV7.this.viewPager.getCurrentItem()).getView();
        LinearLayout linearLayout = null;
        if (item instanceof LinearLayout) {
            linearLayout = (LinearLayout)item;
        }
        else {
            LinearLayout linearLayout2 = linearLayout;
            if (LandingActivityV7.this.getCurrentFragment() != null) {
                final View view = LandingActivityV7.this.getCurrentFragment().getView();
                if (view instanceof LinearLayout) {
                    linearLayout2 = (LinearLayout)view;
                }
                else {
                    linearLayout2 = linearLayout;
                }
            }
            linearLayout = linearLayout2;
        }
        if (linearLayout != null) {
            // With the keyboard up, gravity is cleared so the content starts at the top. With it
            // down, the content is pinned to the bottom of the page.
            if (mIsKeyboardVisible) {
                linearLayout.setGravity(Gravity.NO_GRAVITY);
            }
            else {
                linearLayout.setGravity(Gravity.BOTTOM);
            }
        }
    }
    
    /**
     * Requests outer index 5 for the WeChat registration flow and 1 otherwise, then tracks
     * ActionCreateAccount. If the pager or adapter is null, nothing happens, the tracking
     * included.
     */
    private void moveToRegistrationPage(final boolean b) {
        if (this.viewPager != null) {
            if (this.pagerAdapter != null) {
                this.viewPager.setCurrentItem(b ? 5 : 1, true);
                Tracker2.trackEvent("internal_android_click", "ActionCreateAccount", null, 0L);
            }
        }
    }
    
    /**
     * Static factory used by LandingPagerAdapter for outer page 0; it applies the same reauth
     * prefill arguments as the login fragment gets.
     */
    static BobLandingFragment createLandingFragment(final LandingActivityV7 landingActivityV7) {
        final BobLandingFragment prefillFragmentArguments = new BobLandingFragment<>();
        landingActivityV7.prefillFragmentArguments((Fragment)prefillFragmentArguments);
        return prefillFragmentArguments;
    }
    
    /**
     * Static so the mask's click lambda can pass the activity in. The flag blocks a second dialog
     * once showIfAllowed has reported one shown.
     */
    public static void onPrivacyPolicyClicked(final LandingActivityV7 landingActivityV7, final View view) {
        if (!landingActivityV7.privacyDialogShown) {
            landingActivityV7.privacyDialogShown = PrivacyManager.INSTANCE.showIfAllowed(landingActivityV7.getContext(), new LandingPrivacyListener(landingActivityV7));
        }
    }
    
    /**
     * Built for dialog id 3976 in buildDialog. The positive button calls
     * AppStoreUtils.updateCurrentApp with the given context, and the negative button only logs.
     */
    public static Dialog buildUnsupportedVersionDialog(final Context context) {
        return (Dialog)new ENAlertDialogBuilder(context).setTitle(R.string.version_unsupported_dlg).setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                LandingActivityV7.logger.debug("buildUnsupportedVersionDialog - positive button clicked", null);
                AppStoreUtils.updateCurrentApp(context);
            }
        }).setNegativeButton(R.string.later_word, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                LandingActivityV7.logger.debug("buildUnsupportedVersionDialog - negative button clicked", null);
            }
        }).create();
    }
    
    /**
     * Built for dialog id 3977. It has the same button wiring as the unsupported-version dialog,
     * with its own title, message and a cancel label.
     */
    public static Dialog buildUpdateAppVersionDialog(final Context context) {
        return (Dialog)new ENAlertDialogBuilder(context).setTitle(R.string.update_evernote_title).setMessage(R.string.update_evernote_error_message).setPositiveButton(R.string.update_evernote, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                LandingActivityV7.logger.debug("buildUpdateAppVersionDialog - positive button clicked", null);
                AppStoreUtils.updateCurrentApp(context);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                LandingActivityV7.logger.debug("buildUpdateAppVersionDialog - negative button clicked", null);
            }
        }).create();
    }
    
    /**
     * Toggles only the SVG stack and the illustration, never the logo or the explanation text.
     * Each view is null-checked because neither exists before the original stub is inflated, and
     * the illustration may be absent from the layout.
     */
    private void setHeaderImagesHidden(final boolean b) {
        if (b) {
            final View svgStackContainer = this.svgStackContainer;
            if (svgStackContainer != null) {
                svgStackContainer.setVisibility(View.GONE);
            }
            final ImageView illustrationImage = (ImageView)this.illustrationImage;
            if (illustrationImage != null) {
                illustrationImage.setVisibility(View.GONE);
            }
        }
        else {
            final View svgStackContainer2 = this.svgStackContainer;
            if (svgStackContainer2 != null) {
                svgStackContainer2.setVisibility(View.VISIBLE);
            }
            final ImageView illustrationImage2 = (ImageView)this.illustrationImage;
            if (illustrationImage2 != null) {
                illustrationImage2.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Acts only on reauthentication. It copies EXTRA_PREFILL_USERNAME from the launching intent
     * into a new arguments bundle set on the fragment. A reauth without that extra still gives the
     * fragment an empty bundle. Any exception is logged, and the caller returns the fragment as it
     * is.
     */
    private void prefillFragmentArguments(final Fragment fragment) {
        try {
            if (this.mReauth) {
                final Bundle arguments = new Bundle();
                if (this.getIntent().hasExtra("EXTRA_PREFILL_USERNAME")) {
                    arguments.putString("EXTRA_PREFILL_USERNAME", this.getIntent().getStringExtra("EXTRA_PREFILL_USERNAME"));
                }
                fragment.setArguments(arguments);
            }
        }
        catch (Exception ex) {
            LandingActivityV7.logger.error("getItem(): tried to prefill email but account info is null", (Throwable)ex);
        }
    }
    
    /**
     * Only EXTRA_LAND_ON_LOGIN changes the outcome: it selects outer page 1. The register, reauth
     * and default cases only log differently, and all of them select page 0. For any non-null
     * intent the header layout is then rebuilt. Called from initUI on a fresh start carrying
     * FROM_ENGINE_HELPER_EXTRA, and from onNewIntent.
     */
    private void processIntent(@Nullable final Intent intent) {
        if (intent == null) {
            LandingActivityV7.logger.warn("processIntent - intent is null; aborting", null);
            return;
        }
        if (intent.getBooleanExtra("EXTRA_LAND_ON_LOGIN", false)) {
            LandingActivityV7.logger.debug("processIntent - EXTRA_LAND_ON_LOGIN is true", null);
            this.viewPager.setCurrentItem(1);
        }
        else {
            if (intent.getBooleanExtra("EXTRA_LAND_ON_REGISTER", false)) {
                LandingActivityV7.logger.debug("processIntent - EXTRA_LAND_ON_REGISTER is true", null);
            }
            else if (this.mReauth) {
                LandingActivityV7.logger.debug("processIntent - mReauth is true", null);
            }
            else {
                LandingActivityV7.logger.debug("processIntent - defaulting to REGISTRATION_POSITION", null);
            }
            this.viewPager.setCurrentItem(0);
        }
        this.refreshOriginalSvgLayouts();
    }
    
    /**
     * The back arrow appears only under the visual-change test, and only when the visible inner
     * screen is a registration or login fragment. The toolbar is touched only if it exists and is
     * either already visible or the Google OpenID feature is on. refreshOriginalSvgLayouts leaves
     * it GONE when that feature is off, so the block then does nothing.
     */
    protected void refreshHeader() {
        if (this.viewPager == null) {
            LandingActivityV7.logger.warn("refreshHeader - mViewPager is null; aborting", null);
            return;
        }
        boolean showBack;
        if (RegVisualCleanupTest.showVisualChange()) {
            final BaseAuthFragment currentFragment;
            if ((currentFragment = this.getCurrentFragment()) instanceof RegistrationFragment) {
                showBack = true;
            }
            else {
                boolean isLogin = false;
                showBack = isLogin;
                if (currentFragment instanceof LoginFragment) {
                    isLogin = true;
                    showBack = isLogin;
                }
            }
        }
        else {
            showBack = false;
        }
        final ViewGroup toolbar = this.toolbar;
        if (toolbar != null && (toolbar.getVisibility() == View.VISIBLE || Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.OPENID_GOOGLE, this.getAccount()))) {
            final TextView textView = (TextView)this.toolbar.findViewById(R.id.title);
            final int defaultElevation = ToolbarUtils.defaultElevation;
            // The title is cleared, so the only content the toolbar shows is the navigation icon.
            textView.setText("");
            boolean showToolbar = true;
            if (showBack) {
                // mutate gives this drawable its own state, so the gray tint below does not change
                // other users of the same cached back icon.
                final Drawable mutate = this.getResources().getDrawable(R.drawable.ic_back_green).mutate();
                if (RegVisualCleanupTest.showVisualChange()) {
                    DrawableCompat.setTint(mutate, this.getResources().getColor(R.color.gray_9a));
                }
                this.toolbar.setNavigationIcon(mutate);
                this.toolbar.setNavigationOnClickListener(this.homeIconClickListener);
            }
            else {
                this.toolbar.setNavigationIcon(null);
                this.toolbar.setNavigationOnClickListener(null);
            }
            // The toolbar and the visual section swap places. With the Google feature on and the
            // keyboard hidden, the toolbar goes GONE and the visual section VISIBLE; with the
            // keyboard up, the reverse. During a WeChat login the visual section is left as it
            // was.
            if (Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.OPENID_GOOGLE, this.getAccount()) && !this.isSoftKeyboardVisible()) {
                showToolbar = false;
            }
            ViewGroup viewGroup;
            int visibility;
            if (showToolbar) {
                viewGroup = this.toolbar;
                visibility = View.VISIBLE;
            }
            else {
                viewGroup = this.toolbar;
                visibility = View.GONE;
            }
            viewGroup.setVisibility(visibility);
            if (!this.isDoingWechatLogin()) {
                final ViewGroup visualSection = this.visualSection;
                int visibility2;
                if (showToolbar) {
                    visibility2 = View.GONE;
                }
                else {
                    visibility2 = View.VISIBLE;
                }
                visualSection.setVisibility(visibility2);
            }
            if (RegVisualCleanupTest.showVisualChange()) {
                // Under the visual-change test the toolbar's elevation is set to zero, so it casts
                // no shadow over the content.
                ViewCompat.setElevation((View)this.toolbar, 0.0f);
            }
        }
    }
    
    /**
     * Rebuilds the header visuals from screen metrics, the tablet flag and split tests. It then
     * refreshes the toolbar, the login and registration screens, and finally refreshUI. It relies
     * on rootLayout and visualSection from initUI, and on the original stub inflating on the first
     * call, because logoText and the other header views are used below without null checks.
     */
    public void refreshOriginalSvgLayouts() {
        // Background is white under the visual-change test and green otherwise; it is applied to
        // the root layout and the visual section near the end.
        final int color = this.getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color.white : R.color.new_evernote_green);
        final FeatureAvailabilityChecker features = Global2.features();
        final FeatureAvailabilityChecker.FeatureType openIdGoogle = FeatureAvailabilityChecker.FeatureType.OPENID_GOOGLE;
        final boolean googleDisabled = !features.checkFeature(openIdGoogle, this.getAccount());
        // The header stub is inflated when the Google OpenID feature is on or the visual-change
        // test applies. With the feature off and the test off, no toolbar is ever created.
        final boolean showHeader = !(googleDisabled && !RegVisualCleanupTest.showVisualChange());
        // A ViewStub replaces itself in the hierarchy when inflated, so this lookup returns null
        // after the first inflation and the block runs once per content view. Later calls reuse
        // the fields assigned here.
        final ViewStub originalStub = (ViewStub)this.findViewById(R.id.landing_original_view_stub);
        if (originalStub != null) {
            originalStub.inflate();
            this.originalLayout = (LinearLayout)this.findViewById(R.id.landing_original_view);
            this.svgStackContainer = this.findViewById(R.id.animated_svg_stack_container);
            this.illustrationImage = (AppCompatImageView)this.findViewById(R.id.image_illustration);
            this.explanationText = (TextView)this.findViewById(R.id.landing_animated_explanation);
            this.logoText = (TextView)this.findViewById(R.id.evernote_logo_view);
            this.accountDescText = (TextView)this.findViewById(R.id.login_account_desc);
            final SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(this.getResources().getText(R.string.landing_animated_explanation));
            // Colors the first four characters of the explanation text with the primary green; the
            // string resource must be at least four characters long for this span range.
            builder.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.green_primary)), 0, 4, 34);
            this.explanationText.setText(builder);
            this.accountDescText.setText(R.string.login_account_desc);
        }
        final TextView logoText = this.logoText;
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)logoText.getLayoutParams();
        final Resources resources = this.getResources();
        // The logo's top margin is 40dp on tall screens and 20dp otherwise (applyDimension unit 1
        // is dip). Tall means display height divided by density above 640. For example, 2560 px at
        // density 3.5 gives about 731, so 40dp; 1920 px at density 3.0 gives exactly 640, which is
        // not above, so 20dp.
        final int smallTopMargin = (int)TypedValue.applyDimension(1, 20.0f, resources.getDisplayMetrics());
        layoutParams.setMargins(0, NetworkUtils.getDisplayHeight() / NetworkUtils.getDensity() > 640.0f ? (int)TypedValue.applyDimension(1, 40.0f, resources.getDisplayMetrics()) : smallTopMargin, 0, 0);
        logoText.setLayoutParams(layoutParams);
        // A small screen means the longer side is under 590dp. A 360x560dp display counts as
        // small; a 360x640dp one does not.
        final int widthDp = NetworkUtils.pxToDp(NetworkUtils.getDisplayWidth());
        final int heightDp = NetworkUtils.pxToDp(NetworkUtils.getDisplayHeight());
        final boolean isSmallScreen = Math.max(widthDp, heightDp) < 590;
        final int stackWidth = this.getResources().getDimensionPixelOffset(R.dimen.landing_svg_stack_width);
        final int stackHeight = this.getResources().getDimensionPixelOffset(R.dimen.landing_svg_stack_height);
        LandingActivityV7.logger.debug("refreshOriginalSVGLayouts(): " + widthDp + "," + heightDp + " < " + 590, null);
        float scale;
        // Stack scale is 0.5 on small screens, 1.1 on tablets and 0.7 otherwise, and the
        // small-screen test wins over the tablet flag. For a 300 px dimension at scale 0.7, the
        // stack gets Math.round(210.0) = 210 px.
        if (isSmallScreen) {
            scale = 0.5f;
            LandingActivityV7.logger.debug("refreshOriginalSVGLayouts(): isSmallScreen", null);
        }
        else if (this.isTablet) {
            scale = 1.1f;
            LandingActivityV7.logger.debug("refreshOriginalSVGLayouts(): isTablet", null);
        }
        else {
            scale = 0.7f;
            LandingActivityV7.logger.debug("refreshOriginalSVGLayouts(): isNormal", null);
        }
        // Only the layout without the visual-change test resizes the stack; the width and height
        // are written into its existing layout params.
        if (!RegVisualCleanupTest.showVisualChange()) {
            final ViewGroup.LayoutParams stackParams = this.svgStackContainer.getLayoutParams();
            stackParams.width = Math.round(stackWidth * scale);
            stackParams.height = Math.round(stackHeight * scale);
        }
        if (this.isTablet) {
            // setTextSize unit 0 is pixels, matching the pixel value that getDimension returns.
            this.explanationText.setTextSize(0, this.getResources().getDimension(R.dimen.landing_evernote_description_text_size_larger));
            this.originalLayout.setGravity(Gravity.CENTER);
        }
        else {
            this.explanationText.setTextSize(0, this.getResources().getDimension(RegVisualCleanupTest.showVisualChange() ? R.dimen.landing_evernote_description_text_size_visual_cleanup : R.dimen.landing_evernote_description_text_size));
            // 17 is Gravity.CENTER and 81 is BOTTOM combined with CENTER_HORIZONTAL. The control
            // image group centers the header; other groups keep it at the bottom.
            this.originalLayout.setGravity(RegImagesTest.isControlGroup() ? 17 : 81);
        }
        if (showHeader) {
            final ViewStub headerStub = (ViewStub)this.findViewById(R.id.landing_header_view_stub);
            if (headerStub != null) {
                headerStub.inflate();
                // The toolbar field is assigned inside this call. Without the visual-change test,
                // the title is stretched to full width (-1 is MATCH_PARENT) and centered.
                ToolbarUtils.setToolbarTitle(this, this.toolbar = (Toolbar)this.findViewById(R.id.toolbar), "", null);
                if (!RegVisualCleanupTest.showVisualChange()) {
                    final TextView titleView = (TextView)this.toolbar.findViewById(R.id.title);
                    titleView.getLayoutParams().width = -1;
                    titleView.setGravity(Gravity.CENTER);
                }
            }
        }
        final LinearLayout originalLayout = this.originalLayout;
        if (originalLayout != null) {
            originalLayout.setVisibility(View.VISIBLE);
        }
        final ViewGroup toolbar = this.toolbar;
        if (toolbar != null) {
            // 0 is VISIBLE and 8 is GONE. Here the toolbar is visible only while the Google
            // feature is on and the soft keyboard shows, and refreshHeader below may change it
            // again.
            toolbar.setVisibility(Global2.features().checkFeature(openIdGoogle, this.getAccount()) && this.isSoftKeyboardVisible() ? 0 : 8);
        }
        // During a WeChat login the visual section keeps whatever state hideLandingContent gave
        // it.
        if (!this.isDoingWechatLogin()) {
            this.visualSection.setVisibility(View.VISIBLE);
        }
        this.rootLayout.setBackgroundColor(color);
        this.visualSection.setBackgroundColor(color);
        final View testButtonsContainer = this.testButtonsContainer;
        // Test buttons are restyled only while shown, which initUI allows only when the feature
        // checker reports available. Under the visual-change test they get a green circle and
        // white text; otherwise a white circle and green text.
        if (testButtonsContainer != null && testButtonsContainer.getVisibility() == View.VISIBLE) {
            final TextView[] views = { this.testSettingsText, this.toggleServiceText, this.splitTestText };
            for (int index = 0; index < 3; index++) {
                final TextView view = views[index];
                view.setBackgroundResource(RegVisualCleanupTest.showVisualChange() ? R.drawable.green_circle : R.drawable.white_circle);
                view.setTextColor(this.getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color.yxcommon_day_ffffff : R.color.v6_green));
            }
        }
        this.refreshHeader();
        // Any exception from looking up or refreshing the two inner screens is logged and
        // swallowed, so the call still reaches refreshUI.
        try {
            final LoginFragmentV7 loginFragment = this.getLoginFragment();
            if (loginFragment != null) {
                loginFragment.refreshViews();
            }
            final RegistrationFragment registrationFragment = this.getRegistrationFragment();
            if (registrationFragment != null) {
                registrationFragment.refreshViews();
            }
        }
        catch (Exception ex) {
            LandingActivityV7.logger.error("refreshViewPagerFragments - exception thrown refreshing fragments: ", (Throwable)ex);
        }
        this.refreshUI();
    }
    
    /**
     * Decides whether the header images fit. It sums the measured heights of the logo,
     * explanation, SVG stack and illustration and compares the sum with the window height.
     * Measured heights are 0 before the first layout pass, so an early call sees a sum of 0.
     */
    public void refreshUI() {
        final boolean isTablet = this.isTablet;
        // Tablet builds that are not public shrink the two test labels to 20 px.
        if (isTablet && !Evernote.isPublicBuild()) {
            this.testSettingsText.setTextSize(0, 20.0f);
            this.splitTestText.setTextSize(0, 20.0f);
        }
        if (this.logoText != null) {
            int height;
            // Landscape takes the shorter window side and portrait the longer one, so in both
            // cases the value is the window's vertical size.
            if (ActivityUtils.isLandscape(this)) {
                height = Math.round(Math.min(NetworkUtils.getWindowWidth(), NetworkUtils.getWindowHeight()));
            }
            else {
                height = Math.round(Math.max(NetworkUtils.getWindowWidth(), NetworkUtils.getWindowHeight()));
            }
            final View[] views = { this.logoText, this.explanationText, this.svgStackContainer, this.illustrationImage };
            int headerElementsHeight = 0;
            for (int index = 0; index < 4; index++) {
                final View view = views[index];
                if (view != null) {
                    headerElementsHeight += view.getHeight();
                }
            }
            // In the layout without the visual-change test, the images hide when the header takes
            // more than a third of the height. For a 1920 px height the limit is 633.6 px, so a
            // 700 px header hides them and a 600 px header keeps them.
            if (!RegVisualCleanupTest.showVisualChange()) {
                LandingActivityV7.logger.debug("refreshUI - height = " + height + "; headerElementsHeight = " + headerElementsHeight, null);
                this.setHeaderImagesHidden(headerElementsHeight > height * 0.33f);
            }
            else if (!RegImagesTest.isControlGroup()) {
                final ImageView illustrationImage = this.illustrationImage;
                if (illustrationImage != null) {
                    illustrationImage.setVisibility(View.VISIBLE);
                    this.illustrationImage.setImageResource(RegImagesTest.getImageDrawableId());
                }
                final int requiredHeight = headerElementsHeight;
                this.originalLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        final LandingActivityV7 activity = LandingActivityV7.this;
                        activity.setHeaderImagesHidden(activity.originalLayout.getHeight() < requiredHeight);
                    }
                });
            }
            // Applied last and without condition, so the DisplayUtils decision overrides the
            // synchronous choice above. Only the posted check can change visibility again later,
            // and onConfigurationChanged forces the images visible on large screens after this.
            this.setHeaderImagesHidden(DisplayUtils.shouldHideHeaderImages(this));
        }
    }
    
    /**
     * Sends the outer pager to page 1. Once the adapter reports its pages created, it sets inner
     * position 0, and once the state fragment's pages exist, it calls applyRegistrationState with
     * null on the registration screen. Both listeners clear themselves after one run.
     */
    protected void returnToRegistration(final boolean b, final Boolean registrationState) {
        this.moveToRegistrationPage(false);
        this.refreshHeader();
        this.pagerAdapter.setPageCallback(new EvernoteFragmentPagerAdapter.PageCallback() {
            @Override
            public void onAllCreated() {
                LandingActivityV7.this.getStateFragment().setPosition(0);
                LandingActivityV7.this.getStateFragment().setPagerAdapterListener(new EvernoteFragmentPagerAdapter.PageCallback() {
                    @Override
                    public void onAllCreated() {
                        final RegistrationFragment registrationFragment = LandingActivityV7.this.getRegistrationFragment();
                        registrationFragment.applyRegistrationState((Boolean)null);
                        LandingActivityV7.this.getStateFragment().setPagerAdapterListener((EvernoteFragmentPagerAdapter.PageCallback)null);
                    }
                    
                    @Override
                    public void onFragmentInstantiated(final int position, final Fragment fragment) {
                    }
                    
                    @Override
                    public void onAllInstantiated() {
                    }
                });
                LandingActivityV7.this.pagerAdapter.setPageCallback((EvernoteFragmentPagerAdapter.PageCallback)null);
            }
            
            @Override
            public void onFragmentInstantiated(final int position, final Fragment fragment) {
            }
            
            @Override
            public void onAllInstantiated() {
            }
        });
    }
    
    /**
     * Needs a logged-in account: it reads the current account's auth token and hands it, with the
     * caller's callback, to WechatLoginHandler.fetchLoginInfo.
     */
    @Override
    protected void bindAccountWithWechat(final WeChatUnbindCallback weChatUnbindCallback) {
        new WechatLoginHandler(null).fetchLoginInfo(this.getAccount().info().getAuthToken(), weChatUnbindCallback);
    }
    
    @Override
    public Dialog buildDialog(int n) {
        final Logger2 logger = LandingActivityV7.logger;
        final StringBuilder sb = new StringBuilder();
        sb.append("LandingActivityV7 overriding buildDialog() id:");
        sb.append(n);
        logger.error(sb.toString(), null);
        // Ids handled here either return their own dialog or, for 982 and 1059, set the
        // network-unreachable message and rewrite the id to 977 or 1052. Those two break out to
        // the recursive call at the end, which routes them through default to super.buildDialog
        // with the message already set. Unknown ids go straight to super.
        switch (n) {
            default: {
                return super.buildDialog(n);
            }
            case 982: {
                this.msDialogMessage = this.getString(R.string.network_is_unreachable);
                LandingActivityV7.logger.debug("buildDialog(): no network, building LOGIN_ERROR dialog", null);
                n = 977;
                break;
            }
            case 983: {
                return this.buildErrorNeutralActionDialog(this.getString(R.string.mobile_used_twofactor_title), this.getString(R.string.mobile_used_twofactor_desc), this.getString(R.string.mobile_used_twofactor_cancel), this.getString(R.string.mobile_used_twofactor_confirm_reg), new Runnable() {
                    @Override
                    public void run() {
                        LandingActivityV7.this.showMobilePage();
                        Tracker2.trackAccountEvent("account_signup", "click_yx_dialog", "2fa_continue_signup", null);
                    }
                });
            }
            case 987: {
                return new ENAlertDialogBuilder(this).setTitle(R.string.binding_account_duplicate_title).setMessage(R.string.binding_account_duplicate_desc).setPositiveButton(R.string.binding_reg_with_email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                        LandingActivityV7.this.showRegistrationPage(true);
                        Tracker2.trackAccountEvent("account_signup", "show_wechat_signup_dialog", "signup_with_email", null);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                        Tracker2.trackAccountEvent("account_signup", "show_wechat_signup_dialog", "cancel_username_phone_conflict", null);
                    }
                }).create();
            }
            case 1061: {
                // msDialogMessage may already hold a message set before the dialog was requested;
                // the generic text is used only when it is null.
                if (this.msDialogMessage == null) {
                    this.msDialogMessage = this.getString(R.string.sso_cannot_find_account_generic);
                    LandingActivityV7.logger.error("buildDialog(): fallback to generic message for \"cannot find account\" dialog", null);
                }
                final View view = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_sso_create, (ViewGroup)null);
                ((TextView)view.findViewById(R.id.message_text)).setText(this.msDialogMessage);
                final TextView textView2 = (TextView)view.findViewById(R.id.legal_text);
                // The legal text is HTML with links, and LinkMovementMethod makes those links
                // clickable inside the dialog.
                textView2.setText(Html.fromHtml(this.getDisclaimerText((String)null)));
                textView2.setMovementMethod(LinkMovementMethod.getInstance());
                return new ENAlertDialogBuilder(this).setTitle(R.string.create_new_account).setView(view).setPositiveButton(this.getString(R.string.create), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                        // Create starts Google sign-in again with request code 1201, which
                        // onActivityResult handles as the registration path.
                        LandingActivityV7.this.startGoogleSignIn(1201);
                    }
                }).setNegativeButton(this.getString(R.string.cancel), (DialogInterface.OnClickListener)null).setCancelable(true).create();
            }
            case 1059: {
                this.msDialogMessage = this.getString(R.string.network_is_unreachable);
                n = 1052;
                break;
            }
            case 1056: {
                // Copies the email typed on the registration screen into the login screen, then
                // shows dialog 1053 instead. Returning null means no dialog is built for 1056
                // itself.
                this.getLoginFragment().prefillUsername(this.getRegistrationFragment().getEmail());
                this.betterShowDialog(1053);
                return null;
            }
            case 3977: {
                return buildUpdateAppVersionDialog(this);
            }
            case 3976: {
                return buildUnsupportedVersionDialog(this);
            }
            case 989: {
                return this.buildErrorNeutralActionDialog(this.getString(R.string.wechat_auth_fail_title), this.getString(R.string.wechat_auth_fail_desc), this.getString(R.string.ok), null, null);
            }
        }
        // Reached only after 982 or 1059 rewrote n. Both new ids land in default, so this
        // recursion goes one level deep.
        return this.buildDialog(n);
    }
    
    /**
     * Clears the WeChat marker and shows the landing header before scrolling to outer page 0. It
     * leaves the back button alone; onWechatOperationFailed hides that separately.
     */
    public void resetToLanding() {
        LandingActivityV7.wechatResultCode = -1;
        this.showLandingContent();
        this.viewPager.setCurrentItem(0, true);
    }

    /** A WeChat sign-in step failed and its dialog was closed: back to the first landing page. */
    public void onWechatOperationFailed() {
        this.resetToLanding();
        this.hideBackButton();
    }
    
    /**
     * Caches the outer page fragment on first use, and onPageSelected replaces the cache through
     * setCurrentFragment. When the cached fragment is the state fragment, the inner screen at its
     * current position is returned instead. Callers therefore get the registration, login or
     * WeChat screen rather than its container.
     */
    @Override
    public BaseAuthFragment getCurrentFragment() {
        if (this.mCurrentFragment == null) {
            this.mCurrentFragment = this.getCurrentPageFragment();
        }
        final BaseAuthFragment mCurrentFragment = this.mCurrentFragment;
        if (mCurrentFragment instanceof StateFragment) {
            final StateFragment stateFragment = (StateFragment)mCurrentFragment;
            return (BaseAuthFragment)stateFragment.getPageFragment(stateFragment.getPosition());
        }
        return super.getCurrentFragment();
    }
    
    @Override
    protected String getDisclaimerText(final String s) {
        return ServiceUrls.formatLegalLinks(this.getString(R.string.registration_disclaimer), null);
    }
    
    @Override
    public GoogleApiClient getGoogleApiClient() {
        // 0 is ConnectionResult.SUCCESS. When Play services are missing or outdated, the current
        // field, possibly null, is returned without building a client.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable((Context)this, com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) != 0) {
            return this.googleApiClient;
        }
        // The client is built at most once, and only when the resolver reports Play services
        // supported. enableAutoManage ties its connection to this activity's lifecycle and sends
        // unresolved failures to the activity; the extra listeners only log.
        if (this.googleApiClient == null && this.mPlayServicesResolver.getAvailability().getSupported()) {
            final GoogleApiClient.OnConnectionFailedListener failedListener = new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {
                    LandingActivityV7.logger.error("initGoogleSignInButton.onConnectionFailed(): " + connectionResult.getErrorCode() + " " + connectionResult.getErrorMessage(), null);
                }
            };
            final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable final Bundle bundle) {
                    LandingActivityV7.logger.debug("initGoogleSignInButton.onConnected()", null);
                }
                
                @Override
                public void onConnectionSuspended(final int i) {
                    LandingActivityV7.logger.error("initGoogleSignInButton.onConnectionSuspended()", null);
                }
            };
            GoogleApiClient client;
            if (!this.mPlayServicesResolver.getAvailability().getSupported()) {
                client = null;
            }
            else {
                final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
                builder.addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInHelper.buildSignInOptions());
                builder.enableAutoManage(this, this);
                builder.addOnConnectionFailedListener(failedListener);
                builder.addConnectionCallbacks(connectionCallbacks);
                client = builder.build();
            }
            this.googleApiClient = client;
        }
        return this.googleApiClient;
    }
    
    /**
     * The login and registration screens both live inside the state fragment on outer page 1, so
     * this getter and getRegistrationTag both return that container's tag.
     */
    @Override
    public String getLoginTag() {
        return this.pagerAdapter.getItem(1).getTag();
    }
    
    @Override
    public String getRegistrationTag() {
        return this.pagerAdapter.getItem(1).getTag();
    }
    
    /**
     * Acts only after the base handling and only if the activity has not exited. Status 1 rebuilds
     * the header layout. If the bootstrap result then lists at least one profile and the current
     * fragment is not being removed, the adapter is notified and rebuilds its tag map. The service
     * label is updated whatever the status.
     */
    @Override
    public void handleBootstrapResult(final Intent intent) {
        super.handleBootstrapResult(intent);
        if (!this.mbIsExited) {
            if (intent != null && intent.getIntExtra("status", 0) == 1) {
                this.refreshOriginalSvgLayouts();
                final BootstrapSession.BootstrapResult bootstrapWrapper = com.evernote.ui.helper.BootstrapManager.getInstance().getBootstrapWrapper();
                if (bootstrapWrapper != null) {
                    final BootstrapInfo bootstrapInfo4 = bootstrapWrapper.getBootstrapInfo();
                    if (bootstrapInfo4 != null && bootstrapInfo4.getProfiles() != null && bootstrapInfo4.getProfiles().size() > 0) {
                        final Fragment currentFragment = this.getCurrentFragment();
                        if (currentFragment != null && !currentFragment.isRemoving()) {
                            final LandingPagerAdapter pagerAdapter = this.pagerAdapter;
                            if (pagerAdapter != null) {
                                pagerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
            this.updateServiceLabel();
        }
    }
    
    /**
     * Updates the service label first, then returns the base result unchanged.
     */
    @Override
    public boolean handleLoginResult(final Intent intent) {
        this.updateServiceLabel();
        return super.handleLoginResult(intent);
    }
    
    /**
     * When the Smart Lock client is connected and b is false, it offers the typed credentials for
     * saving. Username or email and password come from the visible login or registration screen,
     * and the save uses request code 3; onActivityResult turns that result into
     * handleFinishLoginSuccess. Without a connected client, login finishes at once.
     */
    @Override
    protected void handleLoginSuccess(final Account account, final boolean b) {
        final GoogleApiClient smartLockClient = this.mSmartLockClient;
        if (smartLockClient != null && smartLockClient.isConnected() && !b) {
            LandingActivityV7.logger.debug("handleLoginSuccess(): SAVE: Try to save the credentials", null);
            final FinishLoginCallback finishLoginCallback = new FinishLoginCallback();
            Credential credential;
            try {
                final BaseAuthFragment currentFragment = this.getCurrentFragment();
                if (currentFragment instanceof LoginFragment) {
                    final Credential.Builder builder = new Credential.Builder(((LoginFragment)currentFragment).getUsername());
                    builder.setPassword(((LoginFragment)currentFragment).getPassword());
                    credential = builder.build();
                }
                else {
                    // Any other screen, or an exception while reading the fields, finishes login
                    // without saving and returns early. This also skips the task sync started at
                    // the end.
                    if (!(currentFragment instanceof RegistrationFragment)) {
                        LandingActivityV7.logger.error("handleLoginSuccess(): SAVE: No current fragments! can't save credential!!", null);
                        this.handleFinishLoginSuccess();
                        return;
                    }
                    final Credential.Builder builder2 = new Credential.Builder(((RegistrationFragment)currentFragment).getEmail());
                    builder2.setPassword(((RegistrationFragment)currentFragment).getPassword());
                    credential = builder2.build();
                }
            }
            catch (Exception ex) {
                LandingActivityV7.logger.error("handleLoginSuccess(): SAVE: exception trying to initialize credentials for saving", (Throwable)ex);
                this.handleFinishLoginSuccess();
                return;
            }
            SmartLockHelper.saveCredentialToSmartLock(account, this.mSmartLockClient, this, 3, credential, finishLoginCallback);
        }
        else {
            this.handleFinishLoginSuccess();
        }
        // Task sync starts after a save request or an immediate finish, but not after the two
        // early returns above.
        TaskSyncService.startSync(true, false);
    }
    
    /**
     * Builds the views: picks the layout by the visual-change test, wires the back button, test
     * buttons, privacy mask and pager, then selects the starting outer page. The visual-change
     * theme is set before inflating, so the inflated layout uses it.
     */
    @Override
    protected void initUI(final Bundle bundle) {
        this.mInputManager = SystemServices.getInputMethodManagerWrapper(this.getApplicationContext());
        int landing_activity_v7_layout;
        if (RegVisualCleanupTest.showVisualChange()) {
            landing_activity_v7_layout = R.layout.landing_activity_v7_layout_visual_cleanup;
            this.setTheme(R.style.LandingScreenVisualCleanup);
        }
        else {
            landing_activity_v7_layout = R.layout.landing_activity_v7_layout;
        }
        this.setContentView((View)(this.rootLayout = (InterceptableRelativeLayout)this.getLayoutInflater().inflate(landing_activity_v7_layout, (ViewGroup)null, false)));
        (this.backButton = (ImageView)this.findViewById(R.id.landing_activity_back)).setOnClickListener(new LandingBackClickListener(this));
        // The back button starts hidden; hideBackButton hides it again after WeChat failures and
        // home-icon resets.
        this.backButton.setVisibility(View.GONE);
        this.testButtonsContainer = this.findViewById(R.id.test_buttons_container);
        this.testSettingsText = (TextView)this.findViewById(R.id.test_settings);
        this.splitTestText = (TextView)this.findViewById(R.id.split_test_text_view);
        this.toggleServiceText = (TextView)this.findViewById(R.id.toggle_service);
        this.visualSection = (ViewGroup)this.findViewById(R.id.landing_visual_section);
        this.viewPager = (RangedViewPager)this.findViewById(R.id.landing_activity_view_pager);
        this.privacyPolicyMask = this.findViewById(R.id.privacy_policy_mask);
        // 0 is VISIBLE and 8 is GONE.
        this.privacyPolicyMask.setVisibility(PrivacyManager.INSTANCE.shouldShowPrivacy() ? 0 : 8);
        this.privacyPolicyMask.setOnClickListener(view -> onPrivacyPolicyClicked(this, view));
        // Test buttons and their click handlers exist only when the feature checker is available.
        // The service toggle switches the server through BootstrapManager and then refreshes its
        // label.
        if (Global2.features().isAvailable()) {
            this.testButtonsContainer.setVisibility(View.VISIBLE);
            this.testSettingsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LandingActivityV7.this.startActivityForResult(new Intent(LandingActivityV7.this, TestPreferenceActivity.class), 23999);
                }
            });
            this.splitTestText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LandingActivityV7.this.startActivity(new Intent(LandingActivityV7.this, SplitTestPreferenceActivity.class));
                }
            });
            this.toggleServiceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    BootstrapManager.toggleChinaServer();
                    LandingActivityV7.this.updateServiceLabel();
                }
            });
        }
        // An offscreen limit of 6 is more than the two outer pages, so neither page is destroyed
        // when it scrolls out of view.
        this.viewPager.setOffscreenPageLimit(6);
        this.pagerAdapter = new LandingPagerAdapter(this.getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // Clearing first keeps this activity from being registered twice if initUI runs again on
        // the same pager.
        this.viewPager.clearOnPageChangeListeners();
        this.viewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener)this);
        final Intent intent = this.getIntent();
        // A fresh start with FROM_ENGINE_HELPER_EXTRA goes through processIntent. A restore reuses
        // the index saved in onSaveInstanceState, defaulting to 0. Otherwise the pager stays on
        // its first page.
        if (bundle == null && intent != null && intent.hasExtra("FROM_ENGINE_HELPER_EXTRA")) {
            this.processIntent(intent);
        }
        else if (bundle != null) {
            this.viewPager.setCurrentItem(bundle.getInt("current_page_index", 0));
        }
        // Turns on the ranged pager's contiguous range over 0 to 0. onPageSelected later enables
        // it only while page 0 is selected, and the show* methods disable it.
        if (this.viewPager instanceof RangedViewPager) {
            this.viewPager.setContiguousRangeEnabled(true);
            this.viewPager.setSwipeableContiguousRange(0, 0);
        }
    }
    
    /**
     * Used for inner page 1 of BobLandingStateFragment, so the reauth prefill also reaches the
     * login screen.
     */
    @NonNull
    protected LoginFragmentV7 createLoginFragment() {
        final LoginFragmentV7 prefillFragmentArguments = new LoginFragmentV7<>();
        this.prefillFragmentArguments((Fragment)prefillFragmentArguments);
        return prefillFragmentArguments;
    }
    
    /**
     * Outer page 0; the show* methods read its typed email to prefill the next screen.
     */
    public BobLandingFragment getLandingFragment() {
        return (BobLandingFragment)this.pagerAdapter.getItem(0);
    }
    
    /**
     * Returns the outer page under the pager, or null on any exception, such as when the pager or
     * adapter is not set yet.
     */
    protected BaseAuthFragment getCurrentPageFragment() {
        try {
            return (BaseAuthFragment)this.pagerAdapter.getItem(this.viewPager.getCurrentItem());
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Inner index 1 of the state fragment; the cast depends on the page order in
     * BobLandingStateFragment.
     */
    public LoginFragmentV7 getLoginFragment() {
        return (LoginFragmentV7)this.getStateFragment().getPageFragment(1);
    }
    
    /**
     * Inner index 0 of the state fragment, the full registration screen.
     */
    public RegistrationFragment getRegistrationFragment() {
        return (RegistrationFragment)this.getStateFragment().getPageFragment(0);
    }
    
    /**
     * Outer page 1; getItem hands back the existing instance when the base adapter finds one.
     */
    public StateFragment getStateFragment() {
        return (StateFragment)this.pagerAdapter.getItem(1);
    }
    
    protected void hideBackButton() {
        this.backButton.setVisibility(View.GONE);
    }
    
    /**
     * Hides the header area and the original layout, then posts a focus step to the main handler
     * so it runs after this call returns. The step is skipped if the activity is finishing by
     * then.
     */
    public void hideLandingContent() {
        this.visualSection.setVisibility(View.GONE);
        this.visualSection.requestLayout();
        final LinearLayout originalLayout = this.originalLayout;
        if (originalLayout != null) {
            originalLayout.setVisibility(View.GONE);
        }
        this.mainHandler.post((Runnable)new Runnable() {
            @Override
            public void run() {
                if (!LandingActivityV7.this.isFinishing()) {
                    final LoginFragmentV7 loginFragment = LandingActivityV7.this.getLoginFragment();
                    final RegistrationFragment registrationFragment = LandingActivityV7.this.getRegistrationFragment();
                    final Fragment currentFragment = LandingActivityV7.this.getCurrentFragment();
                    // Moving focus away and back re-applies it to the password field.
                    if (currentFragment != null && loginFragment != null ? currentFragment.equals(loginFragment) : false) {
                        if (LandingActivityV7.this.getCurrentFocus() == loginFragment.passwordView) {
                            loginFragment.focusAnchor.requestFocus();
                            loginFragment.passwordView.requestFocus();
                        }
                    }
                    else if ((currentFragment != null && registrationFragment != null ? currentFragment.equals(registrationFragment) : false) && LandingActivityV7.this.getCurrentFocus() == registrationFragment.passwordEdit) {
                        registrationFragment.focusAnchor.requestFocus();
                        registrationFragment.passwordEdit.requestFocus();
                    }
                }
            }
        });
    }
    
    /**
     * Handles both toolbar navigation and the back key. On outer page 0, or without a pager, it
     * falls back to the platform back behavior through super.onBackPressed, which avoids looping
     * through this class's onBackPressed.
     */
    @Override
    public void onActionBarHomeIconClicked() {
        if (this.viewPager != null && this.viewPager.getCurrentItem() != 0) {
            final BaseAuthFragment currentFragment = this.getCurrentFragment();
            boolean b = true;
            if (!(currentFragment instanceof RegistrationFragmentFromWechat) && !(currentFragment instanceof LoginFragmentFromWechat)) {
                b = false;
            }
            // From a WeChat login or registration screen, unless the marker is 1026, back switches
            // to inner position 3, WeChat creation with mobile. Otherwise the marker is cleared,
            // the header returns, the back button hides and the pager scrolls to page 0. This
            // covers the login screen, and a WeChat screen with marker 1026.
            if (b && LandingActivityV7.wechatResultCode != 1026) {
                this.getStateFragment().setPosition(3);
            }
            else {
                LandingActivityV7.wechatResultCode = -1;
                this.showLandingContent();
                this.hideBackButton();
                this.viewPager.setCurrentItem(0, true);
            }
        }
        else {
            super.onBackPressed();
        }
    }
    
    /**
     * After a profile switch, it updates the label and calls onFragmentReady on the current page
     * and on both outer pages, so the current page can be notified twice.
     */
    @Override
    protected void onActionBootstrapProfileSelectionChanged() {
        super.onActionBootstrapProfileSelectionChanged();
        this.updateServiceLabel();
        if (this.getCurrentPageFragment() != null) {
            this.getCurrentPageFragment().onFragmentReady();
        }
        if (this.pagerAdapter != null) {
            for (int n = 0; n < 2; ++n) {
                final BaseAuthFragment baseAuthFragment = (BaseAuthFragment)this.pagerAdapter.getItem(n);
                if (baseAuthFragment != null) {
                    baseAuthFragment.onFragmentReady();
                }
            }
        }
    }
    
    /**
     * Order matters. Result codes 1026 and 1025 are checked before any request code, so they win
     * whatever request started the result. Then come the Smart Lock save (3), the 3001 flow and
     * the 1204 flag reset. A null intent goes to super before the Google request codes are
     * handled.
     */
    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        // Result 1026 stores the marker and session id and opens the WeChat login page; the intent
        // must be non-null here.
        if (n2 == 1026) {
            LandingActivityV7.wechatResultCode = 1026;
            if (intent.hasExtra("sessionId")) {
                LandingActivityV7.wechatSessionId = intent.getStringExtra("sessionId");
            }
            this.showLoginPage(false, false, false, true, false);
            return;
        }
        // Result 1025 logs in with the returned token when the extra is present; otherwise it
        // returns without doing anything.
        if (n2 == 1025) {
            if (intent.hasExtra("authenticationToken")) {
                this.loginWithAuthToken(intent.getStringExtra("authenticationToken"));
            }
            return;
        }
        if (n == 3) {
            // -1 is RESULT_OK. Whether the credentials were saved or the user cancelled, login
            // completes.
            if (n2 == -1) {
                LandingActivityV7.logger.debug("onActivityResult(): SAVE: OK", null);
                ToastUtils.makeResourceToast(R.string.credentials_saved, 0).show();
            }
            else {
                LandingActivityV7.logger.debug("onActivityResult(): SAVE: Canceled by user", null);
            }
            this.handleFinishLoginSuccess();
            return;
        }
        // Request 3001: result 4001 logs in with the AUTHTOKEN extra and 4002 opens the WeChat
        // mobile creation page. Either way it then continues to the checks below.
        if (n == 3001) {
            if (n2 == 4001) {
                this.loginWithAuthToken(intent.getStringExtra("AUTHTOKEN"));
            }
            else if (n2 == 4002) {
                this.showWechatCreateWithMobilePage();
            }
        }
        else if (n == 1204) {
            // Request 1204 clears the Google SSO flag here, then continues to its switch case
            // below.
            PreferenceRegistry.GOOGLE_SSO_SIGNED_IN.clear();
        }
        if (intent == null) {
            super.onActivityResult(n, n2, intent);
            return;
        }
        if (n == 3) {
            LandingActivityV7.logger.error("onActivityResult(): RC_SAVE_CREDENTIALS should not reach this point.", null);
            return;
        }
        switch (n) {
            // Registration path. A non-null token result tracks success, requests registration
            // URLs and shows progress. It then clears the stored OpenID email, name and photo and
            // stores the token as the id token. A null result does nothing, and exceptions are
            // swallowed.
            case 1201: {
                this.handleGoogleSignInResult(intent, n2, new GoogleSignInCallback() {
                    @Override
                    public void onSignInResult(final String s, final GoogleSignInAccount googleSignInAccount) {
                        if (s != null) {
                            try {
                                Tracker2.trackEvent("account_sso", "success_google_sso_signup", "google_sso", 1L);
                                LandingActivityV7.this.requestRegistrationUrls();
                                LandingActivityV7.this.showGenericProgressDialog();
                                PreferenceRegistry.OPENID_EMAIL.clear();
                                PreferenceRegistry.OPENID_NAME.clear();
                                PreferenceRegistry.OPENID_PHOTO_URL.clear();
                                PreferenceRegistry.OPENID_ID_TOKEN.set(s);
                            }
                            catch (Exception ex) {}
                        }
                    }
                });
                return;
            }
            // Login path: tracks success and passes the result, null included, to loginOpenId.
            case 1202: {
                this.handleGoogleSignInResult(intent, n2, new GoogleSignInCallback() {
                    @Override
                    public void onSignInResult(final String s, final GoogleSignInAccount googleSignInAccount) {
                        Tracker2.trackEvent("account_sso", "success_google_sso_login", "google_sso", 1L);
                        LandingActivityV7.this.loginOpenId(s);
                    }
                });
                return;
            }
            // 1203 is the request code of the Play services error dialog started from the sign-in
            // button; its result is ignored here.
            case 1203: {
                break;
            }
            // Builds login params from the returned intent and starts loginAction with them.
            case 1204: {
                this.loginAction(new EvernoteSession.LoginParams(intent));
                return;
            }
            default: {
                super.onActivityResult(n, n2, intent);
                break;
            }
        }
    }
    
    /**
     * The back key shares the toolbar home-icon logic.
     */
    @Override
    public void onBackPressed() {
        this.onActionBarHomeIconClicked();
    }
    
    /**
     * Rebuilds the header and the keyboard-dependent layout on every configuration change. On
     * large screens the header images are then forced visible, overriding refreshUI's decision.
     * onCreate also calls this with the current configuration.
     */
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.refreshOriginalSvgLayouts();
        this.updateLayoutForKeyboard();
        if (TabletDetector.isLargeScreen()) {
            this.setHeaderImagesHidden(false);
        }
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        // Cleared before anything else, so a Google sign-in flag from an earlier session does not
        // carry into this screen.
        PreferenceRegistry.GOOGLE_SSO_SIGNED_IN.clear();
        // Split-test exposure is tracked only on a fresh start, not when the activity is recreated
        // from saved state.
        if (bundle == null) {
            Tracker2.trackTestEvent("internal_android_register", "LandingCardVisible", "control");
            final AutofillTest.Companion companion = AutofillTest.Companion;
            Tracker2.trackTestEvent("split_test", "DRDNOTE_28241_Autofill", companion.isAutofillEnabled() ? "B_Autofill" : "A_Control");
        }
        // The autofill listener is registered before super.onCreate, and AutofillManager needs API
        // 26, as the callback annotation states. Event 1 is EVENT_INPUT_SHOWN and 3 is
        // EVENT_INPUT_UNAVAILABLE; each is tracked only for the landing email field.
        if (AutofillTest.Companion.isAutofillEnabled()) {
            final int none = ErrorReporter.NONE;
            this.autofillCallback = new AutofillManager.AutofillCallback() {
                @Override
                @SuppressLint("SwitchIntDef")
                @TargetApi(26)
                public void onAutofillEvent(@NonNull final View view, final int i) {
                    super.onAutofillEvent(view, i);
                    if (i == 1) {
                        if (AutofillTest.Companion.isAutofillEnabled() && view.getId() == R.id.landing_email) {
                            Tracker2.trackTestEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_recommend_email");
                        }
                    }
                    else if (i == 3 && AutofillTest.Companion.isAutofillEnabled() && view.getId() == R.id.landing_email) {
                        Tracker2.trackTestEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_unavailable");
                    }
                }
            };
            this.getSystemService(AutofillManager.class).registerCallback(this.autofillCallback);
        }
        super.onCreate(bundle);
        // Tracks whether the launch screen appeared after a logout or at app startup.
        Tracker2.trackAccountEvent("account", "login_action", com.evernote.ui.helper.BootstrapManager.getInstance().isAfterLogout() ? "view_launch_screen_after_logout" : "view_launch_screen_at_startup", null);
        // Each run requests bootstrap info when online. Failures are logged and, outside public
        // builds, shown as a toast. The finally block enqueues again whatever the outcome, so
        // polling continues until onPause cancels it or onDestroy nulls the field.
        this.pollingTimer = new ThrottledScheduler<Void>(3000L, true) {
            @Override
            public void process(final Void unused) {
                try {
                    try {
                        if (!NetworkUtils.isOffline(LandingActivityV7.this)) {
                            LandingActivityV7.this.getBootstrapInfo();
                        }
                    }
                    catch (Exception ex) {
                        ThrottledScheduler.LOGGER.error("Polling network check failed", null);
                        if (!Evernote.isPublicBuild()) {
                            ToastUtils.showText("Polling network check failed", 1);
                        }
                    }
                }
                finally {
                    if (LandingActivityV7.this.pollingTimer != null) {
                        LandingActivityV7.this.pollingTimer.enqueue(null);
                    }
                }
            }
        };
        // When JalriDex holds a cached response, its most recent one is shown on this screen.
        final boolean hasCachedResponse = JalriDex.getInstance().hasCachedResponse();
        LandingActivityV7.logger.error("onCreate - hasCachedOEMResponse = " + hasCachedResponse, null);
        if (hasCachedResponse) {
            JalriDex.getInstance().showMostRecentOEMResponse(this, "LandingActivityV7");
        }
        // The handler and the tablet flag must be set before the onConfigurationChanged call
        // below. That call runs refreshOriginalSvgLayouts, which reads isTablet, and may run
        // hideLandingContent, which posts to mainHandler. It also needs the views assigned in
        // initUI.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.isTablet = TabletDetector.isTablet();
        this.onConfigurationChanged(this.getResources().getConfiguration());
        // Keyboard show and hide events arrive through onSoftKeyboardStateChanged.
        new KeyboardVisibilityDetector(this).addListener(this);
        WidgetFleActivity.setNewLandingLoggedIn(this, false);
        // With this false, onPageSelected leaves the keyboard open when pages change.
        this.mHideKeyboardOnTransition = false;
    }
    
    @Override
    protected void onDestroy() {
        // Shutting down and nulling the scheduler stops the re-enqueue in its finally block.
        super.onDestroy();
        if (this.pollingTimer != null) {
            this.pollingTimer.shutdown();
            this.pollingTimer = null;
        }
        if (this.autofillCallback != null) {
            final int none = ErrorReporter.NONE;
            this.getSystemService(AutofillManager.class).unregisterCallback(this.autofillCallback);
        }
    }
    
    /**
     * Unlike initUI, every new intent goes through processIntent, whatever extras it carries.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        LandingActivityV7.logger.debug("onNewIntent - called", null);
        super.onNewIntent(intent);
        this.processIntent(intent);
    }
    
    @Override
    public void onPageScrollStateChanged(final int n) {
    }
    
    @Override
    public void onPageScrolled(final int n, final float n2, final int n3) {
    }
    
    /**
     * Steps in order: an optional keyboard hide, caching the new page fragment, tracking and
     * focus, gravity, onFinished, swipe range, then the header. Password focus is requested only
     * while the keyboard is already visible, with 200 passed as the delay to setKeyboardFocus.
     */
    @Override
    public void onPageSelected(final int n) {
        final boolean hideKeyboardOnTransition = this.mHideKeyboardOnTransition;
        if (hideKeyboardOnTransition) {
            this.mInputManager.hideSoftInput(this.viewPager.getWindowToken(), 0);
        }
        final BaseAuthFragment currentPageFragment = this.getCurrentPageFragment();
        this.setCurrentFragment(currentPageFragment);
        String trackingCategory = null;
        if (currentPageFragment instanceof RegistrationFragment) {
            Tracker2.trackPageView("/registration");
            if (mIsKeyboardVisible) {
                final RegistrationFragment registrationFragment = (RegistrationFragment)currentPageFragment;
                registrationFragment.passwordEdit.requestFocus();
                try {
                    NetworkUtils.setKeyboardFocus(registrationFragment.passwordEdit, 200);
                }
                catch (Exception ex) {
                    LandingActivityV7.logger.error("setKeyboardFocus failed in onPageSelected", (Throwable)ex);
                }
            }
            trackingCategory = "internal_android_register";
        }
        else if (currentPageFragment instanceof LoginFragment) {
            Tracker2.trackPageView("/login");
            if (mIsKeyboardVisible) {
                final LoginFragment loginFragment = (LoginFragment)currentPageFragment;
                loginFragment.passwordView.requestFocus();
                try {
                    NetworkUtils.setKeyboardFocus(loginFragment.passwordView, 200);
                }
                catch (Exception ex) {
                    LandingActivityV7.logger.error("setKeyboardFocus failed in onPageSelected", (Throwable)ex);
                }
            }
            trackingCategory = "internal_android_login";
        }
        this.updateFragmentGravity();
        // onFinished runs for any non-null page, while the LandingCardVisible event is sent only
        // for login or registration pages.
        if (currentPageFragment != null) {
            currentPageFragment.onFinished();
            if (trackingCategory != null) {
                Tracker2.trackTestEvent(trackingCategory, "LandingCardVisible", "control");
            }
        }
        // Swiping within the contiguous range is allowed only on outer page 0.
        this.viewPager.setContiguousRangeEnabled(n == 0);
        this.refreshHeader();
    }
    
    @Override
    public void onPause() {
        // Cancelling drops pending polls; onResume enqueues again.
        super.onPause();
        if (this.pollingTimer != null) {
            this.pollingTimer.cancel();
        }
        LandingActivityV7.logger.debug("Cancelling mScheduler callbacks in onPause()", null);
    }
    
    @Override
    public void onResume() {
        // On resume the privacy mask, header layout, image fit, service label and polling are
        // reapplied in this order.
        super.onResume();
        final View privacyPolicyMask = this.privacyPolicyMask;
        if (privacyPolicyMask != null) {
            privacyPolicyMask.setVisibility(PrivacyManager.INSTANCE.shouldShowPrivacy() ? 0 : 8);
        }
        this.refreshOriginalSvgLayouts();
        this.refreshUI();
        this.updateServiceLabel();
        if (this.pollingTimer != null) {
            this.pollingTimer.enqueue(null);
        }
    }
    
    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        LandingActivityV7.logger.debug("onSaveInstanceState() - starting", null);
        // The saved index is read back by initUI when the activity is recreated.
        bundle.putInt("current_page_index", this.viewPager.getCurrentItem());
        super.onSaveInstanceState(bundle);
    }
    
    @Override
    public void onSoftKeyboardStateChanged(final boolean b) {
        // Re-applies landing content visibility, header and gravity for the new keyboard state.
        super.onSoftKeyboardStateChanged(b);
        this.updateLayoutForKeyboard();
    }
    
    /**
     * An empty code hides progress and shows dialog 989, the auth failure dialog from buildDialog.
     * Otherwise progress shows and the code goes to verifyWechatAuth. Success logs in with
     * content.authToken, failure shows the error, and a needed registration either creates the
     * account directly or opens the mobile page. Exceptions thrown while setting this up are only
     * printed.
     */
    @Override
    protected void onWechatCodeReturned(final String s) {
        try {
            final WechatLoginHandler wechatLoginHandler = new WechatLoginHandler(null);
            if (TextUtils.isEmpty(s)) {
                this.hideGenericProgressDialog();
                this.betterShowDialog(989);
            }
            else {
                this.showGenericProgressDialog();
                wechatLoginHandler.verifyWechatAuth(new WechatLoginCallback() {
                    @Override
                    public void onNeedRegister() {
                        // Defaults to false, so the mobile binding page is shown unless the
                        // configuration enables direct account creation.
                        if (config.ConfigurationManager.getInstance().get("skipBindPhoneNumberEnabled", false)) {
                            wechatLoginHandler.startWechatCreateAccount(LandingActivityV7.this);
                        }
                        else {
                            LandingActivityV7.this.showWechatCreateWithMobilePage();
                        }
                        LandingActivityV7.this.hideGenericProgressDialog();
                    }
                    
                    @Override
                    public void onFailure(final String s) {
                        LandingActivityV7.this.hideGenericProgressDialog();
                        LandingActivityV7.this.showLoginError(s);
                        Tracker2.trackAccountEvent("account_signup", "show_wechat_login_dialog", "authentication_failed", null);
                    }
                    
                    @Override
                    public void onSuccess(final JSONObject jsonObject) {
                        final String string = jsonObject.optJSONObject("content").optString("authToken");
                        LandingActivityV7.this.loginWithAuthToken(string);
                    }
                    
                    @Override
                    public Context getContext() {
                        return LandingActivityV7.this;
                    }
                }, s);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * When the superclass does not handle the tag, the outer pager scrolls to the index stored for
     * it in pageTags, so the tag must be present in that map.
     */
    @Override
    public boolean showFragment(final String s, @Nullable final Bundle bundle) {
        final boolean showFragment = super.showFragment(s, bundle);
        if (!showFragment) {
            this.viewPager.setCurrentItem(this.pagerAdapter.pageTags.get(s), true);
        }
        return showFragment;
    }
    
    /**
     * Reverses hideLandingContent, without the deferred focus step.
     */
    public void showLandingContent() {
        this.visualSection.setVisibility(View.VISIBLE);
        this.visualSection.requestLayout();
        final LinearLayout originalLayout = this.originalLayout;
        if (originalLayout != null) {
            originalLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * wechatLogin selects the Wechat login page (inner 4) and hides the landing content.
     * showMobileEntrance shows the create-mobile entrance; the other flags set the login
     * fragment's fields of the same name.
     */
    @Override
    public void showLoginPage(final boolean showMobileEntrance, final boolean switchOnPasswordError, final boolean closeOnBack, final boolean wechatLogin, final boolean resetPasswordMode) {
        // The landing header is hidden for a WeChat login or while the keyboard is visible.
        if (wechatLogin || mIsKeyboardVisible) {
            this.hideLandingContent();
        }
        else {
            this.showLandingContent();
        }
        // Swiping is turned off while a form screen is shown; onPageSelected turns it back on for
        // page 0.
        this.viewPager.setContiguousRangeEnabled(false);
        this.pagerAdapter.setPageCallback(new EvernoteFragmentPagerAdapter.PageCallback() {
            @Override
            public void onAllCreated() {
                // The email is read from the current inner screen before its position changes. It
                // comes from the WeChat mobile screen's account name, the WeChat registration
                // email, or otherwise the landing page's typed email.
                final BaseAuthFragment currentFragment = LandingActivityV7.this.getCurrentFragment();
                final String email;
                if (currentFragment instanceof WechatCreateWithMobileFragment) {
                    email = ((WechatCreateWithMobileFragment)currentFragment).getAccountName();
                }
                else if (currentFragment instanceof RegistrationFragmentFromWechat) {
                    email = ((RegistrationFragmentFromWechat)currentFragment).getEmail();
                }
                else {
                    email = LandingActivityV7.this.getLandingFragment().getEmailText();
                }
                // Inner position 4 for a WeChat login and 1 otherwise; the inner listener below
                // completes the setup once the state fragment's pages exist.
                LandingActivityV7.this.getStateFragment().setPosition(wechatLogin ? 4 : 1);
                LandingActivityV7.this.getStateFragment().setPagerAdapterListener(new EvernoteFragmentPagerAdapter.PageCallback() {
                    @Override
                    public void onAllCreated() {
                        LoginFragmentV7 loginFragmentV7;
                        if (wechatLogin) {
                            // A WeChat login takes inner page 4 and prepares it. Otherwise the
                            // regular login screen gets password focus when its password view
                            // exists.
                            final LoginFragmentFromWechat wechatFragment = (LoginFragmentFromWechat)LandingActivityV7.this.getStateFragment().getPageFragment(4);
                            loginFragmentV7 = wechatFragment;
                            wechatFragment.prepareWechatLogin();
                        }
                        else {
                            loginFragmentV7 = LandingActivityV7.this.getLoginFragment();
                            if (loginFragmentV7.passwordView != null) {
                                final LoginFragmentV7 loginFragmentV7_2 = loginFragmentV7;
                                loginFragmentV7_2.passwordView.requestFocus();
                            }
                        }
                        // Both paths then get the prefilled name, the mobile-entrance visibility
                        // and the three flags. updateResetPasswordTip runs afterwards so the tip
                        // reflects resetPasswordMode.
                        loginFragmentV7.prefillUsername(email);
                        int visibility;
                        if (showMobileEntrance) {
                            visibility = View.VISIBLE;
                        }
                        else {
                            visibility = View.GONE;
                        }
                        loginFragmentV7.createMobileEntrance.setVisibility(visibility);
                        loginFragmentV7.switchOnPasswordError = switchOnPasswordError;
                        loginFragmentV7.closeOnBack = closeOnBack;
                        loginFragmentV7.resetPasswordMode = resetPasswordMode;
                        loginFragmentV7.updateResetPasswordTip();
                        // The listener clears itself, so later page creation does not repeat this
                        // setup.
                        LandingActivityV7.this.getStateFragment().setPagerAdapterListener((EvernoteFragmentPagerAdapter.PageCallback)null);
                    }
                    
                    @Override
                    public void onFragmentInstantiated(final int position, final Fragment fragment) {
                    }
                    
                    @Override
                    public void onAllInstantiated() {
                    }
                });
                LandingActivityV7.this.pagerAdapter.setPageCallback((EvernoteFragmentPagerAdapter.PageCallback)null);
            }
            
            @Override
            public void onFragmentInstantiated(final int position, final Fragment fragment) {
            }
            
            @Override
            public void onAllInstantiated() {
            }
        });
        if (this.viewPager != null && this.pagerAdapter != null) {
            // Outer index 4 or 1, tracked as ActionSignIn only when the pager and adapter exist.
            this.viewPager.setCurrentItem(wechatLogin ? 4 : 1, true);
            Tracker2.trackEvent("internal_android_click", "ActionSignIn", null, 0L);
        }
        this.refreshHeader();
    }
    
    /**
     * Opens mobile account creation at inner position 2. The landing page's email is copied in,
     * then views are refreshed and input focused. Landing content visibility is left unchanged.
     */
    @Override
    public void showMobilePage() {
        this.viewPager.setContiguousRangeEnabled(false);
        this.pagerAdapter.setPageCallback(new EvernoteFragmentPagerAdapter.PageCallback() {
            @Override
            public void onAllCreated() {
                LandingActivityV7.this.getStateFragment().setPosition(2);
                LandingActivityV7.this.getStateFragment().setPagerAdapterListener(new EvernoteFragmentPagerAdapter.PageCallback() {
                    @Override
                    public void onAllCreated() {
                        final MobileCreateFragment mobileCreateFragment = (MobileCreateFragment)LandingActivityV7.this.getStateFragment().getPageFragment(2);
                        mobileCreateFragment.setEmailText(LandingActivityV7.this.getLandingFragment().getEmailText());
                        mobileCreateFragment.updateViews();
                        mobileCreateFragment.requestInputFocus();
                        LandingActivityV7.this.getStateFragment().setPagerAdapterListener((EvernoteFragmentPagerAdapter.PageCallback)null);
                    }
                    
                    @Override
                    public void onFragmentInstantiated(final int position, final Fragment fragment) {
                    }
                    
                    @Override
                    public void onAllInstantiated() {
                    }
                });
                LandingActivityV7.this.pagerAdapter.setPageCallback((EvernoteFragmentPagerAdapter.PageCallback)null);
            }
            
            @Override
            public void onFragmentInstantiated(final int position, final Fragment fragment) {
            }
            
            @Override
            public void onAllInstantiated() {
            }
        });
        if (this.viewPager != null && this.pagerAdapter != null) {
            this.viewPager.setCurrentItem(2, true);
        }
        this.refreshHeader();
    }
    
    /**
     * b true opens WeChat registration at inner 5 with the header hidden. b false opens full
     * registration at inner 0 with the header shown.
     */
    @Override
    public void showRegistrationPage(final boolean b) {
        if (b) {
            this.hideLandingContent();
        }
        else {
            this.showLandingContent();
        }
        this.viewPager.setContiguousRangeEnabled(false);
        this.pagerAdapter.setPageCallback(new EvernoteFragmentPagerAdapter.PageCallback() {
            @Override
            public void onAllCreated() {
                final StateFragment stateFragment = LandingActivityV7.this.getStateFragment();
                int position;
                if (b) {
                    position = 5;
                }
                else {
                    position = 0;
                }
                stateFragment.setPosition(position);
                LandingActivityV7.this.getStateFragment().setPagerAdapterListener(new EvernoteFragmentPagerAdapter.PageCallback() {
                    @Override
                    public void onAllCreated() {
                        if (b) {
                            final RegistrationFragmentFromWechat registrationFragmentFromWechat = (RegistrationFragmentFromWechat)LandingActivityV7.this.getStateFragment().getPageFragment(5);
                            final String email = LandingActivityV7.this.getLandingFragment().getEmailText();
                            // If the email field does not exist yet, the email is passed as
                            // EXTRA_PREFILL_USERNAME arguments instead. Focus then goes to the
                            // email field on the WeChat screen and to the password field on the
                            // full one.
                            if (registrationFragmentFromWechat.emailEdit != null) {
                                registrationFragmentFromWechat.emailEdit.setText(email);
                            }
                            else {
                                final Bundle arguments = new Bundle();
                                arguments.putString("EXTRA_PREFILL_USERNAME", email);
                                registrationFragmentFromWechat.setArguments(arguments);
                            }
                            if (registrationFragmentFromWechat.emailEdit != null) {
                                registrationFragmentFromWechat.emailEdit.requestFocus();
                            }
                            LandingActivityV7.this.getStateFragment().setPagerAdapterListener((EvernoteFragmentPagerAdapter.PageCallback)null);
                        }
                        else {
                            final RegistrationFragment registrationFragment = LandingActivityV7.this.getRegistrationFragment();
                            final String email2 = LandingActivityV7.this.getLandingFragment().getEmailText();
                            if (registrationFragment.emailEdit != null) {
                                registrationFragment.emailEdit.setText(email2);
                            }
                            else {
                                final Bundle arguments2 = new Bundle();
                                arguments2.putString("EXTRA_PREFILL_USERNAME", email2);
                                registrationFragment.setArguments(arguments2);
                            }
                            if (registrationFragment.passwordEdit != null) {
                                registrationFragment.passwordEdit.requestFocus();
                            }
                            LandingActivityV7.this.getStateFragment().setPagerAdapterListener((EvernoteFragmentPagerAdapter.PageCallback)null);
                        }
                    }
                    
                    @Override
                    public void onFragmentInstantiated(final int position, final Fragment fragment) {
                    }
                    
                    @Override
                    public void onAllInstantiated() {
                    }
                });
                LandingActivityV7.this.pagerAdapter.setPageCallback((EvernoteFragmentPagerAdapter.PageCallback)null);
            }
            
            @Override
            public void onFragmentInstantiated(final int position, final Fragment fragment) {
            }
            
            @Override
            public void onAllInstantiated() {
            }
        });
        // Scrolls the outer pager and tracks ActionCreateAccount.
        this.moveToRegistrationPage(b);
    }
    
    /**
     * With marker 1026 the account is created straight from the stored session id instead of
     * opening the mobile page. A code of 200 or 202 with content.authenticationToken logs in; any
     * other response shows the WeChat failure dialog, and a network error shows a toast.
     */
    @Override
    public void showWechatCreateWithMobilePage() {
        if (LandingActivityV7.wechatResultCode == 1026) {
            LoginHelper.createWechatUser(this, LandingActivityV7.wechatSessionId, new LoginHelper.CreateUserCallback() {
                @Override
                public void onSuccess(final JSONObject jsonObject) {
                    if (jsonObject.has("code")) {
                        final int optInt = jsonObject.optInt("code");
                        if ((optInt == 200 || optInt == 202) && jsonObject.has("content")) {
                            final JSONObject optJSONObject = jsonObject.optJSONObject("content");
                            if (optJSONObject.has("authenticationToken")) {
                                LandingActivityV7.this.loginWithAuthToken(optJSONObject.optString("authenticationToken"));
                                return;
                            }
                        }
                    }
                    LoginHelper.showWechatFailDialogAndNotify(LandingActivityV7.this);
                }
                
                @Override
                public void onError(final Exception ex) {
                    ToastUtils.showShortResource(R.string.net_error);
                }
            });
            return;
        }
        // Without the marker, it hides progress and the header and opens inner page 3, whose input
        // gets focus once created.
        Tracker2.trackAccountEvent("account_signup", "show_wechat_signup_page", "phone", null);
        this.hideGenericProgressDialog();
        this.hideLandingContent();
        this.viewPager.setContiguousRangeEnabled(false);
        this.pagerAdapter.setPageCallback(new EvernoteFragmentPagerAdapter.PageCallback() {
            @Override
            public void onAllCreated() {
                LandingActivityV7.this.getStateFragment().setPosition(3);
                LandingActivityV7.this.getStateFragment().setPagerAdapterListener(new EvernoteFragmentPagerAdapter.PageCallback() {
                    @Override
                    public void onAllCreated() {
                        ((WechatCreateWithMobileFragment)LandingActivityV7.this.getStateFragment().getPageFragment(3)).requestInputFocus();
                        LandingActivityV7.this.getStateFragment().setPagerAdapterListener((EvernoteFragmentPagerAdapter.PageCallback)null);
                    }
                    
                    @Override
                    public void onFragmentInstantiated(final int position, final Fragment fragment) {
                    }
                    
                    @Override
                    public void onAllInstantiated() {
                    }
                });
                LandingActivityV7.this.pagerAdapter.setPageCallback((EvernoteFragmentPagerAdapter.PageCallback)null);
            }
            
            @Override
            public void onFragmentInstantiated(final int position, final Fragment fragment) {
            }
            
            @Override
            public void onAllInstantiated() {
            }
        });
        if (this.viewPager != null && this.pagerAdapter != null) {
            this.viewPager.setCurrentItem(3, true);
        }
        this.refreshHeader();
    }
    
    /**
     * Reads the field directly. With a null client it only logs, so getGoogleApiClient must
     * already have produced a client.
     */
    public void startGoogleSignIn(final int n) {
        final GoogleApiClient client = this.googleApiClient;
        if (client != null) {
            this.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(client), n);
        }
        else {
            LandingActivityV7.logger.error("GoogleApiClient is null", null);
        }
    }
    
    /**
     * Does nothing without Play services support. Otherwise it builds the client first so a later
     * click can start sign-in, and it sets the button text.
     */
    public void initGoogleSignInButton(@NonNull final View button, final int requestCode) {
        if (!this.mPlayServicesResolver.getAvailability().getSupported()) {
            LandingActivityV7.logger.debug("initGoogleSignInButton(): Device doesn't have Google Play Services, aborting.", null);
            return;
        }
        this.getGoogleApiClient();
        ((TextView)button.findViewById(R.id.sign_in_with_google_text_view)).setText(R.string.continue_with_google);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Tracker2.trackEvent("account_sso", "click_google_sso", "google_sso", 1L);
                if (AutofillTest.Companion.isAutofillEnabled()) {
                    Tracker2.trackTestEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_continue_with_Google");
                }
                final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                // A non-zero code means Play services are not usable. User-resolvable errors open
                // the Play services dialog with request 1203, others show a snackbar, and sign-in
                // does not start.
                final int errorCode = availability.isGooglePlayServicesAvailable(LandingActivityV7.this);
                if (errorCode != 0) {
                    LandingActivityV7.logger.error("GoogleApiAvailability: errorCode:" + errorCode, null);
                    if (availability.isUserResolvableError(errorCode)) {
                        availability.showErrorDialogFragment(LandingActivityV7.this, errorCode, 1203, null);
                    }
                    else {
                        SnackbarUtils.showSnackbar(button, availability.getErrorString(errorCode), null, null, 0);
                    }
                    return;
                }
                // 1201 is tracked as a registration click and 1202 as a login click; other request
                // codes are not tracked.
                if (requestCode != 1201) {
                    if (requestCode == 1202) {
                        Tracker2.trackAccountEvent("account", "login_action", "google_openid_button_click", null);
                    }
                }
                else {
                    Tracker2.trackAccountEvent("account", "registration_action", "google_openid_button_click", null);
                }
                // Offline, login shows dialog 982 and other requests 1059, both rendered by
                // buildDialog with the network-unreachable message. Online, it signs the client
                // out before starting sign-in; a failure there is logged and ignored.
                if (NetworkUtils.isOffline(LandingActivityV7.this)) {
                    LandingActivityV7.this.betterShowDialog(requestCode == 1202 ? 982 : 1059);
                }
                else {
                    try {
                        final GoogleApiClient client = LandingActivityV7.this.googleApiClient;
                        if (client != null) {
                            Auth.GoogleSignInApi.signOut(client);
                        }
                    }
                    catch (Exception ex) {
                        LandingActivityV7.logger.error("Unable to sign out of Google API Client but its not mission-critical.", (Throwable)ex);
                    }
                    LandingActivityV7.this.startGoogleSignIn(requestCode);
                }
            }
        });
    }
    
    /**
     * Shared token login used by WeChat verification, the 1025 and 4001 results and newly created
     * WeChat users. Each puts its token into LoginParams.wechatAuthToken and calls loginAction
     * after hiding progress.
     */
    protected void loginWithAuthToken(final String authToken) {
        this.hideGenericProgressDialog();
        final EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams();
        loginParams.wechatAuthToken = authToken;
        this.loginAction(loginParams);
    }
    
    /**
     * Rebuilds a GoogleSignInResult from the intent extras; an account extra counts as success
     * whatever the status extra says. The intent must be non-null, and onActivityResult calls this
     * only after its null check.
     */
    public void handleGoogleSignInResult(final Intent intent, final int resultCode, final GoogleSignInCallback callback) {
        GoogleSignInResult signInResult;
        if (!intent.hasExtra("googleSignInStatus") && !intent.hasExtra("googleSignInAccount")) {
            signInResult = null;
        }
        else {
            final GoogleSignInAccount accountExtra = (GoogleSignInAccount)intent.getParcelableExtra("googleSignInAccount");
            final Status statusExtra = (Status)intent.getParcelableExtra("googleSignInStatus");
            final Status status = accountExtra != null ? Status.RESULT_SUCCESS : statusExtra;
            signInResult = new GoogleSignInResult(accountExtra, status);
        }
        if (signInResult != null && signInResult.isSuccess()) {
            // On success the SSO flag is set and token work moves to an AsyncTask on the thread
            // pool. onPostExecute runs on the main thread and passes the result string, possibly
            // null, and the account to the callback.
            PreferenceRegistry.GOOGLE_SSO_SIGNED_IN.set(Boolean.TRUE);
            LandingActivityV7.logger.debug("onGoogleSignInResult(): " + signInResult.getStatus(), null);
            final GoogleSignInAccount account = signInResult.getSignInAccount();
            final String idToken = account.getIdToken();
            this.mLoggingInFromSmartLockCredentials = false;
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(final String... params) {
                    boolean readFromIntent;
                    // With the VERIFY_ID_TOKEN test on, the id token is verified and the result is
                    // null. Otherwise the result is the JSON that GoogleSignInHelper builds from
                    // the intent. Either way the value is also stored in mGoogleIdResult.
                    if (PreferenceRegistry.Test.VERIFY_ID_TOKEN.isEnabled()) {
                        GoogleSignInHelper.getInstance().verifyIdToken(idToken);
                        readFromIntent = false;
                        LandingActivityV7.logger.error("verifyAndPrintString(): idTokenString is verified: " + false, null);
                    }
                    else {
                        readFromIntent = true;
                    }
                    if (readFromIntent) {
                        LandingActivityV7.this.mGoogleIdResult = GoogleSignInHelper.getInstance().buildTokenJson(intent);
                    }
                    else {
                        LandingActivityV7.this.mGoogleIdResult = null;
                    }
                    return LandingActivityV7.this.mGoogleIdResult;
                }
                
                @Override
                protected void onPostExecute(final String result) {
                    callback.onSignInResult(result, account);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        else if (resultCode != 0) {
            // A failure with a non-zero result code shows dialog 1060 and clears the flag; result
            // code 0 (RESULT_CANCELED) only clears it.
            LandingActivityV7.logger.error("onGoogleSignInResult(): " + (signInResult != null ? signInResult.getStatus() : null), null);
            this.betterShowDialog(1060);
            PreferenceRegistry.GOOGLE_SSO_SIGNED_IN.clear();
        }
        else {
            PreferenceRegistry.GOOGLE_SSO_SIGNED_IN.clear();
        }
    }
    
    /**
     * The label is shown only when there is more than one bootstrap profile. It reads the yx
     * string when the selected profile's name equals the China literal, and the en string
     * otherwise.
     */
    protected void updateServiceLabel() {
        if (BootstrapManager.hasMultipleProfiles()) {
            this.toggleServiceText.setVisibility(View.VISIBLE);
            if ("Evernote-China".equals(com.evernote.ui.helper.BootstrapManager.getInstance().getSelectedBootstrapProfile().getName())) {
                this.toggleServiceText.setText(R.string.yx);
            }
            else {
                this.toggleServiceText.setText(R.string.en);
            }
        }
        else {
            this.toggleServiceText.setVisibility(View.GONE);
        }
    }
    
    static {
        // One logger shared by the activity and its inner classes, created when the class loads.
        logger = Logger2.getLogger(LandingActivityV7.class);
    }
    
    /**
     * Handed to SmartLockHelper when saving credentials; running it completes the login.
     */
    class FinishLoginCallback implements Runnable
    {
        @Override
        public void run() {
            LandingActivityV7.this.handleFinishLoginSuccess();
        }
    }
    
    /**
     * Holds the inner pages by index: 0 full registration, 1 login, 2 mobile account creation, 3
     * Wechat account creation with mobile, 4 login from Wechat, 5 registration from Wechat. Every
     * number passed to setPosition and getPageFragment in this activity must match this order.
     */
    public static class BobLandingStateFragment extends StateFragment implements LoginResultHandler, RegistrationResultHandler
    {
        /**
         * Inner page factory with six pages in the order listed above. Page 0 opens the full
         * registration form. Page 1 comes from the host activity so the reauth prefill applies,
         * which requires the state fragment to live in a LandingActivityV7. Indices outside 0 to 5
         * give null.
         */
        @Override
        public EvernoteFragmentPagerAdapter createPagerAdapter() {
            return new EvernoteFragmentPagerAdapter(this.activity.getSupportFragmentManager()) {
                @Override
                public Fragment getItem(final int n) {
                    switch (n) {
                        case 0: {
                            final Fragment registrationFragment = new RegistrationFragment<>();
                            final Bundle arguments = new Bundle();
                            arguments.putBoolean("SHOW_FULL_REGISTER_PAGE", true);
                            registrationFragment.setArguments(arguments);
                            return registrationFragment;
                        }
                        case 1: {
                            return ((LandingActivityV7)BobLandingStateFragment.this.activity).createLoginFragment();
                        }
                        case 2: {
                            return new MobileCreateFragment<>();
                        }
                        case 3: {
                            return new WechatCreateWithMobileFragment();
                        }
                        case 4: {
                            return new LoginFragmentFromWechat();
                        }
                        case 5: {
                            return new RegistrationFragmentFromWechat();
                        }
                        default:
                            return null;
                    }
                }
                
                @Override
                public int getCount() {
                    return 6;
                }
            };
        }
        
        /**
         * These three handlers forward a result to the inner page at the current position when it
         * implements the matching interface, and return false otherwise.
         */
        @Override
        public boolean handleLoginResult(final Intent intent) {
            final Fragment pageFragment = this.getPageFragment(this.getPosition());
            return pageFragment instanceof LoginResultHandler && ((LoginResultHandler)pageFragment).handleLoginResult(intent);
        }
        
        @Override
        public boolean handleRegistrationResult(final Intent intent) {
            final Fragment pageFragment = this.getPageFragment(this.getPosition());
            return pageFragment instanceof RegistrationResultHandler && ((RegistrationResultHandler)pageFragment).handleRegistrationResult(intent);
        }
        
        @Override
        public boolean handleRegistrationUrlsResult(final Intent intent) {
            final Fragment pageFragment = this.getPageFragment(this.getPosition());
            return pageFragment instanceof RegistrationResultHandler && ((RegistrationResultHandler)pageFragment).handleRegistrationUrlsResult(intent);
        }
    }
    
    /**
     * Outer pager adapter with exactly two pages: 0 is the landing fragment and 1 is a
     * BobLandingStateFragment that holds the six inner pages. Callers also pass outer indices 2 to
     * 5. ViewPager clamps an index past the last page to the last page, so those calls land on
     * page 1, and the inner position set through setPosition picks the screen actually shown.
     */
    class LandingPagerAdapter extends EvernoteFragmentPagerAdapter
    {
        /**
         * Maps fragment tag to outer index for showFragment; built in the constructor and rebuilt
         * by notifyDataSetChanged. Fragment.getTag is null until the fragment is added, so entries
         * made before then are keyed by null.
         */
        protected final HashMap<String, Integer> pageTags;
        /**
         * Holds the fragment last returned for each of the two outer indices.
         */
        protected final Fragment[] fragments3;
        
        public LandingPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.pageTags = new HashMap<>();
            this.fragments3 = new Fragment[2];
            this.buildPageTags();
        }
        
        private void buildPageTags() {
            for (int i = 0; i < 2; ++i) {
                this.pageTags.put(this.getItem(i).getTag(), i);
            }
        }
        
        /**
         * Synchronized. It asks the base adapter's getFragment first and reuses any result.
         * Otherwise page 0 becomes a new landing fragment and page 1 a new state fragment, stored
         * before being returned.
         */
        @Override
        public synchronized Fragment getItem(final int n) {
            this.fragments3[n] = this.getFragment(n);
            if (this.fragments3[n] != null) {
                return this.fragments3[n];
            }
            BaseAuthFragment fragment;
            if (n == 0) {
                fragment = createLandingFragment(LandingActivityV7.this);
            }
            else {
                fragment = new BobLandingStateFragment();
            }
            this.fragments3[n] = fragment;
            return fragment;
        }
        
        /**
         * The title comes from the page fragment's localized string for that index.
         */
        @Override
        public CharSequence getPageTitle(final int n) {
            return ((BaseAuthFragment)this.getItem(n)).getLocalizedString(LandingActivityV7.this.getApplicationContext(), n);
        }
        
        /**
         * Tags are rebuilt before the base notification, so anything that notification triggers
         * already sees the new map.
         */
        @Override
        public void notifyDataSetChanged() {
            this.pageTags.clear();
            this.buildPageTags();
            super.notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return 2;
        }
    }
    
    /**
     * Receives the token result from handleGoogleSignInResult on the main thread; the string is
     * null when the token was only verified.
     */
    public interface GoogleSignInCallback
    {
        void onSignInResult(final String p0, final GoogleSignInAccount p1);
    }
}
