/*
 * Shows a renewal prompt for a paid service level whose subscription is close to expiring. The
 * title, body text, colours and renew label are picked from the service level in the launch intent
 * and from the days left on the account. onCreate builds the view, gets a billing fragment
 * (finishing if there is none) and wires three buttons. Renew opens the tier carousel for
 * purchase-eligible accounts; otherwise it waits for the fragment's price events before starting
 * the payment flow. Explore opens the tier carousel, and not-now dismisses the matching message
 * card. One Disposable field holds whichever price subscription is live, and a preference flag
 * records that the screen was shown.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;

import app.account.ServiceLevel;
import app.notebook.NotebookDbUtil;
import app.ui.EnumConverter;
import com.evernote.client.AccountInfo3;

import component.ComponentLocator;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.messages.promo.ChurnReductionProducer;
import com.evernote.payment.PaymentActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.PreferenceStore;
import com.evernote.util.ViewUtils;
import com.evernote.util.AppServices;
import com.obnevio.oldEverTask.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableDoOnLifecycle;

import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;

public class RenewExpiringActivity extends BetterFragmentActivity {

    protected static final Logger2 LOGGER = Logger2.forClass(RenewExpiredActivity.class);

    /**
     * Height limit in dp at or below which the hero image is collapsed;
     * setupLayoutBasedOnScreenSize compares against it inclusively.
     */
    private static final int SMALL_SCREEN_LAYOUT_THRESHOLD_DP = 440;
    /**
     * Carries the ServiceLevel's int value rather than the enum; onCreate turns it back with
     * findByValue and uses PREMIUM's value when the extra is absent.
     */
    public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";

    private PluralFormatter mPlurr;
    private TextView mTitle;
    private TextView mContent;
    private TextView mExplore;
    private TextView mRenewButton;
    private TextView mNotNowButton;
    private View mHeroImageFrame;

    /**
     * SKU that the old payment path passes to purchaseItem; onCreate replaces a null or
     * unrecognised account SKU with the one-year SKU for the service level.
     */
    protected String mCurrentSku;
    protected BillingFragmentInterface mBillingFragment;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected ServiceLevel mServiceLevel;
    /**
     * Click guard that keeps repeated taps on renew from stacking price subscriptions; the
     * onDispose action and the payment callback both reset it.
     */
    protected boolean mAlreadyClicked;
    protected View mRoot;
    /**
     * The single live price-event subscription, replaced and disposed only through
     * disposeDisposable so that two subscriptions are never held at once.
     */
    private Disposable mDisposable;

    /**
     * The always-show test preference forces false, so the screen can appear repeatedly; otherwise
     * returns the flag written by setAlreadyShownFlag, defaulting to false.
     */
    public static boolean alreadyShown() {
        if (PreferenceRegistry.TestPrefs.alwaysShowChurnReduction.isEnabled()) {
            return false;
        }
        return AppPreferences.getDefaultBoolean("RENEW_EXPIRING_ACTIVITY_SHOWN", false);
    }

    /**
     * Nulls the field after disposing, so later calls from onStop or callbacks are no-ops; it is
     * reached from main-thread observers and UI handlers.
     */
    @MainThread
    private void disposeDisposable() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /**
     * Only PLUS and PREMIUM get their own category; every other level, including null, falls
     * through to the pro category.
     */
    private String getGACategory() {
        return mServiceLevel == ServiceLevel.PLUS ? "upgrade_plus" : mServiceLevel == ServiceLevel.PREMIUM ? "upgrade_premium" : "upgrade_pro";
    }

    /**
     * Returns null for a null or BASIC level, so callers must check the result before starting it;
     * otherwise the account is attached to the intent.
     */
    public static Intent getLaunchIntent(ServiceLevel serviceLevel, Account account) {
        if (serviceLevel != null && serviceLevel != ServiceLevel.BASIC) {
            Intent intent = new Intent(Evernote.getAppContext(), RenewExpiringActivity.class)
                    .putExtra(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
            AppServices.accountManager().putAccountInIntent(intent, account);
            return intent;
        }
        return null;
    }

    /**
     * Same fallthrough as getGACategory: any level that is not PLUS or PREMIUM yields the pro
     * offer code.
     */
    public static String getOfferCode(ServiceLevel serviceLevel) {
        return serviceLevel == ServiceLevel.PLUS ? "ctxt_plusChurn_modal_expiring"
                : serviceLevel == ServiceLevel.PREMIUM ? "ctxt_premiumChurn_modal_expiring"
                : "ctxt_proChurn_modal_expiring";
    }

    /**
     * Written with apply(), so the write to storage happens asynchronously; onCreate sets it to
     * true every time setup gets past the billing check.
     */
    public static void setAlreadyShownFlag(boolean alreadyShown) {
        AppPreferences.getAppPreferences(Evernote.getAppContext()).edit()
                .putBoolean("RENEW_EXPIRING_ACTIVITY_SHOWN", alreadyShown).apply();
    }

    /**
     * With label true the offer code is sent through sendEvent; with false it goes through
     * sendEventWithLabel with a null last argument.
     */
    private void trackEvent(String action, boolean label) {
        if (label) {
            Tracker2.sendEvent(getGACategory(), action, getOfferCode(this.mServiceLevel));
        } else {
            Tracker2.sendEventWithLabel(getGACategory(), action, getOfferCode(this.mServiceLevel), null);
        }
    }

    /**
     * Delegates without a null check, so it depends on onCreate having found a billing fragment.
     */
    @Override
    public Dialog buildDialog(int id) {
        return this.mBillingFragment.buildDialog(id);
    }

    /**
     * Results are forwarded so the billing fragment can complete purchase flows it started; the
     * null check covers an activity that finished early in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.mBillingFragment != null) {
            this.mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Root height is only valid after the next layout pass, so sizing waits for it; the
        // listener removes itself first so it runs once per configuration change.
        ViewUtils.addGlobalLayoutListener(this.mRoot, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeGlobalLayoutListener(RenewExpiringActivity.this.mRoot);
                RenewExpiringActivity.this.setupLayoutBasedOnScreenSize();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.mPlurr = ComponentLocator.INSTANCE.find(this, PluralFormatterProvider.class).getFormatter();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renew_expiring);
        this.mRoot = findViewById(R.id.root);
        this.mHeroImageFrame = findViewById(R.id.hero_image_frame);
        this.mTitle = (TextView) findViewById(R.id.title);
        this.mContent = (TextView) findViewById(R.id.content);
        this.mExplore = (TextView) findViewById(R.id.explore);
        this.mRenewButton = (TextView) findViewById(R.id.renew);
        this.mNotNowButton = (TextView) findViewById(R.id.not_now);
        // A missing extra yields PREMIUM; an unknown int goes through findByValue and lands in
        // whatever branch its result matches below.
        this.mServiceLevel = ServiceLevel.findByValue(getIntent().getIntExtra(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue()));
        // Drives the title text: a positive count uses the plural string with "N" replaced, so 3
        // becomes "3"; zero uses the expires-today string; a negative value shows the expired
        // string and logs a warning.
        int daysLeftOfSubscription = ChurnReductionProducer.daysLeftOfSubscription(getAccount());
        // Only PLUS restyles the root, hero frame and button colours; PREMIUM and other levels
        // keep the layout's defaults and change only the text.
        if (this.mServiceLevel == ServiceLevel.PLUS) {
            this.mRoot.setBackgroundResource(R.color.plus_tier_blue);
            this.mHeroImageFrame.setBackgroundResource(R.drawable.renew_expiring_top_section_plus);
            if (daysLeftOfSubscription > 0) {
                this.mTitle.setText(this.mPlurr.format(R.string.plural_plus_expire_in_n_days_title, "N", Integer.toString(daysLeftOfSubscription)));
            } else if (daysLeftOfSubscription == 0) {
                this.mTitle.setText(R.string.plus_expires_today);
            } else {
                this.mTitle.setText(R.string.your_plus_subscription_has_expired);
                LOGGER.warning("Expiring days value for plus subscription is negative. Show fallback", null);
            }
            this.mContent.setText(R.string.plus_expire_in_7_days_content);
            this.mRenewButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
            this.mRenewButton.setText(R.string.renew_expiring_renew_plus);
            this.mNotNowButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
        } else if (this.mServiceLevel == ServiceLevel.PREMIUM) {
            if (daysLeftOfSubscription > 0) {
                this.mTitle.setText(this.mPlurr.format(R.string.plural_premium_expire_in_n_days_title, "N", Integer.toString(daysLeftOfSubscription)));
            } else if (daysLeftOfSubscription == 0) {
                this.mTitle.setText(R.string.premium_expires_today);
            } else {
                this.mTitle.setText(R.string.your_premium_subscription_has_expired);
                LOGGER.warning("Expiring days value for premium subscription is negative. Show fallback", null);
            }
            this.mContent.setText(R.string.premium_expire_in_7_days_content);
            this.mRenewButton.setText(R.string.renew_expiring_renew_premium);
        } else {
            // Any level other than PLUS or PREMIUM takes the pro texts.
            if (daysLeftOfSubscription > 0) {
                this.mTitle.setText(this.mPlurr.format(R.string.plural_pro_expire_in_n_days_title, "N", Integer.toString(daysLeftOfSubscription)));
            } else if (daysLeftOfSubscription == 0) {
                this.mTitle.setText(R.string.pro_expires_today);
            } else {
                this.mTitle.setText(R.string.your_pro_subscription_has_expired);
                LOGGER.warning("Expiring days value for professional subscription is negative. Show fallback", null);
            }
            this.mContent.setText(R.string.pro_expire_in_7_days_content);
            this.mRenewButton.setText(R.string.renew_expiring_renew_pro);
        }
        // Without a billing fragment nothing can be bought, so the activity finishes and returns
        // before any button is wired or the shown flag is set.
        this.mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), getOfferCode(this.mServiceLevel));
        if (this.mBillingFragment == null) {
            finish();
            LOGGER.warning("No billing provider found! Finishing activity", null);
            return;
        }

        // Initial subscription subscribes on the io scheduler and delivers on the main thread; it
        // ignores the price map and disposes itself on the first emission. Errors go to RxJava's
        // missing-error handler.
        this.mDisposable = this.mBillingFragment.observePriceEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Map<String, Price>>() {
                            @Override
                            public void accept(Map<String, Price> additionalProperties) throws Exception {
                                RenewExpiringActivity.this.disposeDisposable();
                            }
                        },
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()
                );

        // Casts the account info to AccountInfo3, so the account must carry that type here.
        this.mCurrentSku = ((AccountInfo3) getAccount().getInfo()).getCurrentSku();
        // Fallback example: a PLUS account with a null SKU gets "plus_1year", which trackRenew
        // recognises and purchaseItem receives.
        if (this.mCurrentSku == null || !EnumConverter.isKnownSku(this.mCurrentSku)) {
            if (this.mServiceLevel == ServiceLevel.PLUS) {
                this.mCurrentSku = "plus_1year";
            } else if (this.mServiceLevel == ServiceLevel.PREMIUM) {
                this.mCurrentSku = "premium_1year";
            } else {
                this.mCurrentSku = "pro_one_1year";
            }
            LOGGER.error("Current sku is null! This shouldn't happen.", null);
        }
        this.mRenewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Purchase-eligible accounts are sent to the tier carousel instead; the direct
                // renew path needs a billing fragment and an unset click guard.
                if (RenewExpiringActivity.this.getAccount().getInfo().isPurchaseEligible()) {
                    RenewExpiringActivity.this.startActivity(NotebookDbUtil.launchTierCarousel(RenewExpiringActivity.this.getAccount(), RenewExpiringActivity.this, RenewExpiringActivity.this.mServiceLevel, RenewExpiringActivity.getOfferCode(RenewExpiringActivity.this.mServiceLevel)));
                } else if (RenewExpiringActivity.this.mBillingFragment != null && !RenewExpiringActivity.this.mAlreadyClicked) {
                    RenewExpiringActivity.this.mAlreadyClicked = true;
                    PreferenceStore.trackUpgradeToPremium(RenewExpiringActivity.getOfferCode(RenewExpiringActivity.this.mServiceLevel));
                    // Drops any earlier subscription, such as the initial one still waiting for
                    // prices, so this one becomes the only owner of mDisposable.
                    RenewExpiringActivity.this.disposeDisposable();
                    Observable priceEvents = RenewExpiringActivity.this.mBillingFragment.observePriceEvents()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    // Resets the click guard when the subscription is disposed
                    Action onDispose = new Action() {
                        @Override
                        public void run() throws Exception {
                            RenewExpiringActivity.this.mAlreadyClicked = false;
                        }
                    };
                    Consumer onSubscribe = Functions.emptyConsumer();
                    // ObservableDoOnLifecycle, assembled through RxJavaPlugins.onAssembly as
                    // Observable.doOnLifecycle would do, runs onDispose whenever this subscription
                    // is disposed, whether from onStop, a later click or the payment callback.
                    RenewExpiringActivity.this.mDisposable = RxJavaPlugins.onAssembly(new ObservableDoOnLifecycle<>(priceEvents, onSubscribe, onDispose))
                            .subscribe(
                                    new Consumer<Map<String, Price>>() {
                                        @Override
                                        public void accept(Map<String, Price> additionalProperties) throws Exception {
                                            // Payment starts at the first price map and holds the
                                            // activity only weakly; the oldPayment branch buys
                                            // mCurrentSku through the billing fragment.
                                            PaymentActivity.startPayment(
                                                    new WeakReference(RenewExpiringActivity.this),
                                                    RenewExpiringActivity.this.mServiceLevel,
                                                    RenewExpiringActivity.getOfferCode(RenewExpiringActivity.this.mServiceLevel),
                                                    RenewExpiringActivity.this.getAccount().getInfo(),
                                                    new PaymentActivity.PaymentFlowListener() {
                                                        @Override
                                                        public void oldPayment() {
                                                            RenewExpiringActivity.this.mBillingFragment.purchaseItem(RenewExpiringActivity.this.mCurrentSku, RenewExpiringActivity.this);
                                                        }

                                                        @Override
                                                        public void newPayment() {

                                                        }
                                                    });
                                            // Clearing the guard and disposing right away stops
                                            // later price emissions from starting payment a second
                                            // time.
                                            RenewExpiringActivity.this.mAlreadyClicked = false;
                                            RenewExpiringActivity.this.disposeDisposable();
                                        }
                                    },
                                    Functions.ON_ERROR_MISSING,
                                    Functions.EMPTY_ACTION,
                                    Functions.emptyConsumer()
                            );
                    // Tracked at click time, before any price arrives, using the SKU picked in
                    // onCreate.
                    RenewExpiringActivity.this.trackRenew();
                }
            }
        });
        this.mExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenewExpiringActivity.this.trackFullFeatureSetLink();
                RenewExpiringActivity.this.startActivity(TierCarouselActivity.createTaskIntent(RenewExpiringActivity.this.getAccount(), RenewExpiringActivity.this, true, RenewExpiringActivity.this.mServiceLevel, RenewExpiringActivity.getOfferCode(RenewExpiringActivity.this.mServiceLevel)));
            }
        });
        // Usually runs before the root is measured, so the sizing falls back to the display
        // height.
        setupLayoutBasedOnScreenSize();
        this.mNotNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card type follows the same PLUS, PREMIUM, otherwise PRO fallthrough as the
                // texts.
                MessageManager.getInstance().dismiss(RenewExpiringActivity.this.mServiceLevel == ServiceLevel.PLUS ? MessageCard2.CardType.PLUS_ABOUT_TO_EXPIRE : RenewExpiringActivity.this.mServiceLevel == ServiceLevel.PREMIUM ? MessageCard2.CardType.PREMIUM_ABOUT_TO_EXPIRE : MessageCard2.CardType.PRO_ABOUT_TO_EXPIRE, RenewExpiringActivity.this.getAccount());
                RenewExpiringActivity.this.finish();
                RenewExpiringActivity.this.trackNotNow();
            }
        });
        setAlreadyShownFlag(true);
        // The screen view is tracked only on first creation, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            Tracker2.trackScreen(this.mServiceLevel == ServiceLevel.PLUS ? "/churn/plus/expiring" : this.mServiceLevel == ServiceLevel.PREMIUM ? "/churn/premium/expiring" : "/churn/pro/expiring");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The churn-reduction card returns to NOT_SHOWN only when the activity is really closing;
        // disposal happens on every stop, which abandons a pending renew wait and resets the guard
        // through onDispose.
        if (isFinishing()) {
            MessageManager.getInstance().setState(MessageCard2.CardId.CHURN_REDUCTION, MessageCard2.CardState.NOT_SHOWN);
        }
        disposeDisposable();
    }

    /**
     * Uses the root's height when laid out, else the display height, both converted to dp. At 440
     * dp the hero frame gets height 0 and top margin 0; at 441 dp it gets the hero dimension and
     * its top margin.
     */
    protected void setupLayoutBasedOnScreenSize() {
        int screenHeightDp;
        if (this.mRoot == null || this.mRoot.getHeight() <= 0) {
            screenHeightDp = NetworkUtils.pxToDp(NetworkUtils.getDisplayMetrics().heightPixels);
        } else {
            screenHeightDp = NetworkUtils.pxToDp(this.mRoot.getHeight());
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.mHeroImageFrame.getLayoutParams();
        if (screenHeightDp <= SMALL_SCREEN_LAYOUT_THRESHOLD_DP) {
            params.height = 0;
            params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
        } else {
            params.height = getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_height);
            params.setMargins(params.leftMargin, getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_margin_top), params.rightMargin, params.bottomMargin);
        }
        // The parameters were changed in place, so a layout request is needed for them to apply.
        this.mHeroImageFrame.requestLayout();
    }

    /**
     * Sends a per-level clicked action through the label-false path of trackEvent.
     */
    protected void trackFullFeatureSetLink() {
        trackEvent(mServiceLevel == ServiceLevel.PLUS ? "clicked_plus"
                : mServiceLevel == ServiceLevel.PREMIUM ? "clicked_premium"
                : "clicked_pro", false);
    }

    protected void trackNotNow() {
        trackEvent("dismissed_upsell", false);
    }

    /**
     * Only these six SKUs produce an event; any other value of mCurrentSku sends nothing.
     */
    protected void trackRenew() {
        if ("plus_1year".equals(this.mCurrentSku)) {
            trackEvent("selected_plus_yr", true);
        } else if ("premium_1year".equals(this.mCurrentSku)) {
            trackEvent("selected_premium_yr", true);
        } else if ("pro_one_1year".equals(this.mCurrentSku)) {
            trackEvent("selected_pro_yr", true);
        } else if ("plus_1mon".equals(this.mCurrentSku)) {
            trackEvent("selected_plus_mo", true);
        } else if ("premium_1mon".equals(this.mCurrentSku)) {
            trackEvent("selected_premium_mo", true);
        } else if ("pro_one_1mon".equals(this.mCurrentSku)) {
            trackEvent("selected_pro_mo", true);
        }
    }

    @Override
    public String getGAName() {
        return "RenewExpiringActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
