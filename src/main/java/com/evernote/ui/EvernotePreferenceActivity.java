/*
 * Hosts the settings screen on top of PreferenceActivity. Headers are loaded from XML in
 * onBuildHeaders, filtered by account features and remote configuration, and drawn by the inner
 * HeaderAdapter as plain, top, footer and pricing-tier rows. onCreate rebuilds the list pane into
 * a RelativeLayout that stacks a hidden pricing container, a spacer, the profile view, the list
 * and a toolbar shadow; the scroll listener then translates, scales and fades the profile block
 * using the threshold that onGlobalLayout measures. currentFragmentName, taken from
 * EXTRA_SHOW_FRAGMENT, a notification category or saved state, decides whether a preference pane
 * is shown, which headers are built, the toolbar title and, in two-pane mode, how onGlobalLayout
 * splits the width by weights. Sign-out, log sending, set-password and WeChat bind/unbind prompts
 * are legacy managed dialogs keyed by the DIALOG_ ids.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import app.account.ServiceLevel;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.tracker.Tracker2;
import com.evernote.constants.ServiceUrls;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.landing.LandingAuthHelper;
import com.evernote.ui.password.SetPasswordDialogFragment;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.ui.widget.DarkModePreferenceFragment;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.HomeRecommendBannerPreferenceFragment;
import com.evernote.ui.widget.MaxWidthFrameLayout;
import com.evernote.ui.widget.NewPricingTierView;
import com.evernote.ui.widget.UserEducationPreferenceFragment;
import com.evernote.util.DrawableTintUtil;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global;
import com.evernote.util.SendLogTask;
import com.evernote.util.TabletDetector;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.discoveryinxiang.util.DiscoveryUtils;
import com.obnevio.evertask.wxapi.ProgressHost;
import com.obnevio.evertask.wxapi.WeChatUnbindCallback;
import com.obnevio.evertask.wxapi.WechatLoginHandler;
import com.obnevio.login.LoginHelper;
import com.obnevio.oldEverTask.R;

import app.notebook.NotebookDbUtil;
import logging.Logger2;
import app.log2.LogRouter;
import config.ConfigurationManager;
import android.utils.ThemeUtilsKt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The activity is its own global layout listener: onResume registers it on contentView, and
 * onGlobalLayout removes it again only after the two-pane split has been applied. ProgressHost is
 * served by hideProgress, and ActivityExitable by the exited flag that onDestroy sets.
 */
public class EvernotePreferenceActivity extends LockablePreferenceActivity implements ViewTreeObserver.OnGlobalLayoutListener, ActivityExitable, ProgressHost {

