/*
 * Shows the tier selection screen. A landing view with promotional text and a small tier carousel
 * animates into a selection view, where a pager holds one purchasing fragment per tier; in split
 * group 11 a single combined fragment replaces the pager. Launch intents carry a bitmask,
 * tsdVariation, built by buildTierCarouselIntent. onCreate decodes it to choose the landing texts
 * and illustration, the dismiss button and the call-to-action button, and later callbacks read it
 * again to update the tier-selection message card. onCreate must run first: it turns the tier
 * color arrays and the status bar color from resource ids into color values and fixes the split
 * group that later methods consult. onResume then picks the starting page, and purchases go
 * through the billing fragment, whose price events are subscribed between onStart and onStop.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.RangedViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.account.ServiceLevel;
import app.notebook.AppUtils;
import app.promo.PromotionKind;
import app.promo.TsdTiming;
import app.promo.UpsellType;
import com.astuetz.PagerSlidingTabStrip;
import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentStatePagerAdapter;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.tracker.Tracker2;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.tiers.FeatureCatalog;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.tiers.TierPurchasingFragment;
import com.evernote.ui.widget.PricingTierView;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.DrawableTintUtil;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.PreferenceStore;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtils;
import com.evernote.AppPreferences;
import com.obnevio.oldEverTask.R;
import com.obnevio.task.PaywallLauncher;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TierCarouselActivity extends BetterFragmentActivity implements TierPurchasingFragment.OnPurchaseEventListener, GestureDetector.OnGestureListener {

    /**
     * True on non-public builds; it only gates the extra info logging scattered through the class.
     */
    private static final boolean DEBUG = !Evernote.isPublicBuild();

    protected static final Logger2 LOG = Logger2.forClass(TierCarouselActivity.class);

    /**
     * 540 dp converted to pixels once, when the class loads. Screens at or below this width get
     * the shorter header with a zero-height selection icon, in both onCreate and
     * onConfigurationChanged.
     */
    public static final int SCREEN_WIDTH_THRESHOLD = NetworkUtils.dpToPx(540.0f);

    protected View landingRoot;
    protected PricingTierView landingTierCarousel;
    protected TextView callToActionButton;

    protected View floatingCtaButton, floatingCtaButtonPadding;

    protected ImageView dismissButton;
    protected View landingContainer;

    protected View selectionRoot;

    protected InterceptableRelativeLayout interceptableRoot;
    private TextView premiumText;
    private TextView selectionIcon;
    protected Toolbar backButtonToolbar;
    protected PricingTierView selectionCarousel;
    protected View selectionTopHeader;
    protected RangedViewPager viewPager;
    private PagerSlidingTabStrip pagerIndicator;
    private BillingFragmentInterface billingFragment;

    protected SampleAdapter pagerAdapter;

    /**
     * Set when a SKU is handed to the billing fragment and cleared in onStop, which grants a pin
     * lock bonus grace period while a purchase is pending.
     */
    private boolean purchaseInProgress = false;

    /**
     * Read from the intent, then replaced in onCreate by the suffixed code from
     * appendSplitTestGroupToOfferCode before billing, tracking or any fragment receives it.
     */
    protected String commerceOfferCode;
    protected String highlightedFeature;

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread after the current
     * lifecycle callback returns.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        Evernote.getAppContext().getResources().getDimension(R.dimen.carousel_tablet_page_max_elevation);
    }

    /**
     * Uses the same key that onCreate reads into launchedFromChoiceScreen.
     */
    public static void markFromChoiceScreen(final Intent intent) {
        intent.putExtra("extra_from_choice_screen", true);
    }

    public static void addHighlightedFeatureToIntent(final Intent intent, final String highlightedFeature) {
        // A null intent, or a null or empty feature, only logs a warning and leaves the intent
        // unchanged.
        if (intent == null || TextUtils.isEmpty(highlightedFeature)) {
            LOG.warn("addHighlightedFeatureToIntent - at least one param is bad; aborting!", null);
            return;
        }
        intent.putExtra("extra_highlighted_feature", highlightedFeature);
    }

    /**
     * Logs and returns 14 for every input; the result of BillingUtil.isAmazon() does not change
     * the value returned. Because is2UpGroup tests for 11, callers relying on this always take the
     * pager path, and the offer code gets the sequential-carousel suffix.
     */
    public static int determineSplitTestGroup(final AccountInfo2 accountInfo, final String offerCode, @Nullable final String highlightedFeature) {
        LOG.info("determineSplitTestGroup - offerCode = " + offerCode, null);

        BillingUtil.isAmazon();
        LOG.info("determineSplitTestGroup - isAmazon() is true; defaulting to organic expanded", null);
        return 14;
    }

    /**
     * Packs the promotion kind, upsell type and timing into one bitmask. The kind adds 0, 1, 2 or
     * 3, plus 32 or 64 for the two special promos; a targeted upsell adds 4; BEFORE_FLE or
     * AFTER_FLE adds 8 or 16; and 256 is always added. A null argument adds nothing.
     */
    public static Intent buildTierCarouselIntent(Context context, TsdTiming timing, PromotionKind type, UpsellType upsellType, String offerCode) {
        Intent intent = new Intent(context, TierCarouselActivity.class);
        intent.putExtra(EXTRA_COMMERCE_CODE, offerCode);

        // onCreate reads the low two bits. Bit 1 suppresses the call-to-action button and bit 2
        // allows dismissing. For example, FULLSCREEN3BUTTONS_NODISMISS adds only 1, giving neither
        // a CTA nor a dismiss button.
        int tsdVariation = 0;
        if (type != null) {
            switch (type) {
                case FULLSCREEN1BUTTON_NODISMISS:
                    tsdVariation += 0;
                    break;
                case FULLSCREEN3BUTTONS_DEFAULT:
                case FULLSCREEN3BUTTONS_DISMISS:
                    tsdVariation += 3;
                    break;
                case FULLSCREEN3BUTTONS_NODISMISS:
                    tsdVariation += 1;
                    break;
                case FULLSCREEN_DISCOUNT:
                    // The dismiss bit 2 plus bit 64, which onCreate turns into the promo
                    // illustration landing with a floating CTA.
                    tsdVariation += 2 + 64;
                    break;
                case FULLSCREEN_SINGLESDAY:
                    // The dismiss bit 2 plus bit 32, which selects the singles-day header, text,
                    // illustration and CTA label in onCreate.
                    tsdVariation += 2 + 32;
                    break;
                default:
                    tsdVariation += 2;
                    break;
            }
        }

        // Only TARGETED_UPSELL sets a bit here (4). That bit picks the alternating targeted
        // landing in onCreate, but only when bits 64, 32, 8 and 16 are all clear.
        if (upsellType != null) {
            switch (upsellType) {
                case TARGETED_UPSELL:
                    tsdVariation += 4;
                    break;
            }
        }

        // Any timing other than BEFORE_FLE (8) or AFTER_FLE (16) adds nothing.
        if (timing != null) {
            switch (timing) {
                case BEFORE_FLE:
                    tsdVariation += 8;
                    break;
                case AFTER_FLE:
                    tsdVariation += 16;
                    break;
            }
        }

        // Bit 256 marks an intent built here. finish, onBackPressed and onCreate use it to update
        // the tier-selection card, and appendSplitTestGroupToOfferCode uses it for the suffix.
        // Example: FULLSCREEN_DISCOUNT, TARGETED_UPSELL and AFTER_FLE give 2+64+4+16 = 86, stored
        // as 342.
        intent.putExtra(EXTRA_TSD_VARIATION, 256 + tsdVariation);
        return intent;
    }

    /**
     * The returned intent is built from commerceOffercode alone; account, context, flag and
     * service level do not change it. The account's info is still read, so account must be
     * non-null.
     */
    public static Intent createTaskIntent(Account account, Context context, boolean addFlag, @Nullable ServiceLevel serviceLevel, String commerceOffercode) {
        if (account.info().isNewTierCarouselEnabled()) {
        }
        return PaywallLauncher.buildPaywallIntent(commerceOffercode);
    }

    /**
     * Returns the same paywall intent for the offer code as createTaskIntent.
     */
    public static Intent createDefaultTaskIntent(Account account, Context context, boolean addFlag, @Nullable ServiceLevel serviceLevel, String commerceOffercode) {
        if (account.info().isNewTierCarouselEnabled()) {
        }
        return PaywallLauncher.buildPaywallIntent(commerceOffercode);
    }

    /**
     * Interface by which the current state of the carousel can be communicated between the carousel
     * and any classes displaying a transition between the landing view and the first selection tier.
     */
    public interface TierTransitionListener {
        /**
         * Called when the user moves forward in the carousel. Indicates whether the move spans
         * at least two positions.
         */
        void onTransitionStep(boolean pastTwoTierThreshold);
    }

    /**
     * Adds no members, so it runs exactly the carousel above under a separate activity class.
     */
    public static class TierCarouselOpaqueActivity extends TierCarouselActivity {
    }

    /**
     * Shared key for the launch intent and saved state. onCreate reads it from the intent with a
     * default of false, while SampleAdapter.getItem reads it with a default of true.
     */
    private static final String EXTRA_IN_SELECTION = "extra_in_selection";

    /**
     * Shared key for the intent and saved state. When the intent lacks it, onCreate uses 2,
     * meaning only the dismiss bit is set.
     */
    private static final String EXTRA_TSD_VARIATION = "extra_tsd_variation";

    /**
     * Set in onCreate for every landing variant that shows the image logo. animateToTier then
     * fades that illustration out while landingAppearingLogo fades in.
     */
    protected boolean hasPromoIllustration = false;

    protected SvgImageView landingImageLogo;
    protected TextView landingLogo, landingAppearingLogo;

    protected TextView tierCarouselText;

    protected View tierCarouselTextPadding;
    protected TextView landingIntroHeader;
    protected TextView landingIntroText;
    protected View landingIntroTextPadding;

    private static final String EXTRA_FROM_CHOICE_SCREEN = "extra_from_choice_screen";

    protected static final String EXTRA_COMMERCE_CODE = "extra_commerce_offer_code";

    private static final String EXTRA_HIGHLIGHTED_FEATURE = "extra_highlighted_feature";

    /**
     * Saved-state keys; onCreate restores these alongside the in-selection flag and tsdVariation.
     */
    private static final String SI_SERVICE_LEVEL_WHEN_CREATED = "SI_SERVICE_LEVEL_WHEN_CREATED";

    private static final String SI_CURRENT_POSITION = "SI_CURRENT_POSITION";

    //this is an index pointing to one of the pages
    protected int currentPosition = -1;

    /**
     * Service level when the screen first opened, kept across recreation. onResume compares it
     * with the current level and, if the user's tier changed, moves the pager to the new tier.
     */
    private ServiceLevel serviceLevelWhenCreated;

    /**
     * Refreshed on every onResume; set to BASIC when account info is missing.
     */
    private ServiceLevel currentServiceLevel;

    /**
     * False while the landing view is shown, and true once animateToTier starts or when restored
     * as true. It controls back press handling, the window color choice and whether onResume hides
     * the landing root.
     */
    protected boolean inSelection = false;

    /**
     * Fixed in onCreate. Any value but 11 uses the per-tier pager; 11 uses the single combined
     * fragment, and 14 selects single-purchase fragments in SampleAdapter.
     */
    protected int splitTestGroup;

    /**
     * Created in onCreate with this activity as listener. Only onFling acts, and only under the
     * single-view transition test.
     */
    private GestureDetector gestureDetector;

    /**
     * Held from onStart until onStop so the price event subscription can be disposed there.
     */
    private io.reactivex.disposables.Disposable priceSubscription;

    /**
     * Read from the intent once; in onStop it only produces a log line.
     */
    private boolean launchedFromChoiceScreen;

    /**
     * The bitmask from buildTierCarouselIntent, restored from saved state on recreation; the bit
     * meanings are spelled out in onCreate and the builder.
     */
    private int tsdVariation;

    /**
     * Page index from the extra_start_in extra. onResume resets it to -1 after using it in one
     * branch, so later resumes ignore it. It is not saved, so a recreated activity starts with -1.
     */
    private int startIn = -1; // -1 = not used

    /**
     * Created lazily by addTransitionListener; it stays null until a listener is added, which
     * onPageSelected checks before notifying.
     */
    private List<TierTransitionListener> transitionListeners;

    /**
     * Holds color resource ids until onCreate's loop overwrites each entry with the resolved color
     * value. It is indexed by pager position, so it has 2 entries when the plus tier is disabled
     * and 3 otherwise.
     */
    protected final int[] tierColors = TiersNoPlusTest.disablePlusTier() ? new int[]{R.color.basic_tier_gray, R.color.premium_tier_green}
            : new int[]{R.color.basic_tier_gray, R.color.plus_tier_blue, R.color.premium_tier_green};

    /**
     * Parallel to tierColors and the same length; used for the status bar and window colors.
     */
    protected final int[] tierDarkColors = TiersNoPlusTest.disablePlusTier()? new int[]{R.color.basic_tier_gray_darker, R.color.premium_tier_green_darker}
            : new int[]{R.color.basic_tier_gray_darker, R.color.plus_tier_blue_darker, R.color.premium_tier_green_darker};

    /**
     * Starts as a resource id, which the targeted landing may replace with another id. The end of
     * onCreate converts it to a color value, so it holds a color only after onCreate.
     */
    private int statusBarColor = R.color.premium_tier_green_darker;
    /**
     * The landing view that shrinks into the selection icon during animateToTier: the text logo by
     * default, and the image logo for illustrated variants.
     */
    protected View transitionView;

    /**
     * Decided in onCreate. When true, the landing tier carousel is invisible at first and fades in
     * during animateToTier.
     */
    protected boolean showCtaButton = false;

    /**
     * Completes the switch to the selection view. It hides the landing root, resets the navigation
     * icon and removes the touch interceptor that animateToTier installed to block touches during
     * the animation.
     */
    private void finishLandingAnimation() {
        landingRoot.setVisibility(View.GONE);
        // The cast requires the landing background to be a ColorDrawable; any other drawable makes
        // it throw.
        int backgroundColor = ((ColorDrawable) landingRoot.getBackground()).getColor();
        landingRoot.setBackgroundColor(backgroundColor);

        updateNavigationIcon();
        interceptableRoot.setTouchInterceptor(null);
    }

    /**
     * Maps a promotion kind to one this screen supports, keyed on the ordinal. Ordinals 2, 16 and
     * 17 pass through. Ordinals 5, 6 and 7 pass through unless the group is 11. Ordinal 1 and
     * every unlisted ordinal give FULLSCREEN1BUTTON_DISMISS. Since determineSplitTestGroup returns
     * 14, the 2-up replacements do not occur.
     */
    public static PromotionKind resolveTsdVariation(final AccountInfo2 accountInfo, final PromotionKind variation, final String commerceCode) {
        // A null variation returns the default before any split group is computed.
        if (variation == null) {
            LOG.warn("resolveTsdVariation - variation is null; returning FULLSCREEN1BUTTON_DISMISS", null);
            return PromotionKind.FULLSCREEN1BUTTON_DISMISS;
        }

        final int splitTestGroup = determineSplitTestGroup(accountInfo, commerceCode, null);

        // cases follow the declaration order of PromotionKind
        switch (variation.ordinal()) {
            case 1:
                return PromotionKind.FULLSCREEN1BUTTON_DISMISS;
            case 2:
            case 16:
            case 17:
                return variation;
            case 5:
            case 6:
                return is2UpGroup(splitTestGroup) ? PromotionKind.FULLSCREEN1BUTTON_DISMISS : variation;
            case 7:
                return is2UpGroup(splitTestGroup) ? PromotionKind.FULLSCREEN1BUTTON_NODISMISS : variation;
        }

        LOG.info("Given " + variation.name() + " which is unsupported. Will resolve as: " + PromotionKind.FULLSCREEN1BUTTON_DISMISS.name(), null);

        return PromotionKind.FULLSCREEN1BUTTON_DISMISS;
    }

    /**
     * Dialog ids used by this screen are built by the billing fragment.
     */
    @Override
    public Dialog buildDialog(int id) {
        return billingFragment.buildDialog(id);
    }

    @Override
    public void onPurchaseRequested(final String skuName) {
        LOG.info("onPurchase - called with internal internalSku = " + skuName, null);

        if (billingFragment == null) {
            LOG.warn("onPurchase - mBillingFragment is null; aborting!", null);
            return;
        }

        // Flagged before the hand-off so that onStop, run when another screen covers this one,
        // grants the pin lock bonus.
        purchaseInProgress = true;
        billingFragment.purchaseItem(skuName, this);
    }

    /**
     * Listeners are kept in insertion order and never removed; onPageSelected calls each one on
     * forward moves.
     */
    public void addTransitionListener(TierTransitionListener listener) {
        if (transitionListeners == null) {
            transitionListeners = new ArrayList<>();
        }
        transitionListeners.add(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The gesture detector sees every touch first. When it reports the event handled (a
        // qualifying fling in onFling), the views below never receive that event.
        if (gestureDetector.onTouchEvent(e)) {
            return true;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void finish() {
        // Marks the tier-selection card complete whenever a builder-launched screen (bit 256)
        // finishes, whatever path led to finish.
        if ((tsdVariation & 256) > 0) {
            LOG.info("Setting TSD as COMPLETED", null);
            MessageManager.getInstance().updateCardState(MessageCard2.CardId.TIER_SELECTION_DIALOG, MessageCard2.CardState.COMPLETE);
        }
        super.finish();
    }

    /**
     * Removes the headless tier fragment that showSingleTierFragment added, if any, and sets the
     * window back to the first tier's dark color. Back press, toolbar navigation and the dismiss
     * button all call this first, so an open single-tier overlay closes before the screen does.
     */
    protected boolean dismissSingleTierFragment() {
        final Fragment singleTierFragment = getSupportFragmentManager().findFragmentByTag("TC_SINGLE_TIER_FROM_COMBINED_TAG");
        if (singleTierFragment != null) {
            // commitAllowingStateLoss lets this run even after instance state was saved, without
            // throwing.
            getSupportFragmentManager().beginTransaction().remove(singleTierFragment).commitAllowingStateLoss();
            ToolbarUtils.applyWindowColors(this, tierDarkColors[0]);
            return true;
        }
        return false;
    }

    public boolean isTwoUpSplit() {
        return is2UpGroup(splitTestGroup);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The billing fragment is null only when onCreate returned early, so results are forwarded
        // in every other case.
        if (billingFragment != null) {
            billingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (dismissSingleTierFragment()) {
            return;
        }
        // On the landing view without dismiss bit 2, back cannot leave the screen; it replays the
        // landing tier animation instead.
        if (!inSelection && (tsdVariation & 2) == 0) {
            if (DEBUG) {
                LOG.info("Ignoring back press", null);
            }

            if (landingTierCarousel != null) {
                landingTierCarousel.animateTiers(0);
            }
            return;
        }

        super.onBackPressed();

        if ((tsdVariation & 256) > 0) {
            LOG.info("Setting TSD as COMPLETED", null);
            MessageManager.getInstance().updateCardState(MessageCard2.CardId.TIER_SELECTION_DIALOG, MessageCard2.CardState.COMPLETE);
        }

        // Only a back press from the landing view counts as dismissing the tier selection for
        // tracking.
        if (!inSelection) {
            trackTsdEvent("dismissed_tsd");
        }
        // Opens the main task screen when the launch intent came from a deep link.
        launchMainActivityIfNeeded();
    }

    /**
     * Repeats onCreate's header sizing for the new screen width; the two copies must be changed
     * together.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LinearLayout.LayoutParams premiumTextParams = (LinearLayout.LayoutParams) selectionIcon.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) selectionTopHeader.getLayoutParams();
        // Narrow screens collapse the selection icon to zero height and use the shorter header.
        // Wider screens size the icon to the logo and pick the header height by the visual test.
        if (NetworkUtils.getScreenWidth() <= SCREEN_WIDTH_THRESHOLD) {
            premiumTextParams.height = 0;
            relativeLayoutParams.height = (int) getResources().getDimension(R.dimen.tier_header_without_evernote_logo_height);
        } else if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            premiumTextParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            relativeLayoutParams.height = (int) getResources().getDimension(R.dimen.tier_header_without_tracks);
        } else {
            premiumTextParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            relativeLayoutParams.height = (int) getResources().getDimension(R.dimen.tier_header_with_evernote_logo_height);
        }

        selectionIcon.setLayoutParams(premiumTextParams);
        selectionTopHeader.setLayoutParams(relativeLayoutParams);
    }

    /**
     * Builds the screen in a fixed order: bind views and size the header; restore state or read
     * the intent; fix the split group and offer code; get the billing fragment, finishing on
     * failure; set up the pager or the combined fragment, the CTA and dismiss buttons and the
     * landing variant; finally resolve the status bar color.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.info("onCreate() " + hashCode(), null);

        // Phones are locked to portrait; tablets keep their current orientation setting.
        if(!mIsTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_tier_carousel_combined);

        interceptableRoot = (InterceptableRelativeLayout) findViewById(R.id.interceptable_root);
        landingTierCarousel = (PricingTierView) findViewById(R.id.landing_tier_carousel);
        landingTierCarousel.setAccountInfo(getAccount().info());
        callToActionButton = (TextView) findViewById(R.id.call_to_action_button);
        landingRoot = findViewById(R.id.landing_root_view);
        landingLogo = (TextView) findViewById(R.id.landing_logo);
        landingAppearingLogo = (TextView) findViewById(R.id.landing_appearing_logo);
        landingImageLogo = (SvgImageView) findViewById(R.id.landing_image_logo);
        landingIntroHeader = (TextView) findViewById(R.id.landing_intro_header);
        landingIntroText = (TextView) findViewById(R.id.landing_intro_text);
        landingIntroTextPadding = findViewById(R.id.landing_intro_text_padding);
        tierCarouselText = (TextView) findViewById(R.id.tier_carousel_text);
        tierCarouselTextPadding = findViewById(R.id.tier_carousel_text_padding);
        floatingCtaButton = findViewById(R.id.floating_cta_button);
        floatingCtaButtonPadding = findViewById(R.id.floating_cta_button_padding);
        dismissButton = (ImageView) findViewById(R.id.tsd_dismiss_button);
        landingContainer = findViewById(R.id.landing_ll_container);

        premiumText = (TextView) findViewById(R.id.evernote_premium_text);
        selectionIcon = (TextView) findViewById(R.id.selection_icon);
        backButtonToolbar = (Toolbar) findViewById(R.id.tsd_back_button_toolbar);
        selectionCarousel = (PricingTierView) findViewById(R.id.selection_tier_carousel);
        selectionCarousel.setAccountInfo(getAccount().info());

        // The price-in-CTA test variants hide the check mark on the selection carousel's tiers.
        if (TiersPriceCtaTest.showPerMonthCta() || TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
            selectionCarousel.setShowCheckMark(false);
        }
        selectionRoot = findViewById(R.id.selection_root_view);
        selectionTopHeader = findViewById(R.id.selection_top_header);
        pagerIndicator = (PagerSlidingTabStrip) findViewById(R.id.pager_indicator);
        transitionView = landingLogo;
        // The activity is both the gesture listener and the touch source; see dispatchTouchEvent
        // and onFling.
        gestureDetector = new GestureDetector(this, this);

        // Internal builds get a tap handler on the selection icon that only logs.
        if (Global2.features().isInternalBuild()) {
            selectionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    LOG.info("onCreate/mSelectionLogo - starting sync (available only for internal builds)", null);
                }
            });
        }

        // Tablets and the no-tracks variant may select disabled tiers. Otherwise the header is
        // made transparent, and the toolbar and landing views get elevation and shadows.
        if (this.mIsTablet || TiersVisualChangesTest.showUpsellsNoTracks()) {
            selectionCarousel.setAllowDisabledSelection(true);
        } else {
            selectionTopHeader.setBackgroundResource(R.color.transparent);
            ViewCompat.setElevation(backButtonToolbar, ToolbarUtils.defaultElevation);
            ViewUtils.setShadow(this, landingRoot, true);
            ViewUtils.setShadow(this, selectionTopHeader, true);
        }

        // Same sizing rules as onConfigurationChanged.
        LinearLayout.LayoutParams premiumTextParams = (LinearLayout.LayoutParams) selectionIcon.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) selectionTopHeader.getLayoutParams();
        if (NetworkUtils.getScreenWidth() <= SCREEN_WIDTH_THRESHOLD) {
            premiumTextParams.height = 0;
            relativeLayoutParams.height = (int) getResources().getDimension(R.dimen.tier_header_without_evernote_logo_height);
        } else if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            premiumTextParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            relativeLayoutParams.height = (int) getResources().getDimension(R.dimen.tier_header_without_tracks);
        } else {
            premiumTextParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            relativeLayoutParams.height = (int) getResources().getDimension(R.dimen.tier_header_with_evernote_logo_height);
        }

        selectionIcon.setLayoutParams(premiumTextParams);
        selectionTopHeader.setLayoutParams(relativeLayoutParams);

        final Intent intent = getIntent();

        // A restored instance takes its flags, position and original service level from the
        // bundle. A fresh one reads the intent and records the account's current level. startIn is
        // read only from the intent, so after recreation it stays -1.
        if (savedInstanceState != null) {
            inSelection = savedInstanceState.getBoolean(EXTRA_IN_SELECTION);
            tsdVariation = savedInstanceState.getInt(EXTRA_TSD_VARIATION);
            currentPosition = savedInstanceState.getInt(SI_CURRENT_POSITION, -1);
            serviceLevelWhenCreated = ServiceLevel.findByValue(savedInstanceState.getInt(SI_SERVICE_LEVEL_WHEN_CREATED));
        } else {
            inSelection = intent.getBooleanExtra(EXTRA_IN_SELECTION, false);
            startIn = intent.getIntExtra("extra_start_in", -1);
            tsdVariation = intent.getIntExtra(EXTRA_TSD_VARIATION, 2);
            serviceLevelWhenCreated = getAccount().info().getServiceLevel();
        }

        // Neither extra is saved, so both are read from the intent again on every creation.
        highlightedFeature = intent.getStringExtra(EXTRA_HIGHLIGHTED_FEATURE);
        commerceOfferCode = intent.getStringExtra(EXTRA_COMMERCE_CODE);

        splitTestGroup = determineSplitTestGroup(getAccount().info(), commerceOfferCode, highlightedFeature);
        LOG.info("onCreate - carousel split group = " + splitTestGroup, null);

        // Must follow the tsdVariation assignment above, because the suffix logic reads it.
        // Example: code "abc" with bit 256 becomes "abc_sequential_carousel".
        commerceOfferCode = appendSplitTestGroupToOfferCode(commerceOfferCode, splitTestGroup);

        // Tracked once per fresh launch, not on recreation, and already with the suffixed code.
        if ((savedInstanceState == null)) {
            trackTsdEvent("saw_tierselection");
            if (DEBUG) {
                LOG.info("Tracked saw_tierselection", null);
            }
        }

        if (DEBUG) {
            LOG.info("Received commerce code: " + commerceOfferCode, null);
        }

        // The billing fragment receives the suffixed offer code. Without a billing fragment
        // nothing can be bought, so the screen closes.
        billingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), commerceOfferCode);
        if (billingFragment == null) {
            LOG.error("onCreate - mBillingFragment is null; aborting!", null);
            // Calling finish from onCreate skips onStart and onResume, so the rest of the setup is
            // not needed.
            finish();
            return;
        }

        launchedFromChoiceScreen = intent.getBooleanExtra(EXTRA_FROM_CHOICE_SCREEN, false);

        updateNavigationIcon();
        // Toolbar back closes an open single-tier overlay first. Otherwise it may launch the main
        // screen, then finishes.
        backButtonToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissSingleTierFragment()) {
                    return;
                }
                launchMainActivityIfNeeded();
                finish();
            }
        });

        // True only on a tablet that ViewUtils does not report as landscape; the targeted landing
        // uses it for padding.
        boolean isLandscape = mIsTablet && !ViewUtils.isLandscape(this);

        if (!isLandscape) {
            // Clears the header offset; animateToTier later reads this translation as the header's
            // final top.
            selectionTopHeader.setTranslationY(0);
        }

        // Checked after billing already received the code. Non-public builds throw here; public
        // builds only log and continue.
        if (commerceOfferCode == null) {
            LOG.error("onCreate - mCommerceOfferCode is null! It MUST be set!", null);
            if (!Evernote.isPublicBuild()) {
                throw new RuntimeException("mCommerceOfferCode MUST be specified in the TierCarouselActivity intent");
            }
        }

        PreferenceStore.trackUpgradeToPremium(commerceOfferCode);

        // Resolve color resources into color values
        for (int i = 0; i < tierColors.length; i++) {
            // tierDarkColors must be at least as long as tierColors, or this loop runs past its
            // end. All later code reads both arrays as color values, never as ids.
            tierColors[i] = getResources().getColor(tierColors[i]);
            tierDarkColors[i] = getResources().getColor(tierDarkColors[i]);
        }

        // The dark theme applies only to the no-tracks visual variant.
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            selectionCarousel.useDarkTheme();

        }

        // Every group except 11 uses the per-tier pager; the landing and selection carousels drive
        // it through their click listeners.
        if (!is2UpGroup(splitTestGroup)) {

            landingTierCarousel.setOnPricingTierViewClickListener(new TierSelectListener(this));

            final ViewStub pagerStub = (ViewStub) findViewById(R.id.pager_stub);

            selectionCarousel.setOnPricingTierViewClickListener(new TierPagerSelectListener(this));

            // The stub is inflated here so the pager exists before onResume sets its page and
            // limits.
            View inflated = pagerStub.inflate();

            viewPager = (RangedViewPager) inflated.findViewById(R.id.pager);
            pagerAdapter = new SampleAdapter(getSupportFragmentManager());

            viewPager.setAdapter(pagerAdapter);

            pagerIndicator.setViewPager(viewPager);
            // The strip forwards page changes to pageChangeListener, which recolors the screen and
            // tracks currentPosition.
            pagerIndicator.setOnPageChangeListener(pageChangeListener);

            selectionCarousel.setTextSectionColor();

        } else {
            // The pager is inflated but never given an adapter, then hidden along with the header,
            // so viewPager is non-null for later calls.
            final ViewStub pagerStub = (ViewStub) findViewById(R.id.pager_stub);
            View inflated = pagerStub.inflate();

            viewPager = (RangedViewPager) inflated.findViewById(R.id.pager);
            pagerAdapter = new SampleAdapter(getSupportFragmentManager());

            selectionRoot.setBackgroundColor(getResources().getColor(R.color.transparent));

            //everything is hidden when in 2 up
            pagerStub.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            selectionTopHeader.setVisibility(View.GONE);

            // The combined fragment is added only on a fresh start; on recreation the fragment
            // manager restores it under the same tag.
            if (savedInstanceState == null) {
                final TierPurchasingFragment fragment = TierPurchasingFragment.createProFragment(getAccount(), highlightedFeature, commerceOfferCode);
                getSupportFragmentManager().beginTransaction().add(R.id.selection_root_view, fragment, "TC_COMBINED_FRAGMENT_TAG").commitAllowingStateLoss();
            }
            backButtonToolbar.setVisibility(View.GONE);
        }

        // Builder-launched screens mark the card as showing, unless bit 512 is also set.
        if ((tsdVariation & 512) == 0 && (tsdVariation & 256) > 0) {
            LOG.info("Setting TSD as SHOWING", null);
            MessageManager.getInstance().setCardState(MessageCard2.CardId.TIER_SELECTION_DIALOG, MessageCard2.CardState.SHOWING, false);
        }

        // The CTA shows when bit 1 is clear and either the group is 11 or promo bit 32 or 64 is
        // set. Example: FULLSCREEN_DISCOUNT gives 2+64+256 with bit 1 clear, so the CTA shows;
        // FULLSCREEN3BUTTONS_NODISMISS sets bit 1, so it does not.
        showCtaButton = (tsdVariation & 1) == 0 && (is2UpGroup(splitTestGroup) || AppUtils.hasAnyFlag(tsdVariation, 32, 64));

        if (showCtaButton) {
            callToActionButton.setVisibility(View.VISIBLE);
            landingTierCarousel.setVisibility(View.INVISIBLE);
            tierCarouselText.setVisibility(View.GONE);

            // Preselects the premium page, so both CTA buttons lead straight to it through
            // animateToTier.
            viewPager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);
            View.OnClickListener ctAClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateToTier(ServiceLevel.PREMIUM);
                }
            };
            callToActionButton.setOnClickListener(ctAClickListener);
            floatingCtaButton.setOnClickListener(ctAClickListener);
        } else {
            callToActionButton.setVisibility(View.GONE);
            floatingCtaButton.setVisibility(View.GONE);
            floatingCtaButtonPadding.setVisibility(View.GONE);
            landingTierCarousel.setVisibility(View.VISIBLE);
            tierCarouselText.setVisibility(View.VISIBLE);
        }

        // Without bit 2 the dismiss button is hidden, and onBackPressed also refuses to leave the
        // landing view.
        if ((tsdVariation & 2) == 0) {
            dismissButton.setVisibility(View.GONE);
        }

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissSingleTierFragment()) {
                    return;
                }
                trackTsdEvent("dismissed_tsd");
                finish();
            }
        });

        // Edited in place by the illustrated variants below to size the image logo.
        ViewGroup.LayoutParams lp = landingImageLogo.getLayoutParams();

        // Bit 64, from FULLSCREEN_DISCOUNT, takes priority over every other landing variant.
        if (AppUtils.hasAnyFlag(tsdVariation, 64)) {
            ViewUtils.setPaddingHorizontal(tierCarouselText, NetworkUtils.dpToPx(70f));
            tierCarouselText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd yyyy hh:mmaa");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            landingLogo.setVisibility(View.GONE);
            landingImageLogo.setVisibility(View.VISIBLE);
            landingImageLogo.setRawResourceId(R.raw.black_friday_illo);
            transitionView = landingImageLogo;
            hasPromoIllustration = true;
            landingIntroHeader.setText(R.string.pricing_carousel_landing_dynamic_promo_header);
            landingIntroText.setText(R.string.pricing_carousel_landing_dynamic_promo_text);

            lp.width = getResources().getDimensionPixelSize(R.dimen.carousel_promo_svg_width);
            lp.height = getResources().getDimensionPixelSize(R.dimen.carousel_promo_svg_height);

            // The floating CTA replaces the inline one, and the landing container is anchored to
            // the parent bottom instead of above the tier carousel container.
            floatingCtaButton.setVisibility(View.VISIBLE);
            floatingCtaButtonPadding.setVisibility(View.VISIBLE);
            callToActionButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams landingContainerParams = (RelativeLayout.LayoutParams) landingContainer.getLayoutParams();
            landingContainerParams.addRule(RelativeLayout.ABOVE, -1);
            landingContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

            tierCarouselText.setVisibility(View.VISIBLE);
            tierCarouselTextPadding.setVisibility(View.VISIBLE);
        } else {
            // The other variants anchor the container above the tier carousel container; a subject
            // of 0 removes the bottom alignment rule.
            RelativeLayout.LayoutParams landingContainerParams = (RelativeLayout.LayoutParams) landingContainer.getLayoutParams();
            landingContainerParams.addRule(RelativeLayout.ABOVE, R.id.landing_tier_carousel_container);
            landingContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

            // The remaining variants are checked in priority order: 32, then 8, then 16, then 4,
            // then the default.
            if ((tsdVariation & 32) > 0) {
                landingIntroHeader.setText(R.string.pricing_carousel_landing_singles_day_header);
                landingIntroText.setText(R.string.pricing_carousel_landing_singles_day_text);
                landingImageLogo.setVisibility(View.VISIBLE);
                landingLogo.setVisibility(View.GONE);
                landingImageLogo.setRawResourceId(R.raw.singles_day_promo);
                tierCarouselTextPadding.setVisibility(View.GONE);
                callToActionButton.setText(R.string.pricing_carousel_landing_singles_day_cta);

                transitionView = landingImageLogo;
                hasPromoIllustration = true;
            } else if ((tsdVariation & 8) > 0) {
                landingIntroHeader.setText(R.string.pricing_carousel_landing_before_fle_header);
                landingIntroText.setText(R.string.pricing_carousel_landing_before_fle_text);
                landingImageLogo.setVisibility(View.VISIBLE);
                landingLogo.setVisibility(View.GONE);

                transitionView = landingImageLogo;
                hasPromoIllustration = true;
            } else if ((tsdVariation & 16) > 0) {
                landingIntroHeader.setText(R.string.pricing_carousel_landing_do_more_header);
                landingIntroText.setText(TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_landing_do_more_text_no_plus : R.string.pricing_carousel_landing_do_more_text);
                tierCarouselText.setText(TiersNoPlusTest.disablePlusTier()? R.string.pricing_carousel_tap_below_no_plus: R.string.pricing_carousel_tap_below);
                landingImageLogo.setVisibility(View.VISIBLE);
                landingLogo.setVisibility(View.GONE);
                transitionView = landingImageLogo;
                hasPromoIllustration = true;
            } else if ((tsdVariation & 4) > 0) {
                // Reads the stored toggle, false when unset, to choose which of the two targeted
                // variants this showing uses.
                final boolean showRocketMan = AppPreferences.getDefaultBoolean("activate_tsd_rocket", false);

                // alternate between the two variants on each showing
                AppPreferences.writeDefaultBoolean("activate_tsd_rocket", !showRocketMan);
                landingLogo.setVisibility(View.GONE);
                transitionView = landingImageLogo;
                hasPromoIllustration = true;

                if (showRocketMan) {
                    landingIntroHeader.setText(R.string.pricing_carousel_rocket_man_header);
                    landingIntroText.setText(R.string.pricing_carousel_rocket_man_text);
                    landingIntroText.setTextColor(getResources().getColor(R.color.black));
                    tierCarouselText.setVisibility(View.GONE);
                    if (showCtaButton) {
                        tierCarouselTextPadding.setVisibility(View.GONE);
                    }
                } else {
                    landingIntroHeader.setText(R.string.pricing_carousel_targeted_header);
                    landingIntroText.setVisibility(View.GONE);
                }

                landingIntroHeader.setTextColor(getResources().getColor(R.color.black));
                // The padding under the intro text goes when the carousel text is gone; otherwise
                // the carousel text turns black to match the header.
                if (tierCarouselText.getVisibility() == View.GONE) {
                    landingIntroTextPadding.setVisibility(View.GONE);
                } else {
                    tierCarouselText.setTextColor(getResources().getColor(R.color.black));
                }

                // The close icon is tinted black to match the black texts of this variant.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_clear_mtrl_alpha);
                if (drawable != null) {
                    drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    dismissButton.setImageDrawable(drawable);
                }

                lp.width = getResources().getDimensionPixelSize(R.dimen.carousel_tier_svg_width);
                lp.height = getResources().getDimensionPixelSize(R.dimen.carousel_tier_svg_height);
                if (showRocketMan) {
                    landingImageLogo.setRawResourceId(R.raw.tier_path_illo_space);
                } else {
                    landingImageLogo.setRawResourceId(R.raw.tier_path_illo_mountians);
                }
                landingImageLogo.setVisibility(View.VISIBLE);

                // When showRocketMan is false, the CTA text changes and padding depends on
                // isLandscape. Otherwise the padding stays visible with no bottom inset.
                if (!showRocketMan) {
                    callToActionButton.setText(R.string.pricing_carousel_lets_go);
                    tierCarouselTextPadding.setVisibility(!isLandscape ? View.VISIBLE : View.GONE);
                    ViewUtils.setPaddingBottom(tierCarouselText, isLandscape ? NetworkUtils.dpToPx(20f) : 0);
                } else {
                    tierCarouselTextPadding.setVisibility(View.VISIBLE);
                    ViewUtils.setPaddingBottom(tierCarouselText, 0);
                }

                int backgroundColor = getResources().getColor(R.color.targeted_background_color);
                landingRoot.setBackgroundColor(backgroundColor);
                // Replaced with another resource id here; the end of onCreate converts it to a
                // color.
                statusBarColor = R.color.targeted_status_bar_color;
                landingTierCarousel.setColorTheme(true);
            } else {
                landingIntroHeader.setText(R.string.pricing_carousel_landing_do_more_header);
                landingIntroText.setText(TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_landing_do_more_text_no_plus : R.string.pricing_carousel_landing_do_more_text);
                tierCarouselText.setText(TiersNoPlusTest.disablePlusTier()? R.string.pricing_carousel_tap_below_no_plus: R.string.pricing_carousel_tap_below);
                landingImageLogo.setVisibility(View.VISIBLE);
                landingLogo.setVisibility(View.GONE);

                transitionView = landingImageLogo;
                hasPromoIllustration = true;
            }
        }

        // Converts the id into a color value; from here on statusBarColor always holds a color.
        statusBarColor = getResources().getColor(statusBarColor);

        // A screen restored in selection gets its window colors from onResume instead.
        if (!inSelection) {
            ToolbarUtils.applyWindowColors(this, statusBarColor);
        }
    }

    /**
     * Active only under the single-view transition test, where onResume disables swiping, and
     * moves one page per fling. The fling must be mostly horizontal and exceed 150 px and 150
     * px/s. Example: a leftward drag of 200 px with 40 px vertical at 300 px/s moves from page 0
     * to page 1.
     */
    @Override
    public boolean onFling(MotionEvent firstDown, MotionEvent lastMove, float xVelocity, float yVelocity) {
        if (!TiersSingleViewTransitionTest.doTransitionAnimation()) {
            return false;
        }
        // deltaX is positive for a rightward drag, which goes back one tier. A qualifying fling at
        // the end of the range is still consumed.
        float deltaY = firstDown.getY() - lastMove.getY();
        float deltaX = lastMove.getX() - firstDown.getX();

        if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > 150 && Math.abs(xVelocity) > 150) {
            if (deltaX > 0) {
                if (currentPosition > ServiceLevel.BASIC.getValue() - 1) {
                    viewPager.setCurrentItem(currentPosition - 1);
                }
            } else {
                if (currentPosition < ServiceLevel.PREMIUM.getValue() - 1) {
                    viewPager.setCurrentItem(currentPosition + 1);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the purchase-screen flag that onStart set.
        GnomeEngine.getInstance().setOnPurchaseScreen(false);
    }

    /**
     * Recomputes pager limits, the starting page, visibility and colors from the account's current
     * service level on every resume, so a tier change made elsewhere shows when the user returns.
     */
    @Override
    protected void onResume() {
        LOG.info("onResume() " + hashCode(), null);

        super.onResume();

        final AccountInfo2 accountInfo = getAccount().info();
        // Missing account info only sets BASIC; all page and color setup below is then skipped.
        if (accountInfo == null) {
            LOG.warn("refreshActivityForServiceLevel - accountInfo is null; aborting!", null);
            currentServiceLevel = ServiceLevel.BASIC;
        } else {
            currentServiceLevel = accountInfo.getServiceLevel();

            // Under the transition test all tiers stay loaded and swiping is off; navigation goes
            // through onFling and the carousels.
            if (TiersSingleViewTransitionTest.doTransitionAnimation()) {
                viewPager.setOffscreenPageLimit(3);
                viewPager.setSwipeable(false);
            } else if (!mIsTablet && currentServiceLevel != ServiceLevel.BASIC || mIsTablet && currentServiceLevel == ServiceLevel.PREMIUM) {
                // On the phone only open up the view pager after the user becomes paid,
                // on the tablet only if the user is paid premium in the carousel
                viewPager.setContiguousRangeEnabled(true);
                // The swipeable range runs from the user's own tier up to premium, so lower tiers
                // cannot be reached by swiping.
                viewPager.setSwipeableContiguousRange(currentServiceLevel.getValue() - 1, ServiceLevel.PREMIUM.getValue() - 1);
            } else {
                viewPager.setContiguousRangeEnabled(false);
            }

            if (DEBUG) {
                LOG.info("refreshActivityForServiceLevel - mCurrentServiceLevel = " + currentServiceLevel.name() +
                        "; mUserServiceLevelWhenCreated = " + serviceLevelWhenCreated.name() + "; mCurrentPosition = " + currentPosition +
                        "; mHighlightedFeature = " + highlightedFeature + "; mStartIn = " + startIn, null);
            }

            // Page positions are service level values minus one, so startIn + 1 gives the value of
            // the requested tier.
            final ServiceLevel levelForRequestedTier = ServiceLevel.findByValue(startIn + 1);
            int position;
            // The first matching rule wins: a changed service level; then a saved or selected
            // position; then startIn if its tier has the highlighted feature; then the feature's
            // minimum tier; then startIn if not below the user's tier; then the user's tier.
            // Example: no feature, startIn 2 and current level value 1 give position 2, and
            // startIn is reset.
            if (serviceLevelWhenCreated != currentServiceLevel) {
                if (DEBUG) {
                    LOG.info("refreshActivityForServiceLevel - service level changed branch", null);
                }
                position = currentServiceLevel.getValue() - 1;
            } else if (currentPosition != -1) {
                if (DEBUG) {
                    LOG.info("refreshActivityForServiceLevel - mCurrentPosition has a valid value branch", null);
                }
                position = currentPosition;

            } else if (highlightedFeature != null && startIn != -1 && FeatureCatalog.tierContainsFeature(levelForRequestedTier, highlightedFeature)) {
                if (DEBUG) {
                    LOG.info("refreshActivityForServiceLevel - mHighlightedFeature is not null branch and requested tier contains the feature branch", null);
                }
                position = startIn;
            } else if (highlightedFeature != null) {
                if (DEBUG) {
                    LOG.info("refreshActivityForServiceLevel - mHighlightedFeature is only not null branch", null);
                }
                // The minimum tier holding the feature, given the current level, decides the page.
                position = FeatureCatalog.getMinimumServiceLevel(currentServiceLevel, highlightedFeature).getValue() - 1;
            } else if (startIn != -1 && startIn + 1 >= currentServiceLevel.getValue()) {
                if (DEBUG) {
                    LOG.info("refreshActivityForServiceLevel - mStartIn is valid branch", null);
                }
                position = startIn;
                // Cleared so that later resumes fall back to currentPosition or the default.
                startIn = -1;
            } else {
                if (DEBUG) {
                    LOG.info("refreshActivityForServiceLevel - default branch", null);
                }
                position = currentServiceLevel.getValue() - 1;
            }
            viewPager.setCurrentItem(position);
            // With the plus tier disabled there are two pages: page 0 is BASIC and any other page
            // is PREMIUM.
            if (TiersNoPlusTest.disablePlusTier()) {
                if (position != 0) {
                    selectionCarousel.notifyTierClicked(ServiceLevel.PREMIUM);
                } else {
                    selectionCarousel.notifyTierClicked(ServiceLevel.BASIC);
                }
            } else {
                selectionCarousel.notifyTierClicked(ServiceLevel.findByValue(position + 1));
            }

            // Posted to the main looper, so it runs with the chosen position after this resume
            // returns.
            mainHandler.post(new PagerSelectRunnable(this, position));

            // Premium users see the premium text instead of the tier chooser and its indicator.
            if (currentServiceLevel.equals(ServiceLevel.PREMIUM)) {
                premiumText.setVisibility(View.VISIBLE);
                selectionCarousel.setVisibility(View.GONE);
                pagerIndicator.setVisibility(View.GONE);
            } else {
                premiumText.setVisibility(View.GONE);
                selectionCarousel.setVisibility(View.VISIBLE);
                pagerIndicator.setVisibility(View.VISIBLE);
            }

            // Group 11 and the no-tracks variant use fixed window colors; the others take the
            // colors of the current page.
            if (is2UpGroup(splitTestGroup) || TiersVisualChangesTest.showUpsellsNoTracks()) {
                ToolbarUtils.applyWindowColors(this, !inSelection ? statusBarColor : tierDarkColors[0]);
            } else {
                applySelectionColors(tierColors[viewPager.getCurrentItem()], tierDarkColors[viewPager.getCurrentItem()]);
            }

            // On the landing view the tier carousel animates, and a tap anywhere on the landing
            // root goes to TierCarouselClickListener.
            if (inSelection) {
                landingRoot.setVisibility(View.GONE);
            } else {
                if (landingTierCarousel != null) {
                    landingTierCarousel.animateTiers(1500);
                }
                landingRoot.setOnClickListener(new TierCarouselClickListener(this));
            }

            if (landingTierCarousel != null && inSelection) {
                landingTierCarousel.drawTiers(currentServiceLevel);
            }
        }
    }

    /**
     * Saves what onCreate restores. The highlighted feature and offer code come back from the
     * intent instead, and startIn is not kept.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(EXTRA_IN_SELECTION, inSelection);
        outState.putInt(EXTRA_TSD_VARIATION, tsdVariation);
        outState.putInt(SI_CURRENT_POSITION, currentPosition);
        outState.putInt(SI_SERVICE_LEVEL_WHEN_CREATED, serviceLevelWhenCreated.getValue());
    }

    /**
     * Marks the purchase screen active and subscribes to the billing fragment's price events on
     * the main thread; onStop disposes the subscription.
     */
    @Override
    public void onStart() {
        super.onStart();
        GnomeEngine.getInstance().setOnPurchaseScreen(true);
        if (billingFragment != null) {
            priceSubscription = billingFragment.observePriceEvents().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe();
        }
    }

    @Override
    public void onStop() {
        LOG.info("onStop() " + hashCode(), null);
        super.onStop();

        // A pending purchase grants one bonus grace period, then the flag resets, so the next stop
        // grants nothing.
        if (purchaseInProgress) {
            PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.TSD_PURCHASE);
            purchaseInProgress = false;
        }

        // Ensure unsubscribe
        if (priceSubscription != null) {
            priceSubscription.dispose();
            priceSubscription = null;
        }

        if (launchedFromChoiceScreen) {
            LOG.info("onStop - mLaunchedFromChoiceScreen is true so starting a sync", null);
        }
    }

    /**
     * get screen taps for whole activity and forward to gesture detector
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // The detector's result is ignored here; the event continues to the default handling.
        return super.onTouchEvent(ev);
    }

    /**
     * When the launch intent has the deep-link extra, starts the main task activity with
     * REORDER_TO_FRONT, which brings an existing instance in the task forward instead of stacking
     * a new one.
     */
    protected void launchMainActivityIfNeeded() {
        final Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("EXTRA_LAUNCHED_FROM_DEEP_LINK", false)) {
            LOG.info("launchMainActivityIfNeeded - EXTRA_LAUNCHED_FROM_DEEP_LINK is true; launching Main activity", null);
            Intent mainIntent = new Intent(this, TaskHomeActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mainIntent);
        }
    }

    @Override
    public String getGAName() {
        return "TierCarouselActivity";
    }

    @Override
    public boolean isPinLockable() {
        // The pin lock applies to this screen; onStop adds a grace bonus after a purchase request.
        return true;
    }

    /**
     * Keeps the selection colors in step with swiping and records currentPosition, which
     * onPageScrolled uses to tell a forward scroll from a backward one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (positionOffset == 1.0f) {
                return;
            }

            // The no-tracks variant uses one fixed color resource for both the backgrounds and the
            // window.
            if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                applySelectionColors(getResources().getColor(R.color.yxcommon_day_ffffff), getResources().getColor(R.color.yxcommon_day_ffffff));
            } else {
                int color;
                int darkColor;

                try {
                    // Settled on page p (offset 0), p's colors apply. Scrolling forward from
                    // currentPosition p blends p toward p+1 by the offset. Scrolling back from
                    // page p+1 reports position p with offsets falling from 1, so the last branch
                    // blends by 1 - offset; at offset 0.3, going back from page 1, the ratio is
                    // 0.7.
                    if (positionOffset == 0) {
                        color = tierColors[position];
                        darkColor = tierDarkColors[position];
                    }
                    else if (currentPosition == position && position + 1 < tierColors.length) {
                        // Skipped on the last page, where there is no next tier and the current
                        // colors stay.
                        color = DrawableTintUtil.blendColors(tierColors[position], tierColors[position + 1], positionOffset);
                        darkColor = DrawableTintUtil.blendColors(tierDarkColors[position], tierDarkColors[position + 1], positionOffset);
                    }
                    else if (currentPosition == position) {
                        color = tierColors[position];
                        darkColor = tierDarkColors[position];
                    } else {
                        color = DrawableTintUtil.blendColors(tierColors[position + 1], tierColors[position], 1f - positionOffset);
                        darkColor = DrawableTintUtil.blendColors(tierDarkColors[position + 1], tierDarkColors[position], 1f - positionOffset);
                    }
                } catch (Exception e) {
                    // Index errors from an unexpected pair of position and currentPosition are
                    // logged and reported, and the colors stay as they were.
                    LOG.error("onPageScrolled - exception thrown mCurrentPosition = " + currentPosition + "; positon = " + position + "; positionOffset = " + positionOffset +
                            "; positionOffsetPixels = " + positionOffsetPixels, null);
                    LOG.error("onPageScrolled - exception thrown: ", e);
                    ErrorReporter.report(e);
                    return;
                }

                // Group 11 never applies pager colors here.
                if (!is2UpGroup(splitTestGroup)) {
                    applySelectionColors(color, darkColor);
                }
            }
        }

        // Runs once a page is selected. It updates the carousel, tells that page's fragment it is
        // visible and, on forward moves, notifies transition listeners before currentPosition
        // takes the new page.
        @Override
        public void onPageSelected(final int position) {
            if (TiersNoPlusTest.disablePlusTier()) {
                if (position != 0) {
                    selectionCarousel.notifyTierClicked(ServiceLevel.PREMIUM);
                } else {
                    selectionCarousel.notifyTierClicked(ServiceLevel.BASIC);
                }
            } else {
                // Indexes ServiceLevel by declaration order, so page i maps to the i-th constant.
                selectionCarousel.notifyTierClicked(ServiceLevel.values()[position]);
            }

            final TierPurchasingFragment tierPurchasingFragment = (TierPurchasingFragment) pagerAdapter.getFragment(position);
            if (tierPurchasingFragment != null) {
                tierPurchasingFragment.onFragmentVisible();
            }

            if (TiersSingleViewTransitionTest.doTransitionAnimation() && (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) && transitionListeners != null && position - currentPosition >= 1) {
                for (TierTransitionListener listener : transitionListeners) {
                    // Example: moving from page 0 to page 2 passes true, and from 0 to 1 passes
                    // false; moving back notifies no one.
                    listener.onTransitionStep(position - currentPosition >= 2);
                }
            }
            // Updated last, so the difference above is measured from the previous page.
            currentPosition = position;
        }
    };

    /**
     * Creates one TierPurchasingFragment per tier page; onPageSelected fetches them by position
     * through getFragment.
     */
    public class SampleAdapter extends EvernoteFragmentStatePagerAdapter {

        int[] pageTitles = new int[]{R.string.pricing_basic, R.string.pricing_plus, R.string.pricing_premium};

        public SampleAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {

            // Zero pages in group 11, where the combined fragment replaces the pager.
            if (is2UpGroup(splitTestGroup)) {
                return 0;
            } else {
                return TiersNoPlusTest.disablePlusTier() ? 2 : 3;
            }
        }

        @Override
        public Fragment getItem(int position) {
            ServiceLevel level;
            if (TiersNoPlusTest.disablePlusTier()) {
                switch (position) {
                    case 0:  level = ServiceLevel.BASIC;
                             break;
                    default: level = ServiceLevel.PREMIUM;
                             break;
                }
            } else {
                switch (position) {
                    case 0:
                        level = ServiceLevel.BASIC;
                        break;
                    case 1:
                        level = ServiceLevel.PLUS;
                        break;
                    default:
                        level = ServiceLevel.PREMIUM;
                        break;
                }
            }

            // Group 14, which determineSplitTestGroup always returns, gets single-purchase
            // fragments. The last argument is true only when the intent carries the in-selection
            // extra explicitly as false.
            if (splitTestGroup == 14) {

                final boolean keepSelectionStyleClosure;
                if (getIntent() != null) {
                    keepSelectionStyleClosure = getIntent().getBooleanExtra(EXTRA_IN_SELECTION, true);
                } else {
                    keepSelectionStyleClosure = true;
                }

                return TierPurchasingFragment.createSinglePurchase(getAccount(), level, highlightedFeature, commerceOfferCode, !keepSelectionStyleClosure);
            } else {
                LOG.error("SampleAdapter/getItem - called for unneeded split test group = " + splitTestGroup + "; this should NOT happen!", null);
            }
            // Reached for every other group, after the error log.
            return TierPurchasingFragment.createForServiceLevel(getAccount(), level, highlightedFeature, commerceOfferCode);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles index a three-entry array by page position.
            return getString(pageTitles[position]);
        }
    }

    /**
     * Exposes the billing fragment's price stream, the same one onStart subscribes to.
     */
    public Observable<Map<String, Price>> getPriceEvents() {
        return billingFragment.observePriceEvents();
    }

    /**
     * Moves from the landing view to the given tier's page. The no-tracks variant jumps there at
     * once. Otherwise a 400 ms animation collapses the landing into the selection header,
     * shrinking the transition view into the selection icon and fading texts and colors.
     */
    public void animateToTier(final ServiceLevel serviceLevel) {

        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            viewPager.setCurrentItem(serviceLevel.getValue() - 1, false);
            finishLandingAnimation();

            return;

        }
        // Disabled so neither can be used while the transition runs.
        dismissButton.setEnabled(false);
        landingTierCarousel.setEnabled(false);

        inSelection = true;
        // Start and end values come from current measured sizes, so this only works once the views
        // have been laid out.
        final int landingRootHeight = landingRoot.getHeight();

        final int selectedIconHeight = selectionIcon.getHeight();
        final int logoHeight = transitionView.getHeight();
        final int selectedIconWidth = selectionIcon.getWidth();
        final int logoWidth = transitionView.getWidth();

        final int selTopHeaderY = (int) selectionTopHeader.getTranslationY();
        final int landingContainerHeight = landingContainer.getHeight();
        // The landing root ends at the selection header's height plus its translation.
        final int landingContainerFinalHeight = selectionTopHeader.getHeight() + selTopHeaderY;

        final RelativeLayout.LayoutParams tierCarouselLayoutParams = (RelativeLayout.LayoutParams) ((ViewGroup) landingTierCarousel.getParent()).getLayoutParams();
        final int finalCarouselY = ((LinearLayout.LayoutParams) selectionCarousel.getLayoutParams()).topMargin;
        final int initialBottomMargin = tierCarouselLayoutParams.bottomMargin;
        // The final carousel bottom margin: header height minus its top padding, the icon height
        // and the carousel height.
        final int finalBottomMargin = selectionTopHeader.getHeight() - selectionTopHeader.getPaddingTop() - selectedIconHeight - landingTierCarousel.getHeight();

        final int initialLandingRootColor = ((ColorDrawable) landingRoot.getBackground()).getColor();
        // The landing background ends at the target page's tier color, and the status bar at its
        // dark color, or tier 0's dark color in group 11.
        final int finalLandingRootColor = tierColors[viewPager.getCurrentItem()];

        final int initialStatusBarColor = statusBarColor;
        final int finalStatusBarColor = is2UpGroup(splitTestGroup) ? tierDarkColors[0] : tierDarkColors[viewPager.getCurrentItem()];

        // Runs from 1 (landing) to 0 (selection), and every size below is (start - end) * t + end.
        // Example: a root height of 1200 and a final height of 200 give 700 at t = 0.5.
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
        final ArrayList<View> viewsToFade = new ArrayList<>();
        Collections.addAll(viewsToFade, landingIntroHeader, landingIntroText, tierCarouselText, dismissButton, callToActionButton, floatingCtaButton);
        if (mIsTablet) {
            viewsToFade.add(landingTierCarousel.textSection);
        }
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float transitionVal = (Float) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = landingRoot.getLayoutParams();
                layoutParams.height = (int) ((landingRootHeight - landingContainerFinalHeight) * (transitionVal) + landingContainerFinalHeight);

                layoutParams = landingContainer.getLayoutParams();
                layoutParams.height = (int) ((landingContainerHeight - selectedIconHeight) * (transitionVal) + selectedIconHeight);

                layoutParams = transitionView.getLayoutParams();
                layoutParams.height = (int) ((logoHeight - selectedIconHeight) * (transitionVal) + selectedIconHeight);

                layoutParams = transitionView.getLayoutParams();
                layoutParams.width = (int) ((logoWidth - selectedIconWidth) * (transitionVal) + selectedIconWidth);

                // Maps t from 1 down to 0.25 onto 1 down to 0 and clamps below that, so the moves
                // tied to it finish after 75% of the animation; t = 0.625 gives 0.5.
                float textFadeTransition = (transitionVal - .25f) / .75f;
                if (textFadeTransition < 0) {
                    textFadeTransition = 0;
                }

                RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) landingContainer.getLayoutParams();
                marginLayoutParams.topMargin = (int) (selTopHeaderY * (1 - textFadeTransition));

                landingTierCarousel.setTranslationY(finalCarouselY * (1 - textFadeTransition));

                tierCarouselLayoutParams.bottomMargin = (int) ((initialBottomMargin - finalBottomMargin) * (transitionVal) + finalBottomMargin);

                // Colors blend from the landing colors at t = 1 to the tier colors at t = 0.
                landingRoot.setBackgroundColor(DrawableTintUtil.blendColors(finalLandingRootColor, initialLandingRootColor, transitionVal));
                ToolbarUtils.applyWindowColors(TierCarouselActivity.this, DrawableTintUtil.blendColors(finalStatusBarColor, initialStatusBarColor, transitionVal));
                // Height and margin changes on layout params only take effect after a new layout
                // pass.
                landingRoot.requestLayout();

                for (View views : viewsToFade) {
                    views.setAlpha(transitionVal);
                }

                // Outside group 11, the illustration fades out while the appearing logo fades in,
                // and a carousel hidden for the CTA fades in.
                if (!is2UpGroup(splitTestGroup)) {
                    if (hasPromoIllustration) {
                        transitionView.setAlpha(textFadeTransition);
                        landingAppearingLogo.setAlpha(1 - transitionVal);
                    }
                    if (showCtaButton) {
                        landingTierCarousel.setAlpha(1 - transitionVal);
                    }
                }

                backButtonToolbar.setAlpha(1 - transitionVal);
            }
        });
        va.setDuration(400L);

        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                // The page is set at the start, so the selection view underneath already shows the
                // target tier.
                viewPager.setCurrentItem(serviceLevel.getValue() - 1);
                // Swallows every touch until finishLandingAnimation clears the interceptor.
                interceptableRoot.setTouchInterceptor(new TouchEventListener() {
                    @Override
                    public boolean onTouchEvent(MotionEvent pEvent) {
                        return true;
                    }
                });

                if (!is2UpGroup(splitTestGroup)) {
                    if (hasPromoIllustration) {
                        landingAppearingLogo.setAlpha(0f);
                        landingAppearingLogo.setVisibility(View.VISIBLE);
                    }
                    if (showCtaButton) {
                        landingTierCarousel.setAlpha(0);
                        landingTierCarousel.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Also reached after a cancel, since ValueAnimator calls onAnimationEnd after
                // onAnimationCancel.
                finishLandingAnimation();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        va.start();

    }

    /**
     * The backgrounds always take the tier color. The window uses the dark color only once in
     * selection, and the landing status bar color before that.
     */
    protected void applySelectionColors(int color, int darkColor) {
        selectionRoot.setBackgroundColor(color);
        selectionTopHeader.setBackgroundColor(color);
        ToolbarUtils.applyWindowColors(this, inSelection ? darkColor : statusBarColor);
    }

    /**
     * Loads the back icon and tints it with the black_54_alpha color before setting it on the
     * toolbar.
     */
    protected void updateNavigationIcon() {
        final Drawable selectedIcon = getResources().getDrawable(R.drawable.ic_back_green);
        DrawableTintUtil.tintDrawable(selectedIcon, getResources().getColor(R.color.black_54_alpha), false);
        backButtonToolbar.setNavigationIcon(selectedIcon);
    }

    /**
     * Overlays a headless purchasing fragment for one tier on the selection root, under the tag
     * that dismissSingleTierFragment looks for.
     */
    public void showSingleTierFragment(final ServiceLevel level) {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.selection_root_view,
                TierPurchasingFragment.createHeadless(getAccount(), level , highlightedFeature, commerceOfferCode),
                "TC_SINGLE_TIER_FROM_COMBINED_TAG");
        fragmentTransaction.commitAllowingStateLoss();

        // Recolors the window only when the current page has a dark color entry.
        if (viewPager.getCurrentItem() < tierDarkColors.length && viewPager.getCurrentItem() >= 0) {
            ToolbarUtils.applyWindowColors(this, tierDarkColors[viewPager.getCurrentItem()]);
        }
    }

    /**
     * Sends the event name together with the suffixed offer code.
     */
    protected void trackTsdEvent(String event) {
        Tracker2.trackEvent(Tracker2.getTracker(getAccount().info()), event, commerceOfferCode);
    }

    /**
     * 11 is the only group that replaces the pager with the combined fragment.
     */
    public static boolean is2UpGroup(final int splitTestGroup) {
        return splitTestGroup == 11;
    }

    /**
     * Tags the offer code with the carousel style. Bit 256 or group 14 adds
     * "_sequential_carousel", group 11 without bit 256 adds "_2up", and other groups leave the
     * code as is. A null or empty code comes back unchanged with a warning.
     */
    private String appendSplitTestGroupToOfferCode(final String code, final int splitTestGroup) {

        if (TextUtils.isEmpty(code)) {
            LOG.warn("appendSplitTestGroupToOfferCode - mCommerceCode is empty; aborting!", null);
            return code;
        }

        String codeSuffix = null;

        if ((tsdVariation & 256) > 0) {
            codeSuffix = "sequential_carousel";
        } else if (splitTestGroup == 11) {
            codeSuffix = "2up";
        } else if (splitTestGroup == 14) {
            codeSuffix = "sequential_carousel";
        }

        String result = code;
        if (codeSuffix != null) {
            result = code + "_" + codeSuffix;
        }
        LOG.info("appendSplitTestGroupToOfferCode - ending with mCommerceOfferCode = " + result, null);

        return result;
    }

    /**
     * Returning false keeps the detector from claiming the down event, so dispatchTouchEvent still
     * passes it on to the views; onFling alone can return true.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }
}
