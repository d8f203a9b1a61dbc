/*
 * Shows a pricing paywall. It opens on a landing view with a small tier carousel and can animate
 * into a selection view, where a ViewPager pages through tiers and each page holds a
 * TierPurchasingFragment. onCreate binds the views and reads the launch extras or saved state into
 * fields such as tsdVariation, inSelection and currentPosition. It then obtains the billing
 * fragment, wires the pager and picks the landing texts and images from the tsdVariation bits.
 * onResume chooses the starting page and swipe range from the account's service level, while the
 * page listener, onFling and animateToTier keep currentPosition, the tier strip and the window
 * colors in step. Back, toolbar and dismiss actions first close any single-tier fragment, then
 * finish and may mark the tier-selection card complete.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.RangedViewPager;
import android.text.TextUtils;
import android.util.Log;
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

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentStatePagerAdapter;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.tracker.Tracker2;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.payment.DisplayDataParams;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.tiers.FeatureCatalog;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.new_tier.PaymentInfoModel;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.tiers.TierListenerRegistry;
import com.evernote.ui.tiers.TierPurchasingFragment;
import com.evernote.ui.widget.NewPricingTierView;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.DrawableTintUtil;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.PreferenceStore;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtils;
import com.google.gson.Gson;
import com.obnevio.oldEverTask.R;
import com.obnevio.task.PaywallLauncher;

import app.account.ServiceLevel;
import app.notebook.AppUtils;
import okhttp3.internal.Util;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;
import io.reactivex.disposables.Disposable;
import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import app.promo.PromotionKind;
import app.promo.TsdTiming;
import app.promo.UpsellType;
import io.reactivex.schedulers.Schedulers;
import app.http.UserAgentInterceptor;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.TimeZone;

public class NewTierCarouselActivity extends BetterFragmentActivity implements TierPurchasingFragment.OnPurchaseEventListener, GestureDetector.OnGestureListener {
    /**
     * Holds pixels, not dp: 540 dp converted by dpToPx. onCreate and onConfigurationChanged
     * compare the screen height against it, and at or below it the selection icon collapses to
     * zero height.
     */
    public static final int narrowScreenWidthDp = NetworkUtils.dpToPx(540.0f);
    /**
     * True for non-public builds; it gates the extra debug logging in this activity.
     */
    private static final boolean verboseLogging = !Evernote.isPublicBuild();
    protected static final Logger2 LOG = Logger2.create(NewTierCarouselActivity.class);

    /**
     * Read from extra_from_choice_screen after the billing fragment exists; onStop only logs when
     * it is set.
     */
    private boolean launchedFromChoiceScreen;
    /**
     * Created in onStart from the billing fragment's price events and disposed and cleared in
     * onStop, so at most one subscription is live while the activity is started.
     */
    private Disposable priceSubscription;

    static {
        Evernote.getAppContext().getResources().getDimension(R.dimen.carousel_tablet_page_max_elevation);
    }

    /**
     * Adds nothing of its own; every behavior comes from the outer class.
     */
    public static class TierCarouselOpaqueActivity extends NewTierCarouselActivity {
    }

    /**
     * Supplies the selection pages. The page count is 0 for an excluded split group, 2 when the
     * plus tier is disabled and 4 otherwise, which matches the length of tierColors and
     * tierDarkColors outside the excluded group.
     */
    public class SampleAdapter extends EvernoteFragmentStatePagerAdapter {
        /**
         * getPageTitle indexes this array directly by page position, so a position must stay below
         * its four entries.
         */
        int[] titleResIds = {R.string.pricing_basic, R.string.pricing_plus, R.string.pricing_premium, R.string.pricing_pro};

        public SampleAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // An excluded split group gets no pages; that group shows a single pro fragment
            // instead (see onCreate).
            if (NewTierCarouselActivity.isSplitGroupExcluded(NewTierCarouselActivity.this.splitTestGroup)) {
                return 0;
            }
            return TiersNoPlusTest.disablePlusTier() ? 2 : 4;
        }

        @Override
        public Fragment getItem(int position) {
            ServiceLevel serviceLevel;
            // Without plus there are two pages: page 0 is BASIC and any other page is PREMIUM.
            // With four pages, 0 to 3 map to BASIC, PLUS, PREMIUM and PRO.
            if (TiersNoPlusTest.disablePlusTier()) {
                serviceLevel = position != 0 ? ServiceLevel.PREMIUM : ServiceLevel.BASIC;
            } else if (position == 0) {
                serviceLevel = ServiceLevel.BASIC;
            } else if (position == 1) {
                serviceLevel = ServiceLevel.PLUS;
            } else if (position == 2) {
                serviceLevel = ServiceLevel.PREMIUM;
            } else {
                serviceLevel = ServiceLevel.PRO;
            }
            // onCreate assigns 14 to splitTestGroup, so this is the branch taken in this class.
            if (NewTierCarouselActivity.this.splitTestGroup == 14) {
                // The in-selection flag defaults to true when there is no intent or no extra, and
                // its negation is passed as the last argument of createSinglePurchase.
                boolean booleanExtra = true;
                if (NewTierCarouselActivity.this.getIntent() != null) {
                    booleanExtra = NewTierCarouselActivity.this.getIntent().getBooleanExtra("extra_in_selection", true);
                }
                return TierPurchasingFragment.createSinglePurchase(NewTierCarouselActivity.this.getAccount(), serviceLevel, NewTierCarouselActivity.this.highlightedFeature, NewTierCarouselActivity.this.commerceOfferCode, !booleanExtra);
            }
            // Any other group is logged as an error and still gets a usable fragment, so the pager
            // never receives null.
            NewTierCarouselActivity.LOG.error("SampleAdapter/getItem - called for unneeded split test group = " + NewTierCarouselActivity.this.splitTestGroup + "; this should NOT happen!", null);
            return TierPurchasingFragment.createForServiceLevel(NewTierCarouselActivity.this.getAccount(), serviceLevel, NewTierCarouselActivity.this.highlightedFeature, NewTierCarouselActivity.this.commerceOfferCode);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return NewTierCarouselActivity.this.getString(this.titleResIds[position]);
        }
    }

    /**
     * Packs the promotion kind, upsell type and timing into one bit mask stored as
     * extra_tsd_variation, which onCreate decodes. For example, FULLSCREEN_DISCOUNT with
     * TARGETED_UPSELL and AFTER_FLE gives 66 | 4 | 16 = 86, and adding 256 stores 342. Bit 2
     * allows back and dismiss to leave, bit 1 suppresses the call-to-action and bit 256 ties the
     * screen to the tier-selection card state.
     */
    public static Intent createLaunchIntent(Context context, TsdTiming tsdTiming, PromotionKind promotionKind, UpsellType upsellType, String offerCode) {
        Intent intent = new Intent(context, NewTierCarouselActivity.class);
        intent.putExtra("extra_commerce_offer_code", offerCode);
        int variation;
        if (promotionKind != null) {
            switch (promotionKind) {
                case FULLSCREEN_DISCOUNT:
                    // 66 sets bits 64 and 2. onCreate lays out the promo layout with the floating
                    // call-to-action for bit 64, and bit 2 keeps the dismiss button.
                    variation = 66;
                    break;
                case FULLSCREEN_SINGLESDAY:
                    // 34 sets bits 32 and 2. Bit 32 selects the alternate promo header, text,
                    // image and CTA label in onCreate.
                    variation = 34;
                    break;
                case FULLSCREEN1BUTTON_NODISMISS:
                    // With no bit 2, back presses on the landing view are swallowed and no dismiss
                    // button is shown.
                    variation = 0;
                    break;
                case FULLSCREEN3BUTTONS_DEFAULT:
                case FULLSCREEN3BUTTONS_DISMISS:
                    // 3 sets bits 1 and 2. The user can dismiss, and bit 1 keeps the
                    // call-to-action button hidden.
                    variation = 3;
                    break;
                case FULLSCREEN3BUTTONS_NODISMISS:
                    // Bit 1 alone hides the call-to-action and gives no way to dismiss from the
                    // landing view.
                    variation = 1;
                    break;
                default:
                    // Bit 2 alone means the screen can be dismissed and the CTA depends on bits 32
                    // and 64.
                    variation = 2;
                    break;
            }
        } else {
            // With no promotion kind, only the upsell and timing bits below can add to the mask.
            variation = 0;
        }
        if (upsellType != null) {
            switch (upsellType) {
                case TARGETED_UPSELL:
                    // Bit 4 selects the targeted upsell layout in onCreate, but only when none of
                    // bits 64, 32, 8 or 16 are set, because those are tested first.
                    variation |= 4;
                    break;
                default:
                    break;
            }
        }
        if (tsdTiming != null) {
            switch (tsdTiming) {
                case BEFORE_FLE:
                    // Bits 8 and 16 pick the before-FLE and do-more landing texts. If both were
                    // present, bit 8 would win because onCreate checks it first.
                    variation |= 8;
                    break;
                case AFTER_FLE:
                    variation |= 16;
                    break;
                default:
                    break;
            }
        }
        // Bit 256 is added on every intent built here. With it, onCreate marks the tier-selection
        // card SHOWING (unless bit 512 is set), and finish and back mark it COMPLETE. An intent
        // without the extra defaults to 2 in onCreate, which carries no 256.
        intent.putExtra("extra_tsd_variation", variation | 256);
        return intent;
    }

    /**
     * Delegates to PaywallLauncher.buildPaywallIntent with the offer code.
     */
    public static Intent createCarouselIntent(Account account, Context context, boolean inSelection, @Nullable ServiceLevel serviceLevel, String offerCode) {
        return PaywallLauncher.buildPaywallIntent(offerCode);
    }

    /**
     * Sends a fire-and-forget DELETE for the promotion's incentives when they are revokable; the
     * response and any failure are not acted on. For activityCode "abc", the path ends in
     * /third/marketing/lottery/v1/promotion/abc/incentives under the account's service URL. Back
     * and toolbar navigation call this before checking for the single-tier fragment, so even a
     * back press that only closes that fragment sends the request.
     */
    public static void deleteIncentives(boolean incentiveRevokable, String activityCode) {
        if (incentiveRevokable) {
            String authToken;
            try {
                // If reading the token throws, the request still goes out with an empty auth
                // header.
                authToken = Global2.accountManager().getAccount().getAccountInfo().getAuthToken();
            } catch (Exception e) {
                LOG.error("Got Exception in doPost while building request", e);
                authToken = "";
            }
            Request.Builder builder = new Request.Builder();
            builder.header("auth", authToken);
            builder.method("DELETE", Util.EMPTY_REQUEST);
            builder.url(Global2.accountManager().getAccount().getAccountInfo().getServiceUrl() + "/third/marketing/lottery/v1/promotion/" + activityCode + "/incentives");
            Request request = builder.build();
            // A fresh OkHttpClient is created for each call, and enqueue runs the request off the
            // calling thread.
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                }

                @Override
                public void onFailure(Call call, IOException e) {
                }
            });
        }
    }

    /**
     * Every event carries the commerce offer code as its extra value.
     */
    protected void trackEvent(String action) {
        Tracker2.trackEvent(Tracker2.getTracker(getAccount().getAccountInfo()), action, this.commerceOfferCode);
    }

    @Override
    public Dialog buildDialog(int id) {
        // Dialog creation is delegated to the billing fragment. onCreate finishes the activity
        // when that fragment is null, so a running instance normally has one.
        return this.billingFragment.buildDialog(id);
    }

    @Override
    public String getGAName() {
        return "TierCarouselActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Marks a purchase as in progress so that onStop grants the pin-lock bonus grace period while
     * the billing flow covers this screen. A missing billing fragment aborts before the flag is
     * set.
     */
    @Override
    public void onPurchaseRequested(String internalSku) {
        LOG.debug("onPurchase - called with internal internalSku = " + internalSku, null);
        if (this.billingFragment == null) {
            LOG.warn("onPurchase - mBillingFragment is null; aborting!", null);
            return;
        }
        this.purchaseInProgress = true;
        this.billingFragment.purchaseItem(internalSku, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Every touch reaches the gesture detector before the view tree. When onFling consumes a
        // fling, the event is not dispatched to child views, so the pager does not also react to
        // it.
        return this.gestureDetector.onTouchEvent(motionEvent) || super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void finish() {
        // Only screens launched with bit 256 report the tier-selection card as complete when they
        // close.
        if ((this.tsdVariation & 256) > 0) {
            LOG.debug("Setting TSD as COMPLETED", null);
            MessageManager.getInstance().updateCardState(MessageCard2.CardId.TIER_SELECTION_DIALOG, MessageCard2.CardState.COMPLETE);
        }
        super.finish();
    }

    public void addTierListener(TierListenerRegistry.PaymentInfoListener paymentInfoListener) {
        this.tierListeners.addListener(paymentInfoListener);
    }

    /**
     * Looks up the single-tier fragment by its tag and, if present, removes it and restores the
     * window color to the first (basic) dark tier color. Returning true tells the back, toolbar
     * and dismiss handlers to stop there instead of leaving the screen. commitAllowingStateLoss
     * lets the removal run even after the instance state has been saved.
     */
    protected boolean removeSingleTierFragment() {
        Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag("TC_SINGLE_TIER_FROM_COMBINED_TAG");
        if (findFragmentByTag != null) {
            getSupportFragmentManager().beginTransaction().remove(findFragmentByTag).commitAllowingStateLoss();
            ToolbarUtils.applyWindowColors(this, this.tierDarkColors[0]);
            return true;
        }
        return false;
    }

    public String getCommerceActivityCode() {
        return this.commerceActivityCode;
    }

    /**
     * onStart requests display data only while this is still null.
     */
    public PaymentInfoModel getPaymentInfo() {
        return this.paymentInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Billing flows deliver their results through this activity, so they are forwarded to the
        // billing fragment when it exists.
        super.onActivityResult(requestCode, resultCode, intent);
        BillingFragmentInterface billingFragmentInterface = this.billingFragment;
        if (billingFragmentInterface != null) {
            billingFragmentInterface.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Back press order: revoke incentives if needed, close a single-tier fragment if one is shown,
     * then either leave or stay on the landing view.
     */
    @Override
    public void onBackPressed() {
        deleteIncentives(this.commerceIncentiveRevokable, this.commerceActivityCode);
        if (removeSingleTierFragment()) {
            return;
        }
        // Leaving is allowed once the selection view is shown, or when bit 2 permits dismissing
        // from the landing view.
        if (this.inSelection || (this.tsdVariation & 2) != 0) {
            super.onBackPressed();
            if ((this.tsdVariation & 256) > 0) {
                LOG.debug("Setting TSD as COMPLETED", null);
                MessageManager.getInstance().updateCardState(MessageCard2.CardId.TIER_SELECTION_DIALOG, MessageCard2.CardState.COMPLETE);
            }
            // A dismissal is tracked only when the user leaves from the landing view.
            if (!this.inSelection) {
                trackEvent("dismissed_tsd");
            }
            launchMainActivityIfNeeded();
            return;
        }
        // Without permission to leave, the press is ignored and the landing carousel replays its
        // tier animation (argument 0, where onResume passes 1500).
        if (verboseLogging) {
            LOG.debug("Ignoring back press", null);
        }
        NewPricingTierView newPricingTierView = this.landingTierCarousel;
        if (newPricingTierView != null) {
            newPricingTierView.animateTiers(0L);
        }
    }

    /**
     * Repeats the header and icon sizing from onCreate, because a configuration change can alter
     * screen height. Short screens drop the icon height to 0 and use the header height without the
     * logo; otherwise the no-tracks test picks its own header height.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.selectionIcon.getLayoutParams();
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) this.selectionTopHeader.getLayoutParams();
        if (NetworkUtils.getScreenHeight() <= narrowScreenWidthDp) {
            layoutParams.height = 0;
            headerParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_evernote_logo_height);
        } else if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            headerParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_tracks);
        } else {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            headerParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_with_evernote_logo_height);
        }
        this.selectionIcon.setLayoutParams(layoutParams);
        this.selectionTopHeader.setLayoutParams(headerParams);
    }

    protected View landingContainer;
    protected ImageView dismissButton;
    private TextView premiumText;
    private TextView selectionIcon;
    protected Toolbar backButtonToolbar;
    protected NewPricingTierView selectionTierCarousel;
    protected View selectionRootView;
    protected View selectionTopHeader;
    private PagerSlidingTabStrip pagerIndicator;

    /**
     * Starts as color resource ids chosen in the constructor and is overwritten in place with
     * resolved colors in onCreate. It is indexed by pager position, with 4 entries, or 2 when the
     * plus tier is disabled.
     */
    protected final int[] tierColors;

    /**
     * Same length and lifecycle as tierColors. These darker values go to the status bar while the
     * selection view is shown.
     */
    protected final int[] tierDarkColors;

    /**
     * Holds a color resource id until the end of onCreate. The targeted upsell branch may swap in
     * another id, and then the id is replaced by its resolved color, which everything later uses.
     */
    private int statusBarColor;
    /**
     * Registry behind addTierListener and removeTierListener.
     */
    TierListenerRegistry tierListeners;
    /**
     * Set by onPurchaseRequested and consumed (reset) by onStop.
     */
    private boolean purchaseInProgress = false;
    /**
     * Bound to the main looper; onResume posts the TierPurchaseRunnable through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Bit mask from extra_tsd_variation or saved state. Bits: 1 hides the CTA, 2 allows dismiss,
     * 4/8/16/32/64 choose landing content, 256 links to the card state and 512 skips marking it
     * SHOWING.
     */
    private int tsdVariation;

    /**
     * Set whenever an image logo replaces the text logo; animateToTier then cross-fades the logo
     * views.
     */
    protected boolean showingSvgLogo = false;
    /**
     * True when the call-to-action replaces the landing carousel; animateToTier then fades the
     * carousel in.
     */
    protected boolean floatingCtaVisible = false;

    /**
     * False while the landing view is shown. It becomes true in animateToTier, or at launch
     * through the extra, and is saved across recreation.
     */
    protected boolean inSelection = false;
    /**
     * Zero-based pager page, or -1 before any page was selected. onPageScrolled compares it with
     * the scroll position to detect direction.
     */
    protected int currentPosition = -1;
    /**
     * Service level at first creation, kept in saved state. When onResume sees a different level,
     * it jumps to the new level's page.
     */
    private ServiceLevel serviceLevelWhenCreated;

    protected String commerceOfferCode;

    protected String commercePromoCode;

    protected String commerceActivityCode;

    /**
     * When true, back and toolbar navigation send the incentive DELETE request for
     * commerceActivityCode.
     */
    protected boolean commerceIncentiveRevokable;
    /**
     * Set in onResume. It is BASIC until account info is available, then the account's level.
     */
    private ServiceLevel currentServiceLevel;

    protected String highlightedFeature;

    /**
     * Split group 11 is the excluded single-view layout; onCreate fixes it at 14.
     */
    protected int splitTestGroup;
    /**
     * Zero-based page requested by extra_start_in, or -1. It is read only on a fresh launch, and
     * cleared after one use in onResume.
     */
    private int startIn;
    PaymentInfoModel paymentInfo;
    private GestureDetector gestureDetector;
    private BillingFragmentInterface billingFragment;

    /**
     * Inflated from a ViewStub in onCreate on every path, so onResume can rely on it being
     * non-null.
     */
    protected RangedViewPager viewPager;

    protected SampleAdapter pagerAdapter;
    protected InterceptableRelativeLayout interceptableRoot;

    protected NewPricingTierView landingTierCarousel;
    protected TextView callToActionButton;
    protected TextView landingLogo;
    protected TextView landingAppearingLogo;
    protected SvgImageView landingImageLogo;
    protected View landingRootView;
    protected View logoView;
    protected TextView landingIntroHeader;
    protected TextView landingIntroText;
    protected TextView tierCarouselText;
    protected View landingIntroTextPadding;
    protected View tierCarouselTextPadding;
    protected View floatingCtaButton;
    protected View floatingCtaButtonPadding;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Ensures at most one display-data request per activity instance, even while paymentInfo is
     * still null.
     */
    boolean displayDataRequested;

    /**
     * Chooses the color arrays from the plus-tier test at construction time, before any resources
     * exist. The arrays hold resource ids that onCreate must resolve before any color is applied.
     */
    public NewTierCarouselActivity() {
        int[] colorIds;
        int[] darkColorIds;
        if (!TiersNoPlusTest.disablePlusTier()) {
            colorIds = new int[]{R.color.basic_tier_gray, R.color.plus_tier_blue, R.color.premium_tier_green, R.color.pro_tier_ship_gray};
        } else {
            colorIds = new int[]{R.color.basic_tier_gray, R.color.premium_tier_green};
        }
        this.tierColors = colorIds;
        if (!TiersNoPlusTest.disablePlusTier()) {
            darkColorIds = new int[]{R.color.basic_tier_gray_darker, R.color.plus_tier_blue_darker, R.color.premium_tier_green_darker, R.color.pro_tier_ship_gray_darker};
        } else {
            darkColorIds = new int[]{R.color.basic_tier_gray_darker, R.color.premium_tier_green_darker};
        }
        this.tierDarkColors = darkColorIds;
        this.statusBarColor = R.color.premium_tier_green_darker;
        this.startIn = -1;
        this.tierListeners = new TierListenerRegistry();
        this.pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                BetterFragmentActivity activity = NewTierCarouselActivity.this;
                if (activity.mIsTablet) {
                    Objects.requireNonNull(activity);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A full offset means the next page already sits at rest; that frame is skipped
                // and the next callback reports it with offset 0.
                if (positionOffset == 1.0f) {
                    return;
                }
                // The no-tracks variant keeps both colors white on every page.
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    NewTierCarouselActivity activity = NewTierCarouselActivity.this;
                    activity.applyTierColors(activity.getResources().getColor(R.color.yxcommon_day_ffffff), NewTierCarouselActivity.this.getResources().getColor(R.color.yxcommon_day_ffffff));
                } else {
                    int color;
                    int darkColor;
                    try {
                        NewTierCarouselActivity activity = NewTierCarouselActivity.this;
                        // At rest the exact colors of the shown page apply.
                        if (positionOffset == 0.0f) {
                            color = activity.tierColors[position];
                            darkColor = activity.tierDarkColors[position];
                        } else if (activity.currentPosition == position) {
                            // Scrolling forward: blend from the current tier towards the next one
                            int next = position + 1;
                            // On the last page there is no next tier, so the colors stay put.
                            if (next < activity.tierColors.length) {
                                color = DrawableTintUtil.blendColors(activity.tierColors[position], activity.tierColors[next], positionOffset);
                                darkColor = DrawableTintUtil.blendColors(activity.tierDarkColors[position], activity.tierDarkColors[next], positionOffset);
                            } else {
                                color = activity.tierColors[position];
                                darkColor = activity.tierDarkColors[position];
                            }
                        } else {
                            // Scrolling backward: blend from the next tier back towards this one
                            int next = position + 1;
                            // Moving backward, position is the page to the left of the current
                            // one. Going from page 2 toward 1, position 1 with offset 0.75 gives
                            // blendColors(colors[2], colors[1], 0.25), blending from the start
                            // page as when moving forward.
                            float reverseOffset = 1.0f - positionOffset;
                            color = DrawableTintUtil.blendColors(activity.tierColors[next], activity.tierColors[position], reverseOffset);
                            darkColor = DrawableTintUtil.blendColors(activity.tierDarkColors[next], activity.tierDarkColors[position], reverseOffset);
                        }
                    } catch (Exception e) {
                        // Any failure, such as an index outside the color arrays, is logged with
                        // the scroll values and reported, and that frame leaves the colors
                        // unchanged.
                        NewTierCarouselActivity.LOG.error("onPageScrolled - exception thrown mCurrentPosition = " + NewTierCarouselActivity.this.currentPosition + "; positon = " + position + "; positionOffset = " + positionOffset + "; positionOffsetPixels = " + positionOffsetPixels, null);
                        NewTierCarouselActivity.LOG.error("onPageScrolled - exception thrown: ", e);
                        ErrorReporter.report(e);
                        return;
                    }
                    // The excluded group keeps its own transparent background, so tier colors are
                    // not applied.
                    if (!NewTierCarouselActivity.isSplitGroupExcluded(NewTierCarouselActivity.this.splitTestGroup)) {
                        NewTierCarouselActivity.this.applyTierColors(color, darkColor);
                    }
                }
                BetterFragmentActivity activity = NewTierCarouselActivity.this;
                if (activity.mIsTablet) {
                    Objects.requireNonNull(activity);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tier strip in sync with the selected page. Without plus, page 0 is
                // BASIC and any other page is PREMIUM.
                if (TiersNoPlusTest.disablePlusTier()) {
                    if (position != 0) {
                        NewTierCarouselActivity.this.selectionTierCarousel.clickTier(ServiceLevel.PREMIUM);
                    } else {
                        NewTierCarouselActivity.this.selectionTierCarousel.clickTier(ServiceLevel.BASIC);
                    }
                } else {
                    // Every page but the last maps to ServiceLevel.values()[position], which relies on
                    // enum order matching page order. The last page is always PRO.
                    if (position < NewTierCarouselActivity.this.pagerAdapter.getCount() - 1) {
                        NewTierCarouselActivity.this.selectionTierCarousel.clickTier(ServiceLevel.values()[position]);
                    } else {
                        NewTierCarouselActivity.this.selectionTierCarousel.clickTier(ServiceLevel.PRO);
                    }
                }
                // The adapter may not have created the fragment yet, so a null result simply skips
                // the visibility callback.
                TierPurchasingFragment tierPurchasingFragment = (TierPurchasingFragment) NewTierCarouselActivity.this.pagerAdapter.getFragment(position);
                if (tierPurchasingFragment != null) {
                    tierPurchasingFragment.onFragmentVisible();
                }
                boolean isTablet = NewTierCarouselActivity.this.mIsTablet;
                if (TiersSingleViewTransitionTest.doTransitionAnimation() && (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks())) {
                    Objects.requireNonNull(NewTierCarouselActivity.this);
                }
                // The last page gets a white icon and white navigation tint; every other page uses
                // the dark logo color and the 54% black tint.
                if (position == NewTierCarouselActivity.this.pagerAdapter.getCount() - 1) {
                    NewTierCarouselActivity.this.selectionIcon.setTextColor(NewTierCarouselActivity.this.getResources().getColor(R.color.yxcommon_day_ffffff));
                    NewTierCarouselActivity.this.tintNavigationIcon(R.color.yxcommon_day_ffffff);
                } else {
                    NewTierCarouselActivity.this.selectionIcon.setTextColor(NewTierCarouselActivity.this.getResources().getColor(R.color.carousel_logo_color));
                    NewTierCarouselActivity.this.tintNavigationIcon(R.color.black_54_alpha);
                }
                // Updated last, so scroll callbacks during the change compare against the previous
                // page.
                NewTierCarouselActivity.this.currentPosition = position;
            }
        };
        this.displayDataRequested = false;
    }

    /**
     * Finishes the switch to the selection view. It hides the landing view, sets its background
     * again from its current color, restores the tinted back icon and removes the touch
     * interceptor that blocked touches during the animation.
     */
    private void resetLandingView() {
        this.landingRootView.setVisibility(View.GONE);
        this.landingRootView.setBackgroundColor(((ColorDrawable) this.landingRootView.getBackground()).getColor());
        applyNavigationIcon();
        this.interceptableRoot.setTouchInterceptor(null);
    }

    public void removeTierListener(TierListenerRegistry.PaymentInfoListener paymentInfoListener) {
        this.tierListeners.removeListener(paymentInfoListener);
    }

    protected void applyTierColors(int color, int darkColor) {
        this.selectionRootView.setBackgroundColor(color);
        this.selectionTopHeader.setBackgroundColor(color);
        // The window uses the dark tier color only once the selection view is shown; the landing
        // view keeps the resolved statusBarColor.
        ToolbarUtils.applyWindowColors(this, this.inSelection ? darkColor : this.statusBarColor);
    }

    /**
     * Loads a fresh back drawable and tints it 54% black.
     */
    protected void applyNavigationIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_green);
        DrawableTintUtil.tintDrawable(drawable, getResources().getColor(R.color.black_54_alpha), false);
        this.backButtonToolbar.setNavigationIcon(drawable);
    }

    /**
     * Takes a color resource id and retints the icon already set on the toolbar.
     */
    protected void tintNavigationIcon(@ColorRes int color) {
        Drawable navigationIcon = this.backButtonToolbar.getNavigationIcon();
        DrawableTintUtil.tintDrawable(navigationIcon, getResources().getColor(color), false);
        this.backButtonToolbar.setNavigationIcon(navigationIcon);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The base class fills mIsTablet, which the orientation lock below and several later
        // branches read.
        super.onCreate(bundle);
        LOG.debug("onCreate() " + hashCode(), null);
        if (!this.mIsTablet) {
            // Phones are locked to portrait; tablets may rotate.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.new_activity_tier_carousel_combined);
        this.interceptableRoot = (InterceptableRelativeLayout) findViewById(R.id.interceptable_root);
        this.landingTierCarousel = (NewPricingTierView) findViewById(R.id.landing_tier_carousel);
        this.landingTierCarousel.setAccountInfo(getAccount().getAccountInfo());
        this.callToActionButton = (TextView) findViewById(R.id.call_to_action_button);
        this.landingRootView = findViewById(R.id.landing_root_view);
        this.landingLogo = (TextView) findViewById(R.id.landing_logo);
        this.landingAppearingLogo = (TextView) findViewById(R.id.landing_appearing_logo);
        this.landingImageLogo = (SvgImageView) findViewById(R.id.landing_image_logo);
        this.landingIntroHeader = (TextView) findViewById(R.id.landing_intro_header);
        this.landingIntroText = (TextView) findViewById(R.id.landing_intro_text);
        this.landingIntroTextPadding = findViewById(R.id.landing_intro_text_padding);
        this.tierCarouselText = (TextView) findViewById(R.id.tier_carousel_text);
        this.tierCarouselTextPadding = findViewById(R.id.tier_carousel_text_padding);
        this.floatingCtaButton = findViewById(R.id.floating_cta_button);
        this.floatingCtaButtonPadding = findViewById(R.id.floating_cta_button_padding);
        this.dismissButton = (ImageView) findViewById(R.id.tsd_dismiss_button);
        this.landingContainer = findViewById(R.id.landing_ll_container);
        this.premiumText = (TextView) findViewById(R.id.evernote_premium_text);
        // This text replaces the tier strip for PRO accounts (see onResume).
        this.premiumText.setText(R.string.evernote_pro);
        this.selectionIcon = (TextView) findViewById(R.id.selection_icon);
        this.backButtonToolbar = (Toolbar) findViewById(R.id.tsd_back_button_toolbar);
        this.selectionTierCarousel = (NewPricingTierView) findViewById(R.id.selection_tier_carousel);
        this.selectionTierCarousel.setAccountInfo(getAccount().getAccountInfo());
        boolean showPerMonthCta = TiersPriceCtaTest.showPerMonthCta();
        // Both price-CTA variants hide the check mark on the selection strip.
        if (showPerMonthCta || TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
            this.selectionTierCarousel.setShowCheckMark(false);
        }
        this.selectionRootView = findViewById(R.id.selection_root_view);
        this.selectionTopHeader = findViewById(R.id.selection_top_header);
        this.pagerIndicator = (PagerSlidingTabStrip) findViewById(R.id.pager_indicator);
        this.logoView = this.landingLogo;
        this.gestureDetector = new GestureDetector(this, this);
        if (Global2.features().isInternalBuild()) {
            // On internal builds a tap on the selection icon only logs.
            this.selectionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewTierCarouselActivity.LOG.debug("onCreate/mSelectionLogo - starting sync (available only for internal builds)", null);
                }
            });
        }
        // Phones outside the no-tracks test get a transparent header with shadows and an elevated
        // toolbar. Tablets and the no-tracks test instead let the strip select disabled tiers.
        if (!this.mIsTablet && !TiersVisualChangesTest.showUpsellsNoTracks()) {
            this.selectionTopHeader.setBackgroundResource(R.color.transparent);
            ViewCompat.setElevation(this.backButtonToolbar, ToolbarUtils.defaultElevation);
            ViewUtils.setShadow(this, this.landingRootView, true);
            ViewUtils.setShadow(this, this.selectionTopHeader, true);
        } else {
            this.selectionTierCarousel.setAllowDisabledSelection(true);
        }
        // Same sizing rule as onConfigurationChanged, applied once at creation.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.selectionIcon.getLayoutParams();
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) this.selectionTopHeader.getLayoutParams();
        if (NetworkUtils.getScreenHeight() <= narrowScreenWidthDp) {
            layoutParams.height = 0;
            headerParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_evernote_logo_height);
        } else if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            headerParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_tracks);
        } else {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            headerParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_with_evernote_logo_height);
        }
        this.selectionIcon.setLayoutParams(layoutParams);
        this.selectionTopHeader.setLayoutParams(headerParams);
        Intent intent = getIntent();
        // Recreation restores selection state, variation, position and the original service level
        // from the bundle. startIn stays -1 then, so a restored instance never reapplies the
        // launch page.
        if (bundle != null) {
            this.inSelection = bundle.getBoolean("extra_in_selection");
            this.tsdVariation = bundle.getInt("extra_tsd_variation");
            this.currentPosition = bundle.getInt("SI_CURRENT_POSITION", -1);
            this.serviceLevelWhenCreated = ServiceLevel.findByValue(bundle.getInt("SI_SERVICE_LEVEL_WHEN_CREATED"));
        } else {
            this.inSelection = intent.getBooleanExtra("extra_in_selection", false);
            this.startIn = intent.getIntExtra("extra_start_in", -1);
            // Without the extra the variation is 2: the screen can be dismissed, but without bit
            // 256 it leaves the tier-selection card state alone.
            this.tsdVariation = intent.getIntExtra("extra_tsd_variation", 2);
            this.serviceLevelWhenCreated = getAccount().getAccountInfo().getServiceLevel();
        }
        // These extras are read from the intent on every creation, restored or not.
        this.highlightedFeature = intent.getStringExtra("extra_highlighted_feature");
        this.commerceOfferCode = intent.getStringExtra("extra_commerce_offer_code");
        this.commercePromoCode = intent.getStringExtra("extra_commerce_promo_code");
        this.commerceActivityCode = intent.getStringExtra("extra_commerce_activity_code");
        this.commerceIncentiveRevokable = intent.getBooleanExtra("extra_commerce_incentiverevokable", false);
        getAccount().getAccountInfo();
        LOG.debug("determineSplitTestGroup - offerCode = " + this.commerceOfferCode, null);
        BillingUtil.isAmazon();
        LOG.debug("determineSplitTestGroup - isAmazon() is true; defaulting to organic expanded", null);
        // Fixed at 14, so SampleAdapter takes its single-purchase branch and isSplitGroupExcluded
        // is false for all later checks here.
        this.splitTestGroup = 14;
        LOG.debug("onCreate - carousel split group = " + this.splitTestGroup, null);
        // The view event is tracked only on a fresh launch, not after recreation.
        if (bundle == null) {
            trackEvent("saw_tierselection");
            if (verboseLogging) {
                LOG.debug("Tracked saw_tierselection", null);
            }
        }
        if (verboseLogging) {
            LOG.debug("Received commerce code: " + this.commerceOfferCode, null);
        }
        // Without a billing fragment the activity finishes before any pager, listener or landing
        // layout is set up.
        this.billingFragment = BillingUtil.getBillingFragment(this, bundle, getAccount(), this.commerceOfferCode);
        if (this.billingFragment == null) {
            LOG.error("onCreate - mBillingFragment is null; aborting!", null);
            finish();
            return;
        }
        this.launchedFromChoiceScreen = intent.getBooleanExtra("extra_from_choice_screen", false);
        applyNavigationIcon();
        // Toolbar navigation follows the back-press order: revoke incentives, close a single-tier
        // fragment, relaunch the main activity for deep links, then finish.
        this.backButtonToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewTierCarouselActivity activity = NewTierCarouselActivity.this;
                NewTierCarouselActivity.deleteIncentives(activity.commerceIncentiveRevokable, activity.commerceActivityCode);
                if (NewTierCarouselActivity.this.removeSingleTierFragment()) {
                    return;
                }
                NewTierCarouselActivity.this.launchMainActivityIfNeeded();
                NewTierCarouselActivity.this.finish();
            }
        });
        // Also decides the carousel text padding and bottom margin in the targeted upsell branch.
        boolean tabletPortrait = this.mIsTablet && !ViewUtils.isLandscape(this);
        if (!tabletPortrait) {
            this.selectionTopHeader.setTranslationY(0.0f);
        }
        // A missing offer code throws in non-public builds and is only logged in public ones.
        if (this.commerceOfferCode == null) {
            LOG.error("onCreate - mCommerceOfferCode is null! It MUST be set!", null);
            if (!Evernote.isPublicBuild()) {
                throw new RuntimeException("mCommerceOfferCode MUST be specified in the TierCarouselActivity intent");
            }
        }
        // Runs before onStart, which reads its offer field for the display-data request from
        // PreferenceStore.
        PreferenceStore.trackUpgradeToPremium(this.commerceOfferCode);
        // Resolve the color resource ids into actual color values
        for (int i = 0; i < this.tierColors.length; i++) {
            this.tierColors[i] = getResources().getColor(this.tierColors[i]);
            this.tierDarkColors[i] = getResources().getColor(this.tierDarkColors[i]);
        }
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            this.selectionTierCarousel.showTextSectionOnly();
        }
        boolean excluded = isSplitGroupExcluded(this.splitTestGroup);
        // In the normal layout, both carousels get click listeners, the pager stub is inflated and
        // given the adapter, and the tab strip receives the page listener so it can relay page
        // events.
        if (!excluded) {
            this.landingTierCarousel.setOnPricingTierViewClickListener(new TierCarouselListener(this));
            ViewStub stub = (ViewStub) findViewById(R.id.pager_stub);
            this.selectionTierCarousel.setOnPricingTierViewClickListener(new TierPagerListener(this));
            this.viewPager = (RangedViewPager) stub.inflate().findViewById(R.id.pager);
            this.pagerAdapter = new SampleAdapter(getSupportFragmentManager());
            this.viewPager.setAdapter(this.pagerAdapter);
            this.pagerIndicator.setViewPager(this.viewPager);
            this.pagerIndicator.setOnPageChangeListener(this.pageChangeListener);
            this.selectionTierCarousel.setTextSectionColor();
        } else {
            // The excluded layout still inflates the pager so later code can use viewPager, but
            // hides it and the header and shows one pro fragment.
            ViewStub stub = (ViewStub) findViewById(R.id.pager_stub);
            this.viewPager = (RangedViewPager) stub.inflate().findViewById(R.id.pager);
            this.pagerAdapter = new SampleAdapter(getSupportFragmentManager());
            this.selectionRootView.setBackgroundColor(getResources().getColor(R.color.transparent));
            stub.setVisibility(View.GONE);
            this.viewPager.setVisibility(View.GONE);
            this.selectionTopHeader.setVisibility(View.GONE);
            // On recreation the fragment manager restores the pro fragment, so it is added only on
            // a fresh launch.
            if (bundle == null) {
                TierPurchasingFragment fragment = TierPurchasingFragment.createProFragment(getAccount(), this.highlightedFeature, this.commerceOfferCode);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.selection_root_view, fragment, "TC_COMBINED_FRAGMENT_TAG")
                        .commitAllowingStateLoss();
            }
            this.backButtonToolbar.setVisibility(View.GONE);
        }
        int variation = this.tsdVariation;
        // Bit 256 without bit 512 marks the tier-selection card SHOWING when the screen opens.
        if ((variation & 512) == 0 && (variation & 256) > 0) {
            LOG.debug("Setting TSD as SHOWING", null);
            MessageManager.getInstance().setCardState(MessageCard2.CardId.TIER_SELECTION_DIALOG, MessageCard2.CardState.SHOWING, false);
        }
        // The CTA shows when bit 1 is clear and either the group is excluded or bit 32 or 64 is
        // set. Example: 322 (66 | 256) has bit 64 and no bit 1, so the CTA shows; 259 (3 | 256)
        // has bit 1, so it stays hidden.
        boolean showCta = (this.tsdVariation & 1) == 0 && (isSplitGroupExcluded(this.splitTestGroup) || AppUtils.hasAnyFlag(this.tsdVariation, 32, 64));
        this.floatingCtaVisible = showCta;
        if (showCta) {
            this.callToActionButton.setVisibility(View.VISIBLE);
            this.landingTierCarousel.setVisibility(View.INVISIBLE);
            this.tierCarouselText.setVisibility(View.GONE);
            // Preselects the premium page by the same value-minus-one rule used elsewhere, so the
            // pager sits on it during the animation.
            this.viewPager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);
            View.OnClickListener ctaClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both CTA buttons run the landing-to-selection animation toward PREMIUM.
                    NewTierCarouselActivity.this.animateToTier(ServiceLevel.PREMIUM);
                }
            };
            this.callToActionButton.setOnClickListener(ctaClickListener);
            this.floatingCtaButton.setOnClickListener(ctaClickListener);
        } else {
            this.callToActionButton.setVisibility(View.GONE);
            this.floatingCtaButton.setVisibility(View.GONE);
            this.floatingCtaButtonPadding.setVisibility(View.GONE);
            this.landingTierCarousel.setVisibility(View.VISIBLE);
            this.tierCarouselText.setVisibility(View.VISIBLE);
        }
        // Without bit 2 there is no dismiss button, matching the back handler, which then refuses
        // to leave.
        if ((this.tsdVariation & 2) == 0) {
            this.dismissButton.setVisibility(View.GONE);
        }
        this.dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A shown single-tier fragment is closed first; otherwise the dismissal is tracked
                // and finish may mark the card complete.
                if (NewTierCarouselActivity.this.removeSingleTierFragment()) {
                    return;
                }
                NewTierCarouselActivity.this.trackEvent("dismissed_tsd");
                NewTierCarouselActivity.this.finish();
            }
        });
        ViewGroup.LayoutParams logoLayoutParams = this.landingImageLogo.getLayoutParams();
        // Bit 64 takes precedence over bits 32, 8, 16 and 4. It shows the promo image, the
        // floating CTA and texts, and anchors the landing container to the parent bottom.
        if (AppUtils.hasAnyFlag(this.tsdVariation, 64)) {
            ViewUtils.setTopMargin(this.tierCarouselText, NetworkUtils.dpToPx(70.0f));
            this.tierCarouselText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            new SimpleDateFormat("MMMM dd yyyy hh:mmaa").setTimeZone(TimeZone.getTimeZone("GMT"));
            this.landingLogo.setVisibility(View.GONE);
            this.landingImageLogo.setVisibility(View.VISIBLE);
            this.landingImageLogo.setRawResourceId(R.raw.black_friday_illo);
            this.logoView = this.landingImageLogo;
            this.showingSvgLogo = true;
            this.landingIntroHeader.setText(R.string.pricing_carousel_landing_dynamic_promo_header);
            this.landingIntroText.setText(R.string.pricing_carousel_landing_dynamic_promo_text);
            logoLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.carousel_promo_svg_width);
            logoLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_promo_svg_height);
            this.floatingCtaButton.setVisibility(View.VISIBLE);
            this.floatingCtaButtonPadding.setVisibility(View.VISIBLE);
            this.callToActionButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) this.landingContainer.getLayoutParams();
            // The promo pins the container to the bottom instead of placing it above the tier carousel.
            containerParams.addRule(RelativeLayout.ABOVE, -1);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            this.tierCarouselText.setVisibility(View.VISIBLE);
            this.tierCarouselTextPadding.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) this.landingContainer.getLayoutParams();
            // Non-promo layouts keep the container above the landing carousel and clear the bottom
            // alignment set by the promo branch.
            containerParams.addRule(RelativeLayout.ABOVE, R.id.landing_tier_carousel_container);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            // The else-chain tests bits 32, 8, 16 and 4 in that order, and the first match wins.
            // For example, 276 (4 | 16 | 256) takes the bit 16 branch, not the targeted one.
            int currentVariation = this.tsdVariation;
            if ((currentVariation & 32) > 0) {
                this.landingIntroHeader.setText(R.string.pricing_carousel_landing_singles_day_header);
                this.landingIntroText.setText(R.string.pricing_carousel_landing_singles_day_text);
                this.landingImageLogo.setVisibility(View.VISIBLE);
                this.landingLogo.setVisibility(View.GONE);
                this.landingImageLogo.setRawResourceId(R.raw.singles_day_promo);
                this.tierCarouselTextPadding.setVisibility(View.GONE);
                this.callToActionButton.setText(R.string.pricing_carousel_landing_singles_day_cta);
                this.logoView = this.landingImageLogo;
                this.showingSvgLogo = true;
            } else if ((currentVariation & 8) > 0) {
                this.landingIntroHeader.setText(R.string.pricing_carousel_landing_before_fle_header);
                this.landingIntroText.setText(R.string.pricing_carousel_landing_before_fle_text);
                this.landingImageLogo.setVisibility(View.VISIBLE);
                this.landingLogo.setVisibility(View.GONE);
                this.logoView = this.landingImageLogo;
                this.showingSvgLogo = true;
            } else {
                int tapBelowNoPlus = R.string.pricing_carousel_tap_below_no_plus;
                int doMoreTextNoPlus = R.string.pricing_carousel_landing_do_more_text_no_plus;
                if ((currentVariation & 16) > 0) {
                    this.landingIntroHeader.setText(R.string.pricing_carousel_landing_do_more_header);
                    this.landingIntroText.setText(!TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_landing_do_more_text_with_pro : doMoreTextNoPlus);
                    this.tierCarouselText.setText(!TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_tap_below : tapBelowNoPlus);
                    this.landingImageLogo.setVisibility(View.VISIBLE);
                    this.landingLogo.setVisibility(View.GONE);
                    this.logoView = this.landingImageLogo;
                    this.showingSvgLogo = true;
                } else if ((4 & currentVariation) > 0) {
                    // Alternate between the two targeted upsell designs on each showing
                    boolean rocketMan = AppPreferences.getDefaultBoolean("activate_tsd_rocket", false);
                    AppPreferences.writeDefaultBoolean("activate_tsd_rocket", !rocketMan);
                    this.landingLogo.setVisibility(View.GONE);
                    this.logoView = this.landingImageLogo;
                    this.showingSvgLogo = true;
                    if (rocketMan) {
                        this.landingIntroHeader.setText(R.string.pricing_carousel_rocket_man_header);
                        this.landingIntroText.setText(R.string.pricing_carousel_rocket_man_text);
                        this.landingIntroText.setTextColor(getResources().getColor(R.color.black));
                        this.tierCarouselText.setVisibility(View.GONE);
                        if (this.floatingCtaVisible) {
                            this.tierCarouselTextPadding.setVisibility(View.GONE);
                        }
                    } else {
                        this.landingIntroHeader.setText(R.string.pricing_carousel_targeted_header);
                        this.landingIntroText.setVisibility(View.GONE);
                    }
                    this.landingIntroHeader.setTextColor(getResources().getColor(R.color.black));
                    // The padding under the intro text goes away with the carousel text; otherwise
                    // that text turns black to match the targeted theme.
                    if (this.tierCarouselText.getVisibility() == View.GONE) {
                        this.landingIntroTextPadding.setVisibility(View.GONE);
                    } else {
                        this.tierCarouselText.setTextColor(getResources().getColor(R.color.black));
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_clear_mtrl_alpha);
                    if (drawable != null) {
                        drawable.setColorFilter(-16777216, PorterDuff.Mode.MULTIPLY);
                        this.dismissButton.setImageDrawable(drawable);
                    }
                    logoLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.carousel_tier_svg_width);
                    logoLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_tier_svg_height);
                    // The rocket design shows the space image; the other shows the mountain image.
                    if (rocketMan) {
                        this.landingImageLogo.setRawResourceId(R.raw.tier_path_illo_space);
                    } else {
                        this.landingImageLogo.setRawResourceId(R.raw.tier_path_illo_mountians);
                    }
                    this.landingImageLogo.setVisibility(View.VISIBLE);
                    // The non-rocket design relabels the CTA. In tablet portrait it replaces the
                    // text padding with a 20 dp bottom margin.
                    if (!rocketMan) {
                        this.callToActionButton.setText(R.string.pricing_carousel_lets_go);
                        this.tierCarouselTextPadding.setVisibility(!tabletPortrait ? View.VISIBLE : View.GONE);
                        ViewUtils.setBottomMargin(this.tierCarouselText, tabletPortrait ? NetworkUtils.dpToPx(20.0f) : 0);
                    } else {
                        this.tierCarouselTextPadding.setVisibility(View.VISIBLE);
                        ViewUtils.setBottomMargin(this.tierCarouselText, 0);
                    }
                    // The targeted theme recolors the landing background and swaps the status-bar
                    // color id, which is resolved just below.
                    int color = getResources().getColor(R.color.targeted_background_color);
                    this.landingRootView.setBackgroundColor(color);
                    this.statusBarColor = R.color.targeted_status_bar_color;
                    this.landingTierCarousel.setColorTheme(true);
                } else {
                    this.landingIntroHeader.setText(R.string.pricing_carousel_landing_do_more_header);
                    this.landingIntroText.setText(!TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_landing_do_more_text_with_pro : doMoreTextNoPlus);
                    this.tierCarouselText.setText(!TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_tap_below : tapBelowNoPlus);
                    this.landingImageLogo.setVisibility(View.VISIBLE);
                    this.landingLogo.setVisibility(View.GONE);
                    this.logoView = this.landingImageLogo;
                    this.showingSvgLogo = true;
                }
            }
        }
        // Every branch leaves a resource id in statusBarColor; from here on it holds a resolved
        // color.
        this.statusBarColor = getResources().getColor(this.statusBarColor);
        int resolvedStatusBarColor = this.statusBarColor;
        // Only the landing view takes this color now; a screen starting in selection gets its
        // window colors in onResume.
        if (!this.inSelection) {
            ToolbarUtils.applyWindowColors(this, resolvedStatusBarColor);
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Used only in the single-view transition test, where swiping is disabled, to turn horizontal
     * flings into page changes. It needs more horizontal than vertical movement, more than 150 px
     * of travel and more than 150 px/s of speed. Example: x from 100 to 400 with y changing by 20
     * gives deltaX 300, so it moves to the previous page unless already on BASIC. Leftward flings
     * stop at PREMIUM, not PRO. Returning true keeps the event from the views.
     */
    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        if (!TiersSingleViewTransitionTest.doTransitionAnimation()) {
            return false;
        }
        float deltaY = start.getY() - end.getY();
        float deltaX = end.getX() - start.getX();
        if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > 150.0f && Math.abs(velocityX) > 150.0f) {
            if (deltaX > 0.0f) {
                if (this.currentPosition > ServiceLevel.BASIC.getValue() - 1) {
                    this.viewPager.setCurrentItem(this.currentPosition - 1);
                }
            } else if (this.currentPosition < ServiceLevel.PREMIUM.getValue() - 1) {
                this.viewPager.setCurrentItem(this.currentPosition + 1);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onStart, which sets the purchase-screen flag to true.
        GnomeEngine.getInstance().setOnPurchaseScreen(false);
    }

    @Override
    protected void onResume() {
        LOG.debug("onResume() " + hashCode(), null);
        super.onResume();
        AccountInfo2 accountInfo = getAccount().getAccountInfo();
        // Defaults to BASIC before the null check, so a later read never sees a stale level from
        // an earlier resume.
        this.currentServiceLevel = ServiceLevel.BASIC;
        if (accountInfo == null) {
            LOG.warn("refreshActivityForServiceLevel - accountInfo is null; aborting!", null);
            return;
        }
        this.currentServiceLevel = accountInfo.getServiceLevel();
        // A limit of four keeps every page of the pager alive once created.
        this.viewPager.setOffscreenPageLimit(4);
        // Three swipe modes. The transition test disables swiping (flings drive it instead).
        // Paying phone users, or PRO users on tablets, can only swipe from their own level's page
        // up to PRO. Everyone else gets an unrestricted pager.
        if (TiersSingleViewTransitionTest.doTransitionAnimation()) {
            this.viewPager.setSwipeable(false);
        } else if ((!this.mIsTablet && this.currentServiceLevel != ServiceLevel.BASIC) || (this.mIsTablet && this.currentServiceLevel == ServiceLevel.PRO)) {
            this.viewPager.setContiguousRangeEnabled(true);
            this.viewPager.setSwipeableContiguousRange(this.currentServiceLevel.getValue() - 1, ServiceLevel.PRO.getValue() - 1);
        } else {
            this.viewPager.setContiguousRangeEnabled(false);
        }
        if (verboseLogging) {
            LOG.debug("refreshActivityForServiceLevel - mCurrentServiceLevel = " + this.currentServiceLevel.name() + "; mUserServiceLevelWhenCreated = " + this.serviceLevelWhenCreated.name() + "; mCurrentPosition = " + this.currentPosition + "; mHighlightedFeature = " + this.highlightedFeature + "; mStartIn = " + this.startIn, null);
        }
        // Only used when startIn is not -1, since findByValue(0) would describe no requested page.
        ServiceLevel requestedLevel = ServiceLevel.findByValue(this.startIn + 1);
        int position;
        // Start page priority: a level change since creation jumps to the new level's page, then a
        // remembered position, then a requested page whose tier has the highlighted feature, then
        // the feature's minimum tier, then a requested page not below the user's level, and
        // otherwise the user's own level.
        if (this.serviceLevelWhenCreated != this.currentServiceLevel) {
            if (verboseLogging) {
                LOG.debug("refreshActivityForServiceLevel - service level changed branch", null);
            }
            position = this.currentServiceLevel.getValue() - 1;
        } else if (this.currentPosition != -1) {
            if (verboseLogging) {
                LOG.debug("refreshActivityForServiceLevel - mCurrentPosition has a valid value branch", null);
            }
            position = this.currentPosition;
        } else {
            String feature = this.highlightedFeature;
            if (feature != null && this.startIn != -1 && FeatureCatalog.serviceLevelContainsFeature(requestedLevel, feature)) {
                if (verboseLogging) {
                    LOG.debug("refreshActivityForServiceLevel - mHighlightedFeature is not null branch and requested tier contains the feature branch", null);
                }
                position = this.startIn;
            } else if (this.highlightedFeature != null) {
                if (verboseLogging) {
                    LOG.debug("refreshActivityForServiceLevel - mHighlightedFeature is only not null branch", null);
                }
                ServiceLevel minimumServiceLevel = FeatureCatalog.getMinimumServiceLevel(this.currentServiceLevel, this.highlightedFeature);
                // PRO maps explicitly to page 3, the last of the four pages.
                if (minimumServiceLevel == ServiceLevel.PRO) {
                    position = 3;
                } else {
                    position = minimumServiceLevel.getValue() - 1;
                }
            } else if (this.startIn != -1 && this.startIn + 1 >= this.currentServiceLevel.getValue()) {
                if (verboseLogging) {
                    LOG.debug("refreshActivityForServiceLevel - mStartIn is valid branch", null);
                }
                position = this.startIn;
                // Consumed after use so a later resume falls back to currentPosition instead.
                this.startIn = -1;
            } else {
                if (verboseLogging) {
                    LOG.debug("refreshActivityForServiceLevel - default branch", null);
                }
                position = this.currentServiceLevel.getValue() - 1;
            }
        }
        this.viewPager.setCurrentItem(position);
        if (TiersNoPlusTest.disablePlusTier()) {
            if (position != 0) {
                this.selectionTierCarousel.clickTier(ServiceLevel.PREMIUM);
            } else {
                this.selectionTierCarousel.clickTier(ServiceLevel.BASIC);
            }
        } else {
            // With plus enabled, page p maps to the level with value p + 1, the inverse of the
            // value-minus-one rule.
            this.selectionTierCarousel.clickTier(ServiceLevel.findByValue(position + 1));
        }
        // Posted to the main looper, so it runs after onResume returns with the chosen page.
        this.handler.post(new TierPurchaseRunnable(this, position));
        // PRO accounts see the premium text instead of the tier strip and tab indicator.
        if (this.currentServiceLevel.equals(ServiceLevel.PRO)) {
            this.premiumText.setVisibility(View.VISIBLE);
            this.selectionTierCarousel.setVisibility(View.GONE);
            this.pagerIndicator.setVisibility(View.GONE);
        } else {
            this.premiumText.setVisibility(View.GONE);
            this.selectionTierCarousel.setVisibility(View.VISIBLE);
            this.pagerIndicator.setVisibility(View.VISIBLE);
        }
        if (!isSplitGroupExcluded(this.splitTestGroup) && !TiersVisualChangesTest.showUpsellsNoTracks()) {
            // Window colors follow the page the pager actually landed on, which can differ from
            // position if the pager adjusted it.
            applyTierColors(this.tierColors[this.viewPager.getCurrentItem()], this.tierDarkColors[this.viewPager.getCurrentItem()]);
        } else {
            // Otherwise the selection view uses the basic dark color and the landing view its own
            // status-bar color.
            ToolbarUtils.applyWindowColors(this, this.inSelection ? this.tierDarkColors[0] : this.statusBarColor);
        }
        if (this.inSelection) {
            this.landingRootView.setVisibility(View.GONE);
        } else {
            NewPricingTierView newPricingTierView = this.landingTierCarousel;
            if (newPricingTierView != null) {
                // The landing carousel animation runs on every resume while the landing view is
                // shown.
                newPricingTierView.animateTiers(1500L);
            }
            this.landingRootView.setOnClickListener(new NewTierClickListener(this));
        }
        NewPricingTierView landingCarousel = this.landingTierCarousel;
        if (landingCarousel != null && this.inSelection) {
            // In selection, the landing carousel draws the tiers for the user's current level.
            landingCarousel.drawTiers(this.currentServiceLevel);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        // These keys are the ones onCreate reads back when a bundle is present.
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("extra_in_selection", this.inSelection);
        bundle.putInt("extra_tsd_variation", this.tsdVariation);
        bundle.putInt("SI_CURRENT_POSITION", this.currentPosition);
        bundle.putInt("SI_SERVICE_LEVEL_WHEN_CREATED", this.serviceLevelWhenCreated.getValue());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests display data once per instance while none has arrived. The body is JSON with
        // the session token, the stored offer and an optional promo code, and PaymentInfoCallback
        // receives the result.
        if (this.paymentInfo == null && !this.displayDataRequested) {
            this.displayDataRequested = true;
            DisplayDataParams displayDataParams = new DisplayDataParams();
            try {
                // If the session lookup throws, the trace is printed and the request goes out
                // without auth.
                displayDataParams.auth = EvernoteService.getSession2(this, getAccount().getAccountInfo()).getAuthenticationToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
            displayDataParams.offer = PreferenceStore.getString2(this, "action.tracker.upgrade_to_premium");
            if (!TextUtils.isEmpty(this.commercePromoCode)) displayDataParams.promoCode = this.commercePromoCode;
            Log.d("LoadAndroidDisplayData", "请求LoadAndroidDisplayData数据");
            HttpRequest2 request = HttpClient.getInstance().post();
            request.url(getAccount().getAccountInfo().getServiceUrl() + "/third/payment/LoadAndroidDisplayData");
            request.setJson(true);
            request.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
            request.content(new Gson().toJson(displayDataParams, DisplayDataParams.class));
            request.execute(new PaymentInfoCallback(this));
        }
        GnomeEngine.getInstance().setOnPurchaseScreen(true);
        BillingFragmentInterface billingFragmentInterface = this.billingFragment;
        if (billingFragmentInterface != null) {
            // Price events are observed on the io scheduler while started; onStop disposes of the
            // subscription.
            this.priceSubscription = billingFragmentInterface.observePriceEvents().subscribeOn(Schedulers.io()).subscribe();
        }
    }

    @Override
    public void onStop() {
        LOG.debug("onStop() " + hashCode(), null);
        super.onStop();
        // A purchase started on this screen earns a pin-lock grace period when the billing flow
        // stops the activity, and the flag resets so it is granted once.
        if (this.purchaseInProgress) {
            PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.TSD_PURCHASE);
            this.purchaseInProgress = false;
        }
        Disposable subscription = this.priceSubscription;
        if (subscription != null) {
            subscription.dispose();
            this.priceSubscription = null;
        }
        if (this.launchedFromChoiceScreen) {
            LOG.debug("onStop - mLaunchedFromChoiceScreen is true so starting a sync", null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Also feeds the detector touches that no child consumed; its result does not change the
        // value returned.
        this.gestureDetector.onTouchEvent(motionEvent);
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    public boolean getCommerceIncentiveRevokable() {
        return this.commerceIncentiveRevokable;
    }

    protected void launchMainActivityIfNeeded() {
        Intent intent = getIntent();
        // Only deep-link launches bring up the main activity, since otherwise there is a previous
        // screen to return to.
        if (intent == null || !intent.getBooleanExtra("EXTRA_LAUNCHED_FROM_DEEP_LINK", false)) {
            return;
        }
        LOG.debug("launchMainActivityIfNeeded - EXTRA_LAUNCHED_FROM_DEEP_LINK is true; launching Main activity", null);
        Intent mainIntent = new Intent(this, TaskHomeActivity.class);
        // An existing main activity is brought forward
        // instead of stacked again.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(mainIntent);
    }

    /**
     * Moves from the landing view to the selection view. In the no-tracks test it just selects the
     * tier's page without animation and resets the landing view. Otherwise a 400 ms animator runs
     * a value from 1 to 0 and interpolates each size as end + (start - end) * value. Example:
     * landing height 1200 and header height 300 at value 0.5 give 750. When the animation ends,
     * resetLandingView hides the landing view.
     */
    public void animateToTier(final ServiceLevel serviceLevel) {
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            this.viewPager.setCurrentItem(serviceLevel.getValue() - 1, false);
            resetLandingView();
            return;
        }
        // Controls are disabled and inSelection is set before the animation, so a back press
        // during it counts as leaving from the selection view.
        this.dismissButton.setEnabled(false);
        this.landingTierCarousel.setEnabled(false);
        this.inSelection = true;
        final int landingHeight = this.landingRootView.getHeight();
        final int iconHeight = this.selectionIcon.getHeight();
        final int logoHeight = this.logoView.getHeight();
        final int iconWidth = this.selectionIcon.getWidth();
        final int logoWidth = this.logoView.getWidth();
        final int headerTranslationY = (int) this.selectionTopHeader.getTranslationY();
        final int containerHeight = this.landingContainer.getHeight();
        // The header's current translation is included, so the landing view shrinks to where the
        // header actually sits.
        final int headerHeight = this.selectionTopHeader.getHeight() + headerTranslationY;
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ViewGroup) this.landingTierCarousel.getParent()).getLayoutParams();
        final int selectionTopMargin = ((LinearLayout.LayoutParams) this.selectionTierCarousel.getLayoutParams()).topMargin;
        final int initialBottomMargin = layoutParams.bottomMargin;
        // The bottom margin the carousel container must reach so the small carousel lines up below
        // the icon in the selection header.
        final int targetBottomMargin = this.selectionTopHeader.getHeight() - this.selectionTopHeader.getPaddingTop() - iconHeight - this.landingTierCarousel.getHeight();
        final int color = ((ColorDrawable) this.landingRootView.getBackground()).getColor();
        final int tierColor = this.tierColors[this.viewPager.getCurrentItem()];
        final int initialStatusBarColor = this.statusBarColor;
        // The excluded group has no tier pages, so the basic dark color is used.
        final int tierDarkColor = !isSplitGroupExcluded(this.splitTestGroup) ? this.tierDarkColors[this.viewPager.getCurrentItem()] : this.tierDarkColors[0];
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        final ArrayList<View> fadingViews = new ArrayList<>();
        Collections.addAll(fadingViews, this.landingIntroHeader, this.landingIntroText, this.tierCarouselText, this.dismissButton, this.callToActionButton, this.floatingCtaButton);
        if (this.mIsTablet) {
            // On tablets the carousel's text section fades out together with the landing texts and
            // buttons.
            fadingViews.add(this.landingTierCarousel.textSection);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = (Float) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams rootParams = NewTierCarouselActivity.this.landingRootView.getLayoutParams();
                rootParams.height = (int) (((landingHeight - headerHeight) * floatValue) + headerHeight);
                ViewGroup.LayoutParams containerParams = NewTierCarouselActivity.this.landingContainer.getLayoutParams();
                containerParams.height = (int) (((containerHeight - iconHeight) * floatValue) + iconHeight);
                ViewGroup.LayoutParams logoHeightParams = NewTierCarouselActivity.this.logoView.getLayoutParams();
                logoHeightParams.height = (int) (((logoHeight - iconHeight) * floatValue) + iconHeight);
                ViewGroup.LayoutParams logoWidthParams = NewTierCarouselActivity.this.logoView.getLayoutParams();
                logoWidthParams.width = (int) (((logoWidth - iconWidth) * floatValue) + iconWidth);
                // The logo fades in only during the last three quarters of the animation
                float logoProgress = (floatValue - 0.25f) / 0.75f;
                if (logoProgress < 0.0f) {
                    logoProgress = 0.0f;
                }
                RelativeLayout.LayoutParams containerMarginParams = (RelativeLayout.LayoutParams) NewTierCarouselActivity.this.landingContainer.getLayoutParams();
                float translation = headerTranslationY;
                float remaining = 1.0f - logoProgress;
                // The container's top margin grows from 0 to the header translation, and the
                // carousel slides down by the selection strip's top margin, both driven by 1 -
                // logoProgress.
                containerMarginParams.topMargin = (int) (translation * remaining);
                NewTierCarouselActivity.this.landingTierCarousel.setTranslationY(selectionTopMargin * remaining);
                layoutParams.bottomMargin = (int) (((initialBottomMargin - targetBottomMargin) * floatValue) + targetBottomMargin);
                // The landing background and window color both blend from their landing values
                // toward the tier colors as the value falls to 0.
                NewTierCarouselActivity.this.landingRootView.setBackgroundColor(DrawableTintUtil.blendColors(tierColor, color, floatValue));
                ToolbarUtils.applyWindowColors(NewTierCarouselActivity.this, DrawableTintUtil.blendColors(tierDarkColor, initialStatusBarColor, floatValue));
                NewTierCarouselActivity.this.landingRootView.requestLayout();
                for (View view : fadingViews) {
                    view.setAlpha(floatValue);
                }
                if (!NewTierCarouselActivity.isSplitGroupExcluded(NewTierCarouselActivity.this.splitTestGroup)) {
                    if (NewTierCarouselActivity.this.showingSvgLogo) {
                        NewTierCarouselActivity.this.logoView.setAlpha(logoProgress);
                        NewTierCarouselActivity.this.landingAppearingLogo.setAlpha(1.0f - floatValue);
                    }
                    if (NewTierCarouselActivity.this.floatingCtaVisible) {
                        NewTierCarouselActivity.this.landingTierCarousel.setAlpha(1.0f - floatValue);
                    }
                }
                // The back toolbar fades in as the landing controls fade out.
                NewTierCarouselActivity.this.backButtonToolbar.setAlpha(1.0f - floatValue);
            }
        });
        animator.setDuration(400L);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                NewTierCarouselActivity.this.resetLandingView();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // The pager jumps to the tier's page at the start, and an interceptor swallows
                // every touch until resetLandingView removes it.
                NewTierCarouselActivity.this.viewPager.setCurrentItem(serviceLevel.getValue() - 1);
                NewTierCarouselActivity.this.interceptableRoot.setTouchInterceptor(new TouchEventListener() {
                    @Override
                    public boolean onTouchEvent(MotionEvent motionEvent) {
                        return true;
                    }
                });
                if (!NewTierCarouselActivity.isSplitGroupExcluded(NewTierCarouselActivity.this.splitTestGroup)) {
                    if (NewTierCarouselActivity.this.showingSvgLogo) {
                        // The appearing logo and, with the floating CTA, the carousel start
                        // invisible and then fade in during the update frames.
                        NewTierCarouselActivity.this.landingAppearingLogo.setAlpha(0.0f);
                        NewTierCarouselActivity.this.landingAppearingLogo.setVisibility(View.VISIBLE);
                    }
                    if (NewTierCarouselActivity.this.floatingCtaVisible) {
                        NewTierCarouselActivity.this.landingTierCarousel.setAlpha(0.0f);
                        NewTierCarouselActivity.this.landingTierCarousel.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Only group 11 counts as excluded; onCreate sets 14, so every check in this class returns
     * false.
     */
    public static boolean isSplitGroupExcluded(int splitGroup) {
        return splitGroup == 11;
    }
}