    /**
     * Trampoline activity that opens this settings activity with NotificationsPreferenceFragment
     * preselected through EXTRA_SHOW_FRAGMENT, so callers can target the notification page by
     * class alone.
     */
    public static final class NotificationSettingsDelegate extends Activity {
        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(this, EvernotePreferenceActivity.class);
            intent.putExtra(EXTRA_SHOW_FRAGMENT, NotificationsPreferenceFragment.class.getName());
            startActivity(intent);
            // Finishing straight after startActivity removes the delegate from the back stack, so
            // pressing back on the settings page does not land on an empty activity.
            finish();
        }
    }

    protected TextView userNameView;
    protected TextView userDescriptionView;
    private ViewGroup listContainer;
    private ViewGroup pricingContainer;
    protected ViewGroup fakePricingTierContainer;
    private LayoutInflater inflater;
    protected WindowInsets lastWindowInsets;
    private View contentView;
    /**
     * Read from a dimension in onCreate; when pricing is hidden it becomes a negative top margin
     * of pricingContainer in applyAccountTheme and is subtracted from the pricing row's top
     * padding in HeaderAdapter.getView.
     */
    protected int pricingTopPadding;
    /**
     * Reflective handle to the protected AbsListView.computeVerticalScrollOffset, set in onCreate;
     * the scroll listener is attached only when this lookup succeeds, so onScroll can call it
     * without a null check.
     */
    protected Method computeScrollOffsetMethod;
    /**
     * The live pricing tier view inside the list; assigned both by HeaderAdapter.getView for type
     * 3 rows and by the lookup in onScroll, and null when no such row is on screen.
     */
    protected RelativeLayout pricingTierView;
    /**
     * Summed measured height of all header rows minus the list height, set in onGlobalLayout; zero
     * or below means the list cannot scroll and onScroll keeps collapseRatio at 0.
     */
    protected float pricingScrollThreshold;
    /**
     * Carried across configuration changes through onRetainNonConfigurationInstance and reattached
     * to the new activity in onCreate; replaced each time the log dialog's OK button starts a new
     * task.
     */
    private SendLogTask sendLogTask;
    /**
     * Set only through setCurrentFragment; the WeChat unbind callback and the 3001 result branch
     * check whether it is an AccountInfoPreferenceFragment.
     */
    private EvernotePreferenceFragment currentFragment;
    /**
     * Class name of the preference page being shown, or null when only the header list is visible;
     * it drives prefsContainer visibility, header filtering, the toolbar title, checked header and
     * two-pane layout.
     */
    private String currentFragmentName;
    private Handler handler;
    protected TextView actionBarTitleView;
    /**
     * Message for the dialogs built with setMessage(pendingErrorMessage); it must be set before
     * showDialog because onCreateDialog reads it once, and each dialog's buttons clear it again.
     */
    protected String pendingErrorMessage;
    /**
     * Top list padding in pixels: largePadding (10dp) in single-pane mode, smallPadding (6dp) in
     * two-pane mode, both converted in onCreate.
     */
    private int smallPadding;
    private int largePadding;
    /**
     * Text colours captured in applyAccountTheme; onScroll rebuilds them with a changing alpha, so
     * they must be read before the first scroll event.
     */
    protected int userNameColor;
    protected int userDescriptionColor;
    /**
     * Theme colorPrimary read in applyAccountTheme and painted on the toolbar and spacerView.
     */
    private int primaryColor;
    private View dividerView;
    /**
     * Invisible view aligned to the bottom of the pricing container; onScroll makes it visible and
     * slides it upward as the header collapses.
     */
    protected View spacerView;
    /**
     * Shadow strip under the toolbar, added at full transparency and shown by onScroll only once
     * the avatar has shrunk away.
     */
    protected View actionBarShadowView;
    protected View profilePicContainer;
    private AvatarImageView avatarImageView;
    private View businessIconView;
    protected ViewGroup profileContainer;
    /**
     * Last ProgressDialog built for DIALOG_SIGNING_OUT or DIALOG_WECHAT_PROGRESS, kept so
     * onDestroy can cancel it before the window goes away.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Fake header card added directly to android.R.id.content; its width in onGlobalLayout sets
     * the share of the screen given to the list pane.
     */
    private View headerCardView;

    /**
     * Same object as this, stored for inner classes and listeners that need the activity as a
     * Context.
     */
    protected Activity activity;

    protected static final Logger2 LOG = Logger2.create(EvernotePreferenceActivity.class);

    /**
     * Dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog; each
     * value is distinct, since the activity caches one dialog per id until removeDialog drops it.
     */
    protected static final int DIALOG_WECHAT_PROGRESS = 8;

    protected static final int DIALOG_DISABLE_WECHAT_LOGIN = 9;

    protected static final int DIALOG_SET_PASSWORD = 903;

    static final int DIALOG_AUTHENTICATING = 3;

    static final int DIALOG_PREMIUM_PROMO_ERROR = 4;

    static final int DIALOG_SEND_LOG_ERROR = 5;

    static final int DIALOG_WECHAT_ALREADY_BINDED = 10;

    static final int DIALOG_NET_ERROR = 13;

    static final int DIALOG_WECHAT_USED = 11;

    static final int DIALOG_SEND_LOG = 7;

    static final int DIALOG_SIGNING_OUT = 902;

    static final int DIALOG_SIGN_OUT_CONF = 901;

    static final int DIALOG_WECHAT_ERROR = 12;

    static final int DIALOG_WECHAT_ERROR_DIALOG = 14;

    /**
     * Request code for UserSetupActivity started from the set-password dialog; a RESULT_OK answer
     * makes onActivityResult sign out.
     */
    static final int REQUEST_CODE_SIGN_OUT = 4747;

    /**
     * Set after super.onDestroy and returned by isExited, letting callers holding this activity
     * tell that it is gone.
     */
    protected boolean exited = false;

    /**
     * Clamps into [0, 1]: -0.2 gives 0, 1.3 gives 1, 0.4 stays 0.4; NaN fails both comparisons and
     * is returned unchanged.
     */
    public static float clamp01(float f) {
        return (f < 0.0f) ? 0.0f : ((f > 1.0f) ? 1.0f : f);
    }

    /**
     * Resets the toolbar to its flat state: hides the profile block, makes the title fully opaque,
     * paints the toolbar with primaryColor in single-pane mode and removes its elevation. Called
     * after every navigation or resume so scroll-driven changes do not linger.
     */
    private void refreshToolbarStyle() {
        profileContainer.setVisibility(View.GONE);
        if (actionBarTitleView != null) {
            actionBarTitleView.setAlpha(1);
        }
        if (isSinglePane && mToolBar != null) {
            mToolBar.setBackgroundColor(primaryColor);
        }
        ViewCompat.setElevation(mToolBar, 0);
    }

    /**
     * Side padding for the list in two-pane mode, computed once in onGlobalLayout as half the
     * original left margin; 0 means not yet computed.
     */
    private int listSidePadding = 0;
    /**
     * PreferenceActivity's private mPrefsContainer, fetched by reflection in onCreate; it stays
     * null if that reflection fails.
     */
    protected ViewGroup prefsContainer = null;

    /**
     * 禁用某个 Preference，并改变其状态
     * @param preference Preference item
     */
    public static void disablePreference(Preference preference) {
        if (preference instanceof CheckBoxPreference) {
            CheckBoxPreference checkboxPref = (CheckBoxPreference) preference;
            checkboxPref.setEnabled(false);
            // A disabled checkbox is also unchecked, so an unavailable option never displays as
            // switched on; other preference types are only disabled.
            checkboxPref.setChecked(false);
        } else {
            preference.setEnabled(false);
        }
    }

    /**
     * Adds the vertical anchor shared by the pricing container, spacer and shadow view:
     * ALIGN_PARENT_TOP in single-pane mode, BELOW the view with id toolbar otherwise. It reads
     * isSinglePane, so it must run after onCreate has set that flag.
     */
    public void alignBelowToolbar(RelativeLayout.LayoutParams layoutParams) {
        if (isSinglePane) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        }
    }

    /**
     * Collapses the profile block as the header list scrolls; onCreate installs it only when
     * computeScrollOffsetMethod was found. All its fields persist for the life of the activity.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // collapseRatio runs from 0 (fully expanded) to 1 (fully collapsed); alphaReset remembers
        // that the toolbar shadow is already shown, so it is not set again on every event.
        private boolean alphaReset = false;
        private float collapseRatio;
        private float expandRatio;
        private float scrollFraction;
        private int avatarScrollOffset;
        private int userNameTop;
        private int userDescriptionTop;
        private int lastAlpha;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // ignored
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            try {
                // Rows are created fresh by HeaderAdapter, so the pricing view is looked up again
                // whenever it is missing or the list is back at its first row, and refreshed with
                // the current account info.
                if (pricingTierView == null || firstVisibleItem == 0) {
                    pricingTierView = (RelativeLayout) view.findViewById(R.id.new_pricing_tier_view);
                    if (pricingTierView != null) {
                        ((NewPricingTierView) pricingTierView).setAccountInfo(getAccount().info());
                    }
                }
                // Avatar travel distance is 4.5 times the container's top offset, e.g. a top of 20
                // px lets it move 90 px up at full collapse.
                avatarScrollOffset = (int) (profilePicContainer.getTop() * 4.5);
                userNameTop = userNameView.getTop();
                userDescriptionTop = userDescriptionView.getTop();

                // the first pass only records the on-screen position of the fake pricing view
                if (cachedTop <= 0) {
                    int top = -1;
                    if (fakePricingTierContainer != null) {
                        int[] location = new int[2];
                        fakePricingTierContainer.getLocationOnScreen(location);
                        top = location[1];
                    }
                    cachedTop = top;
                    // Until a positive screen top is recorded, every event returns here; if
                    // fakePricingTierContainer is null the top stays -1 and the header never
                    // animates. The spacer height taken at this moment scales its later
                    // translation.
                    cachedHeight = spacerView.getHeight();
                    return;
                }

                // Screen y of the live pricing row, or -1 when no such row is currently in the
                // list.
                int pricingTop = -1;
                if (pricingTierView != null) {
                    int[] location = new int[2];
                    pricingTierView.getLocationOnScreen(location);
                    pricingTop = location[1];
                }

                // Three cases: no scrollable distance keeps the header expanded; a reference top
                // below the threshold uses the reflected scroll offset, e.g. threshold 400 and
                // offset 200 give 0.5, offset 600 gives 1; otherwise the ratio follows how far the
                // pricing row has risen.
                if (pricingScrollThreshold <= 0.0f) {
                    collapseRatio = 0;
                } else if (cachedTop > pricingScrollThreshold) {
                    // invoke returns an Object; the cast unboxes the Integer that
                    // computeVerticalScrollOffset produces.
                    int yPosition = (int) computeScrollOffsetMethod.invoke(view);
                    if (yPosition > pricingScrollThreshold) {
                        collapseRatio = 1;
                    } else {
                        collapseRatio = yPosition / pricingScrollThreshold;
                        if (collapseRatio > 1.0f) {
                            collapseRatio = 1;
                        }
                    }
                } else {
                    // Example: cachedTop 300 and pricingTop 150 give 1 - 150/300 = 0.5; pricingTop
                    // -1 gives just over 1, and a row below its first position gives a negative
                    // value.
                    collapseRatio = 1.0f - (float) pricingTop / cachedTop;
                }
                expandRatio = 1.0f - collapseRatio;

                profileContainer.setVisibility(View.GONE);

                spacerView.setVisibility(View.VISIBLE);

                // Clamping is needed because the last branch can leave [0, 1], as in the cases
                // traced above.
                collapseRatio = EvernotePreferenceActivity.clamp01(collapseRatio);
                expandRatio = EvernotePreferenceActivity.clamp01(expandRatio);

                // The spacer rises 3.1 times its recorded height at full collapse, e.g.
                // cachedHeight 100 and ratio 0.5 give a -155 px shift.
                int spacerViewDelta = (int) (-collapseRatio * cachedHeight * 3.1f);
                spacerView.setTranslationY(spacerViewDelta);

                profilePicContainer.setTranslationY((int) (-collapseRatio * avatarScrollOffset));
                // Name and description rise by twice their own top offset at full collapse, so
                // they leave the visible area ahead of the list content.
                userNameView.setTranslationY((int) (-collapseRatio * userNameTop * 2.0f));
                userDescriptionView.setTranslationY((int) (-collapseRatio * userDescriptionTop * 2.0f));

                // The avatar fades and shrinks faster than the collapse: ratio 0.2 gives 0.46, and
                // any ratio from about 0.37 upward gives 0.
                scrollFraction = 1 - (collapseRatio * 2.7f);
                scrollFraction = EvernotePreferenceActivity.clamp01(scrollFraction);
                profilePicContainer.setScaleX(scrollFraction);
                profilePicContainer.setScaleY(scrollFraction);
                profilePicContainer.setAlpha(scrollFraction);

                // The text alpha is (1 - 2.8 * collapseRatio) * 255, then
                // clamped into the 0–255 range that Color.argb accepts.
                lastAlpha = (int) app.draft.AccountFeatures.computeScaledDiff(collapseRatio, 2.8f, 1.0f, 255.0f);
                if (lastAlpha < 0) {
                    lastAlpha = 0;
                }
                lastAlpha = lastAlpha > 255 ? 255 : lastAlpha;

                // Only the alpha changes; red, green and blue come from the colours cached in
                // applyAccountTheme, so the text keeps its themed colour while fading.
                userNameView.setTextColor(Color.argb(lastAlpha, Color.red(userNameColor), Color.green(userNameColor), Color.blue(userNameColor)));
                userDescriptionView.setTextColor(Color.argb(lastAlpha, Color.red(userDescriptionColor), Color.green(userDescriptionColor), Color.blue(userDescriptionColor)));
                // The toolbar shadow appears once the avatar has vanished and disappears as soon
                // as it starts to return; alphaReset keeps setAlpha(1) from repeating while it
                // stays collapsed.
                if (scrollFraction == 0 && !alphaReset) {
                    actionBarShadowView.setAlpha(1.0f);
                    alphaReset = true;
                } else if (scrollFraction != 0 && actionBarShadowView.getAlpha() != 0) {
                    actionBarShadowView.setAlpha(0);
                    alphaReset = false;
                }

                if (!getAccount().info().shouldShowPricing()) {
                    actionBarTitleView.setAlpha(1.0f);
                } else {
                    actionBarTitleView.setAlpha(1.0f);
                }
            } catch (Exception e) {
                LOG.error("Error in onScroll()", e);
            }
        }

        // Both start at -1 and are written only on the first pass that sees a positive top; after
        // that they are never refreshed for this listener.
        private int cachedTop = -1;
        private int cachedHeight = -1;
    };

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * ProgressHost callback; removeDialog both dismisses and forgets the cached progress dialog,
     * so the next showDialog builds a new one.
     */
    @Override
    public void hideProgress() {
        removeDialog(DIALOG_WECHAT_PROGRESS);
    }

    @Override
    public boolean isExited() {
        return exited;
    }

    /**
     * Whitelist that PreferenceActivity checks before instantiating a fragment named by
     * EXTRA_SHOW_FRAGMENT or a header; any other name, including null, returns false and is
     * refused. A new preference page must be added here to open at all.
     */
    @Override
    protected boolean isValidFragment(String classname) {
        return AccountInfoPreferenceFragment.class.getName().equals(classname)
                || TicketExchangePreferenceFragment.class.getName().equals(classname)
                || BlankPreferenceFragment.class.getName().equals(classname)
                || BusinessCardsPreferenceFragment.class.getName().equals(classname)
                || CameraPreferenceFragment.class.getName().equals(classname)
                || PromotionPreferenceFragment.class.getName().equals(classname)
                || ConnectedAccountsPreferenceFragment.class.getName().equals(classname)
                || ContextPreferenceFragment.class.getName().equals(classname)
                || EmailPreferenceFragment.class.getName().equals(classname)
                || LegalPreferenceFragment.class.getName().equals(classname)
                || NotebooksPreferenceFragment.class.getName().equals(classname)
                || NotesPreferenceFragment.class.getName().equals(classname)
                || NotificationsPreferenceFragment.class.getName().equals(classname)
                || SearchAndStoragePreferenceFragment.class.getName().equals(classname)
                || SecurityPreferenceFragment.class.getName().equals(classname)
                || SupportPreferenceFragment.class.getName().equals(classname)
                || SyncPreferenceFragment.class.getName().equals(classname)
                || UserEducationPreferenceFragment.class.getName().equals(classname)
                || DarkModePreferenceFragment.class.getName().equals(classname)
                || WorkChatPreferenceFragment.class.getName().equals(classname)
                || AboutPreferenceFragment.class.getName().equals(classname)
                || HelpPreferenceFragment.class.getName().equals(classname)
                || HomeRecommendBannerPreferenceFragment.class.getName().equals(classname);
    }

    /**
     * Records the fragment now on screen, clears the padding of every child of prefsContainer,
     * then refreshes the title and toolbar. When no fragment name was set, as on the header-only
     * screen, the call returns without changing anything.
     */
    public void setCurrentFragment(EvernotePreferenceFragment fragment) {
        if (currentFragmentName == null) {
            return;
        }
        currentFragmentName = fragment.getClass().getName();
        currentFragment = fragment;
        if (prefsContainer != null) {
            for (int i = 0; i < prefsContainer.getChildCount(); i++) {
                prefsContainer.getChildAt(i).setPadding(0, 0, 0, 0);
            }
        }
        setActionBarTitle();
        refreshToolbarStyle();
    }

    /**
     * True when headers and preference pages are not shown side by side.
     */
    public static boolean isSinglePane;

    /** Set once a settings screen has been created in this process. */
    public static boolean sInitialized;

    /**
     * Picks a card background by position so consecutive rows look like one card: with count 3,
     * row 0 gets the top shape, row 1 the bordered middle, row 2 the bottom shape plus extra
     * bottom padding; a single row gets the single shape. INVALID_POSITION or count 0 leaves the
     * view untouched, and the same view is returned.
     */
    public static View applyCardBackground(Context ctx, View v, int position, int count) {
        Resources res = ctx.getResources();

        if (position != ListView.INVALID_POSITION && count > 0) {
            if (position == 0 && count == 1) {
                v.setBackgroundResource(R.drawable.state_list_card_snippet_single);
            } else if (position == 0) {
                v.setBackgroundResource(R.drawable.state_list_card_snippet_top);
            } else if (position == (count - 1)) {
                v.setBackgroundResource(R.drawable.state_list_card_snippet_bottom);
                int paddingBottom = (int) res.getDimension(R.dimen.pref_last_card_bottom_padding);
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), paddingBottom);
            } else {
                v.setBackgroundResource(R.drawable.state_list_card_snippet_borders);
            }
        }

        return v;
    }

    /**
     * Returns the icon glyph for a header title, or null if the title has no icon.
     */
    public static String getHeaderIconText(Context context, String title) {
        // Titles are compared with localized strings, so matching follows the current locale; an
        // empty title or any unmatched title yields -1 and the method returns null.
        int iconRes;
        if (!TextUtils.isEmpty(title)) {
            if (title.equals(context.getString(R.string.account_info))) {
                iconRes = R.string.puck_user;
            } else if (title.equals(context.getString(R.string.activate_code))) {
                iconRes = R.string.puck_ticket;
            } else if (title.equals(context.getString(R.string.sign_out))) {
                iconRes = R.string.puck_x;
            } else if (title.equals(context.getString(R.string.camera))) {
                iconRes = R.string.puck_camera;
            } else if (title.equals(context.getString(R.string.notebooks))) {
                iconRes = R.string.puck_notebook;
            } else if (title.equals(context.getString(R.string.notes))) {
                iconRes = R.string.puck_note;
            } else if (title.equals(context.getString(R.string.sync))) {
                iconRes = R.string.puck_sync;
            } else if (title.equals(context.getString(R.string.search_and_storage))) {
                iconRes = R.string.puck_search;
            } else if (title.equals(context.getString(R.string.support))) {
                iconRes = R.string.puck_support;
            } else if (title.equals(context.getString(R.string.legal))) {
                iconRes = R.string.puck_legal;
            } else if (title.equals(context.getString(R.string.work_chat))) {
                iconRes = R.string.puck_work_chat;
            } else if (title.equals(context.getString(R.string.context))) {
                iconRes = R.string.puck_context;
            } else if (title.equals(context.getString(R.string.pref_user_education))) {
                iconRes = R.string.puck_location;
            } else if (title.equals(context.getString(R.string.reminders_and_notifications))) {
                iconRes = R.string.puck_notifications;
            } else if (title.equals(context.getString(R.string.navigation_drawer))) {
                iconRes = R.string.puck_drawer;
            } else if (title.equals(context.getString(R.string.connected_accounts))) {
                iconRes = R.string.puck_skittles_plus;
            } else {
                iconRes = -1;
            }
        } else {
            iconRes = -1;
        }
        // -1 works as the no-icon marker because generated resource ids are positive.
        if (iconRes == -1) {
            return null;
        }
        return context.getString(iconRes);
    }

    /**
     * Enqueues a LOG_OUT intent carrying the current account on the background job service, then
     * shows the non-cancelable signing-out spinner; this method neither waits for the logout nor
     * dismisses that dialog.
     */
    protected void signOut() {
        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.LOG_OUT");
        Global.accountManager().putAccountExtra(intent, getAccount());
        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
        showDialog(DIALOG_SIGNING_OUT);
    }

    /**
     * A null serviceLevel falls back to the account's current level; fromWhichFeature, when given,
     * is added to the intent so the carousel highlights that feature, and a null value leaves it
     * plain.
     */
    void startTierCarousel(ServiceLevel serviceLevel, String caller, String fromWhichFeature) {
        if (serviceLevel == null) {
            serviceLevel = getAccount().info().getServiceLevel();
        }
        Intent intent;
        intent = NotebookDbUtil.launchTierCarousel(getAccount(), this, serviceLevel, caller);
        if (fromWhichFeature != null) {
            if (getAccount().info().isNewTierEnabled()) {
                TierCarouselActivity.addHighlightedFeatureToIntent(intent, fromWhichFeature);
            } else {
                TierCarouselActivity.addHighlightedFeatureToIntent(intent, fromWhichFeature);
            }
        }
        startActivity(intent);
    }

    /**
     * Dispatches results by request code; every result, handled or not, is also passed to
     * DriveHelper.onActivityResult2 and then to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);
        // The set-password screen finished with RESULT_OK, so the sign-out that the confirmation
        // dialog deferred now happens.
        if (requestCode == REQUEST_CODE_SIGN_OUT && resultCode == Activity.RESULT_OK) {
            signOut();
        } else if (requestCode == 1) {
            if (avatarImageView == null) {
                return;
            }
            // Any pending avatar load is cancelled first, so an older request cannot overwrite the
            // new picture; the URL comes from the discovery user info when discovery is enabled
            // and its homepage flag is set, otherwise from the account photo.
            avatarImageView.cancelLoad();
            if (DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().get("discovery_homepage_visible", false)) {
                avatarImageView.loadUrlWithSize(DiscoveryUtils.getInstance().getUserInfo().avatarUrl, AvatarSize.LARGE.getWidthPx());
            } else {
                avatarImageView.loadUrlWithSize(getAccount().info().getPhotoUrl(), AvatarSize.LARGE.getWidthPx());
            }
        } else if (requestCode == 3001) {
            // Only resultCode 4002 while an AccountInfoPreferenceFragment is current creates the
            // handler; the WeChat progress dialog is removed for every result of request 3001.
            if (resultCode == 4002) {
                if (currentFragment != null && currentFragment instanceof AccountInfoPreferenceFragment) {
                    new WechatLoginHandler(null);
                }
            }
            removeDialog(DIALOG_WECHAT_PROGRESS);
        }
        com.evernote.note.composer.DriveHelper.onActivityResult2(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The back-stack size is read before super.onBackPressed(), which may pop an entry; only when
     * nothing was stacked are theme, title and toolbar refreshed.
     */
    @Override
    public void onBackPressed() {
        boolean wasEmpty = getFragmentManager().getBackStackEntryCount() < 1;
        super.onBackPressed();
        if (wasEmpty) {
            applyAccountTheme();
            setActionBarTitle();
            refreshToolbarStyle();
        }
    }

    /**
     * Support, legal, help and about pages, and an invalid account, get no headers beyond what
     * super adds; all other cases load the XML headers and filter them.
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        super.onBuildHeaders(target);

        // Support, legal, help and about pages show no headers
        if (TextUtils.equals(currentFragmentName, SupportPreferenceFragment.class.getName())
                || TextUtils.equals(currentFragmentName, LegalPreferenceFragment.class.getName())
                || TextUtils.equals(currentFragmentName, HelpPreferenceFragment.class.getName())
                || TextUtils.equals(currentFragmentName, AboutPreferenceFragment.class.getName())) {
            return;
        }
        // No headers without a valid account.
        if (!getAccount().isValid()) {
            return;
        }
        // 根据不同情况移除相应的Header
        loadHeadersFromResource(R.xml.evernote_preference_headers, target);
        // An explicit iterator is used because headers are removed while walking the list;
        // removing through the list itself would throw ConcurrentModificationException.
        Iterator<Header> iterator = target.iterator();
        while (iterator.hasNext()) {
            Header header = iterator.next();
            // Null entries are skipped but left in the list.
            if (header == null) {
                continue;
            }
            switch (header.titleRes) {
                // Without the RICH_LINKS feature this header stays but is tagged type_footer,
                // which HeaderAdapter draws as a type 2 row.
                case R.string.search_and_storage:
                    if (!Global.features().checkFeature(FeatureAvailabilityChecker.FeatureType.RICH_LINKS, getAccount())) {
                        if (header.fragmentArguments == null) {
                            header.fragmentArguments = new Bundle();
                        }
                        header.fragmentArguments.putString("special_type", "type_footer");
                    }
                    break;
                // The activation code entry exists only for accounts with the new tier model.
                case R.string.activate_code:
                    if (!getAccount().info().isNewTierEnabled()) {
                        iterator.remove();
                    }
                    break;
                case R.string.connected_accounts:
                    if (!Global.features().checkFeature(FeatureAvailabilityChecker.FeatureType.RICH_LINKS, getAccount())) {
                        iterator.remove();
                    }
                    break;
                // The promotion entry needs the promotion_user_setting flag on, the promotion not
                // hidden for the account and the new tier model; each time it survives a header
                // build a show event is tracked.
                case R.string.promotion_entrance:
                    boolean hide = !ConfigurationManager.getInstance().get("promotion_user_setting", false) || getAccount().info().isPromotionHidden() || !getAccount().info().isNewTierEnabled();
                    if (hide) {
                        iterator.remove();
                    } else {
                        Tracker2.trackEvent("2020_double_11_promotion", "show_home_lottery_7_top", "", null);
                    }
                    break;

                case R.string.pref_home_recommend_banner_title:
                    // The home banner flag defaults to true, unlike the promotion flag, so a
                    // missing configuration value keeps this header visible unless the account
                    // rules hide it.
                    boolean hideHomeBanner =
                            !ConfigurationManager.getInstance().get("home_recommended_banner_on_off_enable", true)
                                    || getAccount().info().isPromotionHidden()
                                    || !getAccount().info().isNewTierEnabled();
                    if (hideHomeBanner) {
                        iterator.remove();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Order matters here: pane mode, theme and the fragment name must be settled before
     * super.onCreate, since PreferenceActivity reads EXTRA_SHOW_FRAGMENT from the intent while
     * creating its views.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        Intent startingIntent = getIntent();
        handler = new Handler();
        activity = this;
        inflater = getLayoutInflater();
        // Single-pane when headers are hidden or the device is not multi-pane; the static flag is
        // shared, so the most recently created instance decides it for all code that reads it.
        isSinglePane = onIsHidingHeaders() || !onIsMultiPane();
        sInitialized = true;
        if (!isSinglePane) {
            setTheme(R.style.CustomPreferencesHoloLight_Lollipop_Tablet);
        }
        // If we get here from a notification, we need this to return us to the right place initially
        Set<String> categories = getIntent().getCategories();
        if (categories != null && categories.contains("android.intent.category.NOTIFICATION_PREFERENCES")) {

            // A launch from the notification-settings category always opens the notifications
            // page, whatever extra the intent carried.
            currentFragmentName = NotificationsPreferenceFragment.class.getName();
            startingIntent.putExtra(EXTRA_SHOW_FRAGMENT, currentFragmentName);
            setIntent(startingIntent);
        } else {
            currentFragmentName = getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT);
        }
        if (!isSinglePane) {
            // We have to get the fragment before we call super.onCreate in order to prevent faulting on the back stack
            if (savedInstanceState != null) {
                // A restored state overrides the fragment requested by the intent.
                currentFragmentName = savedInstanceState.getString("current_fragment");
            }
            // The chosen name is written back into the intent because super.onCreate reads
            // EXTRA_SHOW_FRAGMENT from it, not from this field.
            startingIntent.putExtra(EXTRA_SHOW_FRAGMENT, currentFragmentName);
            setIntent(startingIntent);
        }
        super.onCreate(savedInstanceState);

        // Leave when there is no valid account.
        if (!getAccount().isValid()) {
            LandingAuthHelper.showActiveAccountNotFoundToast("EvernotePreferenceActivity");
            finish();
            // Zero animations make the finish of an account-less screen instant.
            overridePendingTransition(0, 0);
            return;
        }

        if (!isSinglePane) {
            // In two-pane mode the framework title is hidden, and so is its parent row when that
            // row holds exactly two children.
            View title = findViewById(android.R.id.title);

            if (title != null) {
                title.setVisibility(View.GONE);
                if (title.getParent() instanceof LinearLayout) {
                    LinearLayout titleLayout = (LinearLayout) title.getParent();
                    if (titleLayout != null && titleLayout.getChildCount() == 2) {
                        titleLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Only on a fresh start, not on restore, preferences are saved on a plain background
        // thread; failures are only logged.
        if (savedInstanceState == null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        SyncService.savePreferences(EvernoteService.getSession2(getApplicationContext(), getAccount().info()));
                    } catch (Exception e) {
                        LOG.error("failed to write preferences from user: ", e);
                    }
                }
            }.start();
        }

        // A SendLogTask still running from before a configuration change is picked up and pointed
        // at this activity.
        if (getLastNonConfigurationInstance() instanceof SendLogTask) {
            sendLogTask = (SendLogTask) getLastNonConfigurationInstance();
            sendLogTask.attachActivity(this);
        }

        IntentFilter filter = new IntentFilter("com.obnevio.action.LOGOUT_DONE.V2");
        filter.setPriority(5);

        smallPadding = NetworkUtils.dipToPixels(6.0f);
        largePadding = NetworkUtils.dipToPixels(10.0f);

        ListView thisListView = getListView();
        thisListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        thisListView.setClipToPadding(false);

        //padding for listviews
        int padding = getResources().getDimensionPixelOffset(R.dimen.pref_listview_side_padding);
        int bottomPadding = getResources().getDimensionPixelOffset(R.dimen.pref_listview_bottom_padding);
        padding = isSinglePane ? padding : getResources().getDimensionPixelOffset(R.dimen.pref_listview_side_padding_tablet);
        // Side padding is the phone or tablet dimension; the top is 10dp in single-pane and 6dp in
        // two-pane; clipToPadding(false) lets rows scroll through that padding.
        thisListView.setPadding(padding, isSinglePane ? largePadding : smallPadding, padding, bottomPadding);
        ((ViewGroup) thisListView.getParent()).setPadding(0, 0, 0, 0);

        // pull out the items we need to iterate on quickly
        contentView = findViewById(android.R.id.content);
        profilePicContainer = findViewById(R.id.profile_pic_container);
        profileContainer = findViewById(R.id.profile_container);
        userNameView = findViewById(R.id.user_name);
        userDescriptionView = findViewById(R.id.user_description);
        avatarImageView = findViewById(R.id.profile_pic);
        ImageView avatarShadow = findViewById(R.id.profile_pic_shadow);
        businessIconView = findViewById(R.id.profile_pic_business_icon);
        businessIconView.setVisibility(getAccount().isBusinessAccount() ? View.VISIBLE : View.GONE);
        actionBarTitleView = mToolBar.findViewById(R.id.title);
        actionBarTitleView.setTextColor(ThemeUtilsKt.getThemeColor(activity, R.attr.typePrimary));
        setActionBarTitle();

        pricingTopPadding = getResources().getDimensionPixelOffset(R.dimen.pricing_listview_profile_spacing_adjustment);

        // Same parent whose padding was just zeroed; its children are rearranged below.
        listContainer = (ViewGroup) getListView().getParent();

        // mPrefsContainer is private in PreferenceActivity, so it is reached by reflection
        try {
            Field prefsContainerField = PreferenceActivity.class.getDeclaredField("mPrefsContainer");
            prefsContainerField.setAccessible(true);
            prefsContainer = (ViewGroup) prefsContainerField.get(this);
            ViewGroup.MarginLayoutParams prefLayout = (ViewGroup.MarginLayoutParams) prefsContainer.getLayoutParams();
            prefLayout.leftMargin = 0;
            prefsContainer.setLayoutParams(prefLayout);
            // With no fragment requested, the preference pane is hidden and only headers show.
            prefsContainer.setVisibility(currentFragmentName == null ? View.GONE : View.VISIBLE);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // On failure prefsContainer stays null and the margin and visibility changes are
            // skipped.
            LOG.error("Reflection onGlobalLayout() error:", e);
        }

        // The header-only single-pane screen gets a toolbar without shadow and a fully opaque
        // title.
        if (getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT) == null && isSinglePane) {
            ViewUtils.setShadow(this, mToolBar, false);
            actionBarTitleView.setAlpha(1.0f);
        }

        // The layout is taken to hold the profile view first and the list's parent second; both
        // are detached by removeAllViews and re-added inside the new RelativeLayout.
        View profileView = listContainer.getChildAt(0);
        View listParent = listContainer.getChildAt(1);
        listContainer.removeAllViews();

        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // in two-pane mode with a fragment shown, the toolbar moves into the list container
        if (!isSinglePane && currentFragmentName != null) {
            ViewGroup.MarginLayoutParams toolBarLayout = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
            ViewUtils.removeFromParent(mToolBar);
            toolBarLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            toolBarLayout.bottomMargin = mToolBar.getHeight();
            // Inserting the toolbar at index 0 leaves listContainer with exactly two children once
            // the RelativeLayout is added, which the divider step further down checks.
            listContainer.addView(mToolBar, 0, toolBarLayout);
        }

        pricingContainer = (ViewGroup) inflater.inflate(R.layout.new_settings_pricing_top_container, null);
        // The inflated copy serves only as a position reference for onScroll's first pass; its
        // container is kept INVISIBLE.
        fakePricingTierContainer = (ViewGroup) pricingContainer.findViewById(R.id.new_pricing_tier_view);
        fakePricingTierContainer.setVisibility(View.VISIBLE);
        // Renaming the id keeps this copy from sharing the id of the real pricing row in the list.
        fakePricingTierContainer.setId(R.id.fake_pricing_tier_view);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        alignBelowToolbar(params);
        pricingContainer.setVisibility(View.INVISIBLE);
        relativeLayout.addView(pricingContainer, 0, params);

        RelativeLayout.LayoutParams paddingparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        alignBelowToolbar(paddingparams);
        // The spacer ends at the bottom of the pricing container, pulled up by
        // tier_card_background_margin.
        paddingparams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.settings_pricing_container);
        paddingparams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.tier_card_background_margin);
        spacerView = new View(activity);
        spacerView.setVisibility(View.INVISIBLE);
        relativeLayout.addView(spacerView, 1, paddingparams);
        // Children are drawn in index order, so the shadow (4) sits over the list (3), the list
        // over the profile view (2), and that over the spacer and pricing container.
        relativeLayout.addView(profileView, 2, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(listParent, 3, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        actionBarShadowView = new View(activity);
        // The shadow strip is ToolbarUtils.defaultElevation pixels tall and anchored under the
        // toolbar like the other overlays.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToolbarUtils.defaultElevation);
        alignBelowToolbar(rllp);
        actionBarShadowView.setLayoutParams(rllp);
        actionBarShadowView.setAlpha(0);
        ViewUtils.setBackgroundDrawable(actionBarShadowView, getResources().getDrawable(R.drawable.material_actionbar_shadow));
        relativeLayout.addView(actionBarShadowView, 4, rllp);
        listContainer.addView(relativeLayout);

        userNameView.setText(getAccount().info().getDisplayName());
        if (getAccount().isBusinessAccount()) {
            // Business accounts show the business name under the user name; others hide the
            // description line.
            userDescriptionView.setText(getAccount().info().getBusinessName());
            userDescriptionView.setVisibility(View.VISIBLE);
        } else {
            userDescriptionView.setVisibility(View.GONE);
        }

        // The fake card copies an account-info header row, with both icon views showing the same
        // glyph from getHeaderIconText.
        headerCardView = inflater.inflate(R.layout.fake_evernote_preferences, null);
        TextView accountInfoText = headerCardView.findViewById(R.id.title);
        String accountInfo = getString(R.string.account_info);
        accountInfoText.setText(accountInfo);
        EvernoteTextView icon1 = headerCardView.findViewById(R.id.icon);
        EvernoteTextView icon2 = headerCardView.findViewById(R.id.icon2);
        icon1.setText(getHeaderIconText(activity, accountInfo));
        icon2.setText(getHeaderIconText(activity, accountInfo));
        headerCardView.setBackgroundResource(R.drawable.header_card_middle_states);

        ViewGroup textContainer = headerCardView.findViewById(R.id.main_text_section);
        float textSize = getResources().getDimension(R.dimen.premium_badge_text_size);

        if (textContainer != null) {

            // add premium badge to preferences header
            TextView premiumBadge = (TextView) inflater.inflate(R.layout.premium_badge, textContainer, false);
            premiumBadge.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            premiumBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // The badge is wrapped so its width can be capped; e.g. a 1080 px wide screen caps it
            // at 360 px, with the same margin as padding on both sides.
            MaxWidthFrameLayout premiumBadgeLayout = new MaxWidthFrameLayout(getApplicationContext());
            FrameLayout.LayoutParams premiumBadgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int leftRightMargin = getResources().getDimensionPixelOffset(R.dimen.premium_badge_left_right_margin);
            premiumBadgeLayout.setPadding(leftRightMargin, 0, leftRightMargin, 0);
            premiumBadgeLayout.setLayoutParams(premiumBadgeParams);
            // limit the badge to a third of the screen width
            premiumBadgeLayout.setMaxWidth(NetworkUtils.getScreenWidth() / 3);
            premiumBadgeLayout.addView(premiumBadge, premiumBadgeParams);

            // center badge text
            premiumBadge.setGravity(Gravity.CENTER);

            textContainer.addView(premiumBadgeLayout);
        }

        if (!getAccount().info().shouldShowPricing()) {
            // pricing is hidden: drop the fake min-width view and hide the card
            View fakePricing = headerCardView.findViewById(R.id.fake_pricing_min_width);
            ViewUtils.removeFromParent(fakePricing);
            headerCardView.setVisibility(View.INVISIBLE);
        }
        // The card is attached to android.R.id.content outside the list; even when INVISIBLE it
        // still takes part in layout, so onGlobalLayout can read its width.
        ViewGroup.LayoutParams paramss =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup) contentView).addView(headerCardView, paramss);

        thisListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        if (!isSinglePane && currentFragmentName != null) {
            // The divider is added only when listContainer holds exactly the moved toolbar and the
            // RelativeLayout; any other count is logged and reported instead.
            if (listContainer.getChildCount() != 2) {
                LOG.error("The number of children should be 2", null);
                ErrorReporter.report(new Exception("Number of children should be 2"));
            } else {
                // A 1 dp divider is inserted at index 1 of listContainer's parent, directly after
                // its first child.
                dividerView = new View(this);
                ViewGroup.MarginLayoutParams dividerLayout = new ViewGroup.MarginLayoutParams(
                        NetworkUtils.dipToPixels(1.0f),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ViewUtils.setBackgroundDrawable(dividerView, getResources().getDrawable(R.drawable.preferences_divider));
                dividerView.setPadding(0, 0, 0, 0);
                ((ViewGroup) listContainer.getParent()).addView(dividerView, 1, dividerLayout);
            }
        }

        try {
            // computeVerticalScrollOffset is protected, so it is opened by reflection; if it
            // cannot be found, the listener is never installed and the header stays expanded.
            computeScrollOffsetMethod = AbsListView.class.getDeclaredMethod("computeVerticalScrollOffset");
            computeScrollOffsetMethod.setAccessible(true);
            getListView().setOnScrollListener(scrollListener);
        } catch (NoSuchMethodException e) {
            LogRouter.log(2, null, e, null);
        }
        // Leaves the toolbar in its flat state after all the view surgery above.
        refreshToolbarStyle();
    }

    /**
     * Legacy managed dialogs: the activity calls this once per id and reuses the result until
     * removeDialog, which is why the buttons call removeDialog, so the next showDialog rebuilds it
     * with the current state.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Indeterminate, non-cancelable spinner for authentication.
            case DIALOG_AUTHENTICATING:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.authenticating));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setCancelable(false);
                break;
            case DIALOG_PREMIUM_PROMO_ERROR:
                // Shows pendingErrorMessage; both OK and cancel discard the dialog and clear the
                // message so the next error builds a fresh one.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.promo_error_premium)
                        .setMessage(pendingErrorMessage)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        removeDialog(DIALOG_PREMIUM_PROMO_ERROR);
                                        pendingErrorMessage = null;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(DIALOG_PREMIUM_PROMO_ERROR);
                                pendingErrorMessage = null;
                            }
                        })
                        .create();
                break;
            case DIALOG_SEND_LOG_ERROR:
                // Fixed title and text, so the message does not depend on pendingErrorMessage.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.log_failed_title)
                        .setMessage(R.string.log_failed_msg)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        removeDialog(DIALOG_SEND_LOG_ERROR);
                                        pendingErrorMessage = null;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(DIALOG_PREMIUM_PROMO_ERROR);
                                pendingErrorMessage = null;
                            }
                        })
                        .create();
                break;
            case DIALOG_WECHAT_ALREADY_BINDED:
                // Only the OK button discards this dialog; its strings are fixed, so a cached copy
                // shows the same text.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_already_binded)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        removeDialog(DIALOG_WECHAT_ALREADY_BINDED);
                                        pendingErrorMessage = null;
                                    }
                                })
                        .create();
                break;
            case DIALOG_WECHAT_USED:
                // The event is tracked when the dialog is built, which happens again only after
                // its OK button has removed it.
                Tracker2.trackEvent("account_login", "show_wechat_login_dialog", "account_used", null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_user_aready_binded_preference)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        removeDialog(DIALOG_WECHAT_USED);
                                        pendingErrorMessage = null;
                                    }
                                })
                        .create();
                break;
            case DIALOG_NET_ERROR:
                // Shows the message placed in pendingErrorMessage before showDialog.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.net_error)
                        .setMessage(pendingErrorMessage)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        removeDialog(DIALOG_PREMIUM_PROMO_ERROR);
                                        pendingErrorMessage = null;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(DIALOG_PREMIUM_PROMO_ERROR);
                                pendingErrorMessage = null;
                            }
                        })
                        .create();
                break;
            case DIALOG_WECHAT_ERROR:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_bind_error)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // id is the method parameter captured by this listener,
                                        // here DIALOG_WECHAT_ERROR.
                                        removeDialog(id);
                                        pendingErrorMessage = null;
                                    }
                                })
                        .create();
                break;

            case DIALOG_WECHAT_ERROR_DIALOG:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(pendingErrorMessage)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        removeDialog(DIALOG_WECHAT_ERROR_DIALOG);
                                        pendingErrorMessage = null;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(DIALOG_WECHAT_ERROR_DIALOG);
                                pendingErrorMessage = null;
                            }
                        })
                        .create();
                break;
            case DIALOG_SEND_LOG:
                // The privacy URL for the account's service is formatted into an HTML string;
                // accepting discards the dialog and starts a SendLogTask on the thread pool, kept
                // in sendLogTask so it survives rotation.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.activity_log)
                        .setMessage(Html.fromHtml(String.format(
                                getString(R.string.privacy_policy_msg), ServiceUrls.getPrivacyUrl(getAccount().info().getServiceUrl()))))
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        removeDialog(DIALOG_SEND_LOG);
                                        sendLogTask = new SendLogTask(EvernotePreferenceActivity.this);
                                        sendLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(DIALOG_SEND_LOG);
                            }
                        })
                        .create();
                ((AlertDialog) dialog).setOnShowListener(new DialogInterface.OnShowListener() {
                    // Links become clickable only after the dialog is shown, since the message
                    // TextView exists only then; any failure is logged and just leaves the links
                    // inert.
                    @Override
                    public void onShow(DialogInterface dialog) {
                        try {
                            final TextView alertMessage = (TextView) ((AlertDialog) dialog).findViewById(android.R.id.message);
                            if (alertMessage != null) {
                                alertMessage.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        } catch (Throwable t) {
                            LOG.error("", t);
                        }
                    }
                });
                break;
            case DIALOG_SIGNING_OUT:
                // Non-cancelable spinner kept in progressDialog so onDestroy can cancel it.
                ProgressDialog signingOut = new ProgressDialog(this);
                signingOut.setMessage(getString(R.string.signing_out));
                signingOut.setIndeterminate(true);
                signingOut.setCancelable(false);
                signingOut.setCanceledOnTouchOutside(false);
                progressDialog = signingOut;
                dialog = progressDialog;
                break;

            case DIALOG_SIGN_OUT_CONF:
                // Any unsynced note or pending change picks the warning text, e.g. two unsynced
                // notes select sign_out_conf_unsync_notes.
                int messageResId = getAccount().notes().getUnsyncedNoteCount() > 0 || getAccount().info().hasPendingChanges() ?
                        R.string.sign_out_conf_unsync_notes :
                        R.string.sign_out_conf;
                Context ctw = new ContextThemeWrapper(this, R.style.StandardDialogTheme);
                dialog = new AlertDialog.Builder(ctw)
                        .setTitle(R.string.sign_out)
                        .setMessage(messageResId)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Accounts that must set a password first go through
                                        // DIALOG_SET_PASSWORD instead of signing out at once.
                                        if (getAccount().info().shouldPromptForPassword()) {
                                            showDialog(DIALOG_SET_PASSWORD);
                                        } else {
                                            signOut();
                                        }
                                        removeDialog(DIALOG_SIGN_OUT_CONF);
                                    }
                                })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(DIALOG_SIGN_OUT_CONF);
                            }
                        })
                        .create();
                break;

            case DIALOG_DISABLE_WECHAT_LOGIN:
                Context themedContext = new ContextThemeWrapper(this, R.style.StandardDialogTheme);
                dialog = new AlertDialog.Builder(themedContext)
                        .setTitle(R.string.wechat_unbind_dialog_title)
                        .setMessage(R.string.wechat_unbind_dialog_message)
                        .setPositiveButton(R.string.wechat_unbind_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Asks the unbind handler with the account's auth token; the
                                // answer arrives later in the callback while the progress dialog
                                // stays up.
                                WechatLoginHandler weChatBindHandler = new WechatLoginHandler(null);
                                weChatBindHandler.loadUserInfo(getAccount().info().getAuthToken(), new WeChatUnbindCallback() {
                                    @Override
                                    public void onResponse(JSONObject result) {
                                        int code = result.optInt("code");
                                        // optInt yields 0 when code is missing, so any answer
                                        // other than 412 takes the success path.
                                        if (code == 412) {
                                            removeDialog(DIALOG_WECHAT_PROGRESS);
                                            LoginHelper.showWechatUnbindRefusedDialog(activity);
                                        } else {
                                            Tracker2.trackEvent("account_settings", "success_disconnecting_wechat", "", null);
                                            // The progress dialog is left up while an
                                            // AccountInfoPreferenceFragment is current.
                                            if (!(currentFragment instanceof AccountInfoPreferenceFragment)) {
                                                removeDialog(DIALOG_WECHAT_PROGRESS);
                                            }
                                        }
                                    }
                                });
                                // Runs right after the request is issued, before any answer
                                // arrives.
                                pendingErrorMessage = null;
                            }
                        })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    // Cancelling removes both this prompt and the WeChat progress
                                    // dialog.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        removeDialog(DIALOG_DISABLE_WECHAT_LOGIN);
                                        pendingErrorMessage = null;
                                        removeDialog(DIALOG_WECHAT_PROGRESS);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(DIALOG_WECHAT_PROGRESS);
                            }
                        })
                        .create();
                break;

            case DIALOG_WECHAT_PROGRESS:
                // Non-cancelable WeChat progress spinner; hideProgress and the unbind paths remove
                // it.
                ProgressDialog dialogs = new ProgressDialog(this);
                dialogs.setMessage(getString(R.string.wechat_bind_progress_message));
                dialogs.setIndeterminate(true);
                dialogs.setCancelable(false);
                dialogs.setCanceledOnTouchOutside(false);
                progressDialog = dialogs;
                dialog = progressDialog;
                break;
            case DIALOG_SET_PASSWORD:
                // Positive opens UserSetupActivity and leaves the sign-out to onActivityResult on
                // RESULT_OK; negative signs out at once; other buttons do nothing.
                dialog = SetPasswordDialogFragment.createPasswordDialogBuilder(this, 3, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                removeDialog(DIALOG_SET_PASSWORD);
                                Intent setPWD = new Intent(EvernotePreferenceActivity.this, UserSetupActivity.class);
                                startActivityForResult(setPWD, REQUEST_CODE_SIGN_OUT);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                signOut();
                                removeDialog(DIALOG_SET_PASSWORD);
                                break;

                        }
                    }
                }).create();
                break;
            default:
                // Ids not listed here fall through to the platform implementation.
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Cancels the last progress dialog before super.onDestroy so it is not left attached to a
     * dying window; errors from that are ignored.
     */
    @Override
    public void onDestroy() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
        exited = true;
    }

    /**
     * Runs on every layout pass until removed. It first sets pricingScrollThreshold; then, in
     * two-pane mode with a page shown, sizes the left pane from the fake header card and sets the
     * left and right weights.
     */
    @Override
    public void onGlobalLayout() {
        ListView listView = getListView();
        // A list without width has not been laid out yet, so nothing can be measured.
        if (listView == null || listView.getWidth() <= 0) {
            return;
        }
        // total height of all header rows

        int totalHeight = 0;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // Each row is built anew and measured with UNSPECIFIED specs, giving its natural
                // height without the list's constraints.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
            }
        }

        // threshold after which the start of scrolling the pricing tier view occurs
        pricingScrollThreshold = totalHeight - listView.getHeight();

        if (!isSinglePane && currentFragmentName != null) {

            LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listContainer.getLayoutParams();
            LinearLayout.LayoutParams prefsParams = (LinearLayout.LayoutParams) prefsContainer.getLayoutParams();

            ViewGroup contentLayout = (ViewGroup) findViewById(R.id.contentLayout);
            contentLayout.setClipToPadding(false);

            int tabletWidth = ((View) prefsContainer.getParent()).getWidth();
            int pricingTierWidth = headerCardView.getWidth();

            // Returning here keeps the listener registered, so a later pass retries once widths
            // are known.
            if (prefsContainer == null || tabletWidth == 0 || pricingTierWidth == 0) {
                return;
            }

            int originalLeftMargin = listParams.leftMargin;
            int originalRightMargin = prefsParams.rightMargin;
            int containerWidth = tabletWidth - originalLeftMargin - originalRightMargin;

            // Example: a 300 px card in a 1000 px container gives 30, below the 35 floor, so the
            // split becomes 35/65; a 500 px card gives 50/50.
            int leftWeight = (int) (pricingTierWidth / (float) containerWidth * 100.0f);
            int rightWeight = 100 - leftWeight;
            // left weight must be below 100 and at least 35%
            if (leftWeight >= 100 || rightWeight >= 100 || leftWeight < 35) {
                leftWeight = 35;
                rightWeight = 65;
            }

            //After resetting the weights, calculate actual widths
            int newLeftContainerWidth = (int) ((float) leftWeight / 100.0f * containerWidth);

            // set padding based on layout
            if (listSidePadding == 0) { // on first time only
                // Cached on the first pass because the margin is zeroed just below; recomputing
                // later would yield 0.
                listSidePadding = originalLeftMargin / 2;
            }

            int newLeftContainerWidthWithMargin = newLeftContainerWidth + originalLeftMargin;

            listParams.leftMargin = 0;
            listView.setPadding(listSidePadding, listView.getPaddingTop(), listSidePadding, listView.getPaddingBottom());
            prefsParams.rightMargin = 0;

            ViewGroup.MarginLayoutParams pricingParams = (ViewGroup.MarginLayoutParams) profileContainer.getLayoutParams();
            // Profile block, toolbar and spacer all get the left pane width so they line up over
            // the header list.
            pricingParams.width = newLeftContainerWidthWithMargin;
            pricingParams.leftMargin = listParams.leftMargin;
            profileContainer.setLayoutParams(pricingParams);

            ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
            toolbarParams.width = newLeftContainerWidthWithMargin;
            mToolBar.setLayoutParams(toolbarParams);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) spacerView.getLayoutParams();
            lp.width = newLeftContainerWidthWithMargin;
            spacerView.setLayoutParams(lp);

            listParams.weight = leftWeight;
            prefsParams.weight = rightWeight;

            listParams.rightMargin = 0;
            prefsParams.leftMargin = 0;

            LOG.debug("leftWeight:" + leftWeight + " rightWeight:" + rightWeight + " widths:" + pricingTierWidth + "/" + containerWidth +
                    "leftMargin:" + listParams.leftMargin, null);

            // Removed only after the two-pane split is applied; in single-pane mode the listener
            // keeps firing and refreshing the threshold.
            ViewUtils.removeGlobalLayoutListener(contentView);
        }
    }

    /**
     * Header clicks with a fragment open a new instance when single-pane or when no page is shown,
     * and otherwise switch in place; intent headers are simply started. Any throwable falls back
     * to super.onHeaderClick.
     */
    @Override
    public void onHeaderClick(Header header, int position) {
        try {
            if (header.fragment != null) {
                if (isSinglePane || currentFragmentName == null) {
                    int titleId = header.breadCrumbTitleRes;
                    int shortTitleId = header.breadCrumbShortTitleRes;
                    // A zero breadcrumb title falls back to the header title and drops the short
                    // title.
                    if (titleId == 0) {
                        titleId = header.titleRes;
                        shortTitleId = 0;
                    }
                    startActivity(onBuildStartFragmentIntent(header.fragment, header.fragmentArguments, titleId, shortTitleId));
                    return;
                } else {
                    switchToHeader(header);
                }
            } else if (header.intent != null) {
                startActivity(header.intent);
                return;
            }
        } catch (Throwable t) {
            super.onHeaderClick(header, position);
        }
        if (!isSinglePane) {
            setActionBarTitle();
        }
        refreshToolbarStyle();
    }

    /**
     * The toolbar home arrow behaves exactly like the back key, including its theme and title
     * refresh.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes account info and theme colours, captures the text colours onScroll fades, and
     * offsets the pricing container, e.g. pricingTopPadding 40 gives a -40 px top margin when
     * pricing is hidden. invalidateHeaders then rebuilds headers with the refreshed account rules.
     */
    private void applyAccountTheme() {
        getAccount().info().refresh();
        primaryColor = ThemeUtilsKt.getThemeColor(activity, R.attr.colorPrimary);
        int primaryColorDark = ThemeUtilsKt.getThemeColor(activity, androidx.appcompat.R.attr.colorPrimaryDark);
        mToolBar.setBackgroundColor(primaryColor);
        ViewCompat.setElevation(mToolBar, 0);
        userNameColor = userNameView.getCurrentTextColor();
        userDescriptionColor = userDescriptionView.getCurrentTextColor();

        if (getAccount().info().shouldShowPricing()) {
            ((ViewGroup.MarginLayoutParams) pricingContainer.getLayoutParams()).topMargin = 0;
        } else {
            ((ViewGroup.MarginLayoutParams) pricingContainer.getLayoutParams()).topMargin = -pricingTopPadding;
        }

        spacerView.setBackgroundColor(primaryColor);

        if (TabletDetector.isTablet()) {

            // Tablets apply system window insets themselves: top inset to the profile block,
            // toolbar and preference pane, side and bottom insets as padding on the decor root.
            findViewById(R.id.inset_relative_layout).setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

                    // apply the system window insets as margins and padding; failures are logged and reported
                    try {
                        if (profileContainer != null) {
                            ((RelativeLayout.LayoutParams) profileContainer.getLayoutParams()).topMargin = insets.getSystemWindowInsetTop();
                        }
                        if (mToolBar != null) {
                            mToolBar.setPaddingRelative(0, insets.getSystemWindowInsetTop(), 0, 0);
                            // The previous inset is removed before the new one is added so
                            // repeated dispatches do not grow the toolbar, e.g. 80 - 24 + 24 stays
                            // 80.
                            if (lastWindowInsets != null) {
                                mToolBar.getLayoutParams().height -= lastWindowInsets.getSystemWindowInsetTop();
                            }

                            mToolBar.getLayoutParams().height += insets.getSystemWindowInsetTop();
                        }

                        if (prefsContainer != null) {
                            prefsContainer.setPaddingRelative(0, insets.getSystemWindowInsetTop(), 0, 0);
                        }

                        // A copy is kept so the next dispatch knows which inset to subtract.
                        lastWindowInsets = new WindowInsets(insets);
                        getWindow().getDecorView().getRootView().setPaddingRelative(insets.getSystemWindowInsetLeft(), 0,
                                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                        // Consuming the system insets keeps child views from applying them a
                        // second time; the original insets object is still returned.
                        insets.consumeSystemWindowInsets();
                    } catch (Throwable e) {
                        LOG.error("EvernotePreferenceActivity:onApplyWindowInsets() crashed", e);
                        ErrorReporter.report(new Exception("EvernotePreferenceActivity:onApplyWindowInsets() crashed"));
                    }
                    return insets;
                }
            });
        }

        invalidateHeaders();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_green);
        DrawableTintUtil.tintDrawable(drawable, getResources().getColor(R.color.redesign_color_green), false);
        mToolBar.setNavigationIcon(drawable);

        ViewGroup.MarginLayoutParams listParams = (ViewGroup.MarginLayoutParams) listContainer.getLayoutParams();
        if (listParams.rightMargin != 0) {
            listParams.rightMargin = 0;
            listContainer.setLayoutParams(listParams);
        }

        ViewUtils.addGlobalLayoutListener(contentView, this);

        applyAccountTheme();
        setActionBarTitle();
        refreshToolbarStyle();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return sendLogTask;
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        // Save the currently selected fragment name for state recovery.
        outState.putString("current_fragment", currentFragmentName);
        super.onSaveInstanceState(outState);
    }

    /**
     * In two-pane mode marks the header of the page being shown as checked; the check is posted so
     * it runs after onStart returns, and the loop stops at the first match.
     */
    @Override
    public void onStart() {
        super.onStart();
        Tracker2.trackPage("/settings");
        final ListView list = getListView();
        try {
            if (!isSinglePane) {
                for (int i = 0; i < list.getCount(); i++) {
                    Object item = list.getItemAtPosition(i);
                    if (item instanceof Header) {
                        final Header header = (Header) item;
                        if (TextUtils.equals(currentFragmentName, header.fragment)) {
                            final int checkedPosition = i;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    list.setItemChecked(checkedPosition, true);
                                }
                            });
                            return;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            ErrorReporter.report(exception);
        }
    }

    /**
     * Title lookup order: no page gives Settings; otherwise the matching header's title when the
     * list has rows, or Settings if none matches; with no rows, the fixed class-to-string table,
     * where an unmatched name keeps R.string.settings.
     */
    @Override
    protected void setActionBarTitle() {
        if (mToolBar == null || actionBarTitleView == null) {
            return;
        }
        int id = R.string.settings;
        String title;
        if (currentFragmentName == null) {
            title = getString(R.string.settings);
            actionBarTitleView.setText(title);
            return;
        }
        ListView listView = getListView();
        if (listView.getCount() > 0) {
            for (int i = 0; i < listView.getCount(); i++) {
                Object item = listView.getItemAtPosition(i);
                if (item instanceof Header) {
                    Header header = (Header) item;
                    if (TextUtils.equals(currentFragmentName, header.fragment)) {
                        title = header.getTitle(getResources()).toString();
                        actionBarTitleView.setText(title);
                        return;
                    }
                }
            }
            title = getString(R.string.settings);
        } else {
            if (TextUtils.equals(currentFragmentName, AccountInfoPreferenceFragment.class.getName())) {
                id = R.string.account_info;
            } else if (TextUtils.equals(currentFragmentName, TicketExchangePreferenceFragment.class.getName())) {
                id = R.string.activate_code;
            } else if (TextUtils.equals(currentFragmentName, CameraPreferenceFragment.class.getName())) {
                id = R.string.camera;
            } else if (TextUtils.equals(currentFragmentName, BusinessCardsPreferenceFragment.class.getName())) {
                id = R.string.business_card_pref_title;
            } else if (TextUtils.equals(currentFragmentName, NotebooksPreferenceFragment.class.getName())) {
                id = R.string.notebooks;
            } else if (TextUtils.equals(currentFragmentName, NotesPreferenceFragment.class.getName())) {
                id = R.string.notes;
            } else if (TextUtils.equals(currentFragmentName, WorkChatPreferenceFragment.class.getName())) {
                id = R.string.work_chat;
            } else if (TextUtils.equals(currentFragmentName, NotificationsPreferenceFragment.class.getName())) {
                id = R.string.reminders_and_notifications;
            } else if (TextUtils.equals(currentFragmentName, SyncPreferenceFragment.class.getName())) {
                id = R.string.sync;
            } else if (TextUtils.equals(currentFragmentName, PromotionPreferenceFragment.class.getName())) {
                id = R.string.promotion_entrance;
            } else if (TextUtils.equals(currentFragmentName, SearchAndStoragePreferenceFragment.class.getName())) {
                id = R.string.search_and_storage;
            } else if (TextUtils.equals(currentFragmentName, SupportPreferenceFragment.class.getName())) {
                id = R.string.support;
            } else if (TextUtils.equals(currentFragmentName, LegalPreferenceFragment.class.getName())) {
                id = R.string.legal;
            } else if (TextUtils.equals(currentFragmentName, ContextPreferenceFragment.class.getName())) {
                id = R.string.context;
            } else if (TextUtils.equals(currentFragmentName, HomeRecommendBannerPreferenceFragment.class.getName())) {
                id = R.string.pref_home_recommend_banner_title;
            } else if (TextUtils.equals(currentFragmentName, UserEducationPreferenceFragment.class.getName())) {
                id = R.string.pref_user_education;
            } else if (TextUtils.equals(currentFragmentName, EmailPreferenceFragment.class.getName())) {
                id = R.string.pref_evernote_email_title;
            } else if (TextUtils.equals(currentFragmentName, AboutPreferenceFragment.class.getName())) {
                id = R.string.category_about;
            } else if (TextUtils.equals(currentFragmentName, HelpPreferenceFragment.class.getName())) {
                id = R.string.redesign_mine_help;
            } else if (TextUtils.equals(currentFragmentName, DarkModePreferenceFragment.class.getName())) {
                id = R.string.dark_mode;
            }
            title = getString(id != -1 ? id : R.string.settings);
        }
        actionBarTitleView.setText(title);
    }

    @Override
    public void setListAdapter(ListAdapter listAdapter) {
        if (listAdapter == null) {
            super.setListAdapter(null);
        } else {
            List<Header> headers = new ArrayList<Header>();
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                headers.add((Header) listAdapter.getItem(i));
            }
            HeaderAdapter headerAdapter = new HeaderAdapter(this, headers);
            super.setListAdapter(headerAdapter);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity self() {
        return this;
    }

    /**
     * Draws header rows in four view types chosen by the special_type fragment argument; rows are
     * inflated fresh on each getView call rather than recycled.
     */
    private class HeaderAdapter extends ArrayAdapter<Header> {

        private LayoutInflater inflater;

        public HeaderAdapter(Context context, List<Header> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * No arguments, an empty type or an unknown type gives 1 (plain row); type_header gives 0,
         * type_footer 2 and type_pricing_tier 3.
         */
        int getHeaderType(Header header) {
            if (header.fragmentArguments != null) {
                String type = header.fragmentArguments.getString("special_type");
                if (TextUtils.isEmpty(type)) {
                    return 1;
                }
                switch (type) {
                    case "type_header":
                        return 0;
                    case "type_footer":
                        return 2;
                    case "type_pricing_tier":
                        return 3;
                    default:
                        break;
                }
            }
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            Header header = getItem(position);
            return getHeaderType(header);
        }

        @Override
        public int getViewTypeCount() {
            // Four types, matching the values 0 to 3 that getHeaderType returns; ListView requires
            // every type to be below this count.
            return 2 + 2;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @SuppressLint("WrongViewCast")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Resources res = getContext().getResources();
            EvernoteTextView iconView;
            TextView titleView = null;
            Header header = getItem(position);
            int headerType = getHeaderType(header);
            CharSequence text = header.getTitle(res);
            String headerTitle = text != null ? header.getTitle(res).toString() : null;
            if (getAccount().info() == null) {
                return new View(getContext());
            }
            View rowView;
            int firstCardTopPadding = (int) res.getDimension(R.dimen.pref_header_first_card_top_padding);
            int rowTopPadding = (int) res.getDimension(R.dimen.pref_header_row_top_padding);
            float rowBottomPadding = res.getDimension(R.dimen.pref_header_last_card_bottom_padding);

            if (headerType == 0) {
                rowView = inflater.inflate(R.layout.evernote_preference_header_top_item, parent, false);
                titleView = (TextView) rowView.findViewById(R.id.title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.pref_small_title));
                titleView.setTextColor(res.getColor(R.color.pref_category_text));
                if (!getAccount().info().shouldShowPricing()) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            } else if (headerType == 1) {
                rowView = inflater.inflate(R.layout.evernote_preference_header_item, parent, false);
                titleView = rowView.findViewById(R.id.title);
                iconView = rowView.findViewById(R.id.icon);
                rowView.setPadding(rowView.getPaddingLeft(), rowTopPadding, rowView.getPaddingRight(), rowTopPadding);
            } else if (headerType == 3) {
                rowView = inflater.inflate(R.layout.new_settings_pricing_top_container, parent, false);
                // Assigning the outer field lets onScroll work with the newest pricing row.
                pricingTierView = (RelativeLayout) rowView.findViewById(R.id.new_pricing_tier_view);
                pricingTierView.setVisibility(View.VISIBLE);

                if (!getAccount().info().shouldShowPricing()) {
                    rowView.setPadding(
                            rowView.getPaddingLeft(),
                            rowView.getPaddingTop() - pricingTopPadding,
                            rowView.getPaddingRight(),
                            rowView.getPaddingBottom());
                }

                // An empty click listener makes the row consume clicks, so taps on the card do not
                // reach the list's header-click handling.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                if (pricingTierView != null) {
                    // Each tier tap opens the tier carousel at that level with the
                    // perm_settings_tiermap source; without the new tier model, tapping Pro does
                    // nothing.
                    if (getAccount().info().isNewTierEnabled()) {
                        NewPricingTierView redesignPricingTierView = (NewPricingTierView) pricingTierView;
                        if (redesignPricingTierView != null) {
                            redesignPricingTierView
                                    .setOnPricingTierViewClickListener(new NewPricingTierView.PricingTierListener() {
                                        @Override
                                        public void onPremiumSelected() {
                                            startActivity(TierCarouselActivity.createTaskIntent(getAccount(), activity, true, ServiceLevel.PREMIUM,
                                                    "perm_settings_tiermap"));
                                        }

                                        @Override
                                        public void onBasicSelected() {
                                            startActivity(TierCarouselActivity.createTaskIntent(getAccount(), activity, true,
                                                    ServiceLevel.BASIC, "perm_settings_tiermap"));
                                        }

                                        @Override
                                        public void onPlusSelected() {
                                            startActivity(TierCarouselActivity.createTaskIntent(getAccount(), activity, true, ServiceLevel.PLUS,
                                                    "perm_settings_tiermap"));
                                        }

                                        @Override
                                        public void onProSelected() {
                                            startActivity(TierCarouselActivity.createTaskIntent(getAccount(), activity, true, ServiceLevel.PRO,
                                                    "perm_settings_tiermap"));
                                        }
                                    });
                        }
                    } else {
                        NewPricingTierView redesignPricingTierView = (NewPricingTierView) pricingTierView;
                        if (redesignPricingTierView != null) {
                            redesignPricingTierView
                                    .setOnPricingTierViewClickListener(new NewPricingTierView.PricingTierListener() {
                                        @Override
                                        public void onPremiumSelected() {
                                            startActivity(TierCarouselActivity.createTaskIntent(getAccount(), activity, true, ServiceLevel.PREMIUM,
                                                    "perm_settings_tiermap"));
                                        }

                                        @Override
                                        public void onBasicSelected() {
                                            startActivity(TierCarouselActivity.createTaskIntent(getAccount(), activity, true,
                                                    ServiceLevel.BASIC, "perm_settings_tiermap"));
                                        }

                                        @Override
                                        public void onPlusSelected() {
                                            startActivity(TierCarouselActivity.createTaskIntent(getAccount(), activity, true, ServiceLevel.PLUS,
                                                    "perm_settings_tiermap"));
                                        }

                                        @Override
                                        public void onProSelected() {
                                        }
                                    });
                        }
                    }
                }

                View cardContainer = rowView.findViewById(R.id.card_container);
                // Hidden pricing collapses the card to zero height while keeping it in the row.
                if (!getAccount().info().shouldShowPricing()) {
                    cardContainer.setVisibility(View.INVISIBLE);
                    ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) cardContainer.getLayoutParams();
                    cardParams.height = 0;
                    cardContainer.setLayoutParams(cardParams);
                }

                // When the Plus tier is disabled, its empty placeholder and divider are hidden.
                if (TiersNoPlusTest.disablePlusTier()) {
                    View plusEmptyView = cardContainer.findViewById(R.id.empty_plus_view);
                    plusEmptyView.setVisibility(View.GONE);
                    View plusDivider = cardContainer.findViewById(R.id.plus_divider);
                    plusDivider.setVisibility(View.GONE);
                }

                TextView ctaText = rowView.findViewById(R.id.pricing_settings_cta);
                ctaText.setVisibility(View.VISIBLE);
                ctaText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pro is preselected only when the new tier model is on and Pro can be
                        // purchased; otherwise Premium.
                        boolean canShowPro = getAccount().info().isNewTierEnabled() && getAccount().info().canPurchasePro();
                        startActivity(TierCarouselActivity.createTaskIntent(getAccount(), activity, true, canShowPro ? ServiceLevel.PRO : ServiceLevel.PREMIUM, "perm_settings_tiermap"));
                    }
                });
            } else {
                // Footer rows reuse the plain row layout but keep the layout's own bottom padding.
                rowView = inflater.inflate(R.layout.evernote_preference_header_item, parent, false);
                titleView = (TextView) rowView.findViewById(R.id.title);
                iconView = (EvernoteTextView) rowView.findViewById(R.id.icon);
                rowView.setPadding(rowView.getPaddingLeft(), rowTopPadding, rowView.getPaddingRight(), rowView.getPaddingBottom());
            }
            // Account info and Support rows start a card group and get the larger first-card top
            // padding, overriding the padding set above.
            if (TextUtils.equals(headerTitle, getString(R.string.account_info)) || TextUtils.equals(headerTitle, getString(R.string.support))) {
                rowView.setPadding(rowView.getPaddingLeft(), firstCardTopPadding, rowView.getPaddingRight(), rowView.getPaddingBottom());
            }
            if (titleView != null) {
                titleView.setText(headerTitle);
            }
            return rowView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Must be false because isEnabled differs per row.
            return false;
        }

        /**
         * Category title rows (type 0) cannot be clicked or selected; every other type can.
         */
        @Override
        public boolean isEnabled(int position) {
            Header header = getItem(position);
            return getHeaderType(header) != 0;
        }

    }

}
