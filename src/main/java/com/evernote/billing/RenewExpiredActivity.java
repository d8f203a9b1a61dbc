/*
 * Shows a renewal offer after a paid subscription has expired, for the service level passed in the
 * launch intent. onCreate picks texts, colors and the monthly and yearly SKUs for that level,
 * obtains a billing fragment and wires the buttons. A buy button opens the tier carousel if the
 * account is purchase eligible; otherwise it starts a payment flow whose oldPayment callback buys
 * through the billing fragment. onStart subscribes to the fragment's price events to fill in the
 * button labels, and onStop disposes that subscription. A preference flag records that the screen
 * has been shown.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.ServiceLevel;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.payment.PaymentActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.AppServices;
import com.evernote.util.PreferenceStore;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import io.reactivex.disposables.Disposable;

import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.notebook.NotebookDbUtil;


import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;

public class RenewExpiredActivity extends BetterFragmentActivity {

    /**
     * Height in dp at or below which the hero image frame is collapsed by
     * setupLayoutBasedOnScreenSize.
     */
    private static final int SMALL_SCREEN_LAYOUT_THRESHOLD_DP = 440;

    protected static final Logger2 LOGGER = Logger2.getLogger(RenewExpiredActivity.class);
    public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";

    protected ServiceLevel mServiceLevel;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set in onCreate from BillingUtil; if that returns null the activity finishes immediately.
     */
    protected BillingFragmentInterface mBillingFragment;

    protected View mRoot;
    private TextView mContent;
    protected TextView mMonthlyBuyButton;
    protected TextView mYearlyBuyButton;
    protected TextView mSaveThisMuch;
    private TextView mExplore;
    private View mHeroImageFrame;
    private TextView mTitle;
    private View mXButton;

    /**
     * Price subscription created in startObservingPrice; onStop clears it to null so the next
     * onStart subscribes again.
     */
    protected Disposable mDisposable;

    /**
     * Chosen in onCreate from mServiceLevel, and used both to look up prices in the price map and
     * as the item passed to purchaseItem.
     */
    protected String mYearlySku;
    protected String mMonthlySku;

    /**
     * onCreate calls this with true every time the screen is created.
     */
    public static void setShownFlag(boolean flag) {
        AppPreferences.getAppPreferences(Evernote.getAppContext()).edit().putBoolean("RENEW_EXPIRED_ACTIVITY_SHOWN", flag).apply();
    }

    public static boolean alreadyShown() {
        // The test preference forces false, so the screen can be shown again regardless of the
        // stored flag.
        if (PreferenceRegistry.TestPrefs.alwaysShowChurnReduction.isEnabled()) {
            return false;
        }
        return AppPreferences.getDefaultBoolean("RENEW_EXPIRED_ACTIVITY_SHOWN", false);
    }

    @Override
    public String getGAName() {
        return "RenewExpiredActivity";
    }

    private String getGACategory() {
        // Any level other than PRO or PREMIUM, including BASIC, falls through to the plus
        // category.
        if (mServiceLevel == ServiceLevel.PRO) {
            return "upgrade_pro";
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            return "upgrade_premium";
        }
        // PLUS
        return "upgrade_plus";
    }

    public static String getOfferCode(final ServiceLevel level) {
        // Like getGACategory, any level other than PRO or PREMIUM gets the plus offer code.
        if (level == ServiceLevel.PRO) {
            return "ctxt_proChurn_modal_expired";
        } else if (level == ServiceLevel.PREMIUM) {
            return "ctxt_premiumChurn_modal_expired";
        }
        // PLUS
        return "ctxt_plusChurn_modal_expired";
    }

    public static Intent getLaunchIntent(final ServiceLevel nextLevel, final Account account) {
        // Returns null for a missing or BASIC level, so callers must check the result. The level
        // travels as its int value, and the account is attached to the intent.
        if (nextLevel == null || nextLevel == ServiceLevel.BASIC) {
            return null;
        }
        final Intent intent = new Intent(Evernote.getAppContext(), RenewExpiredActivity.class)
                .putExtra(EXTRA_SERVICE_LEVEL, nextLevel.getValue());
        AppServices.accountManager().putAccountInIntent(intent, account);
        return intent;

    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        // Dialog ids belong to the billing fragment; for example, the mock fragment's purchase
        // spinner id is built there.
        return mBillingFragment.buildDialog(dialogId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the billing fragment can complete a purchase flow started from this
        // activity.
        if (mBillingFragment != null) {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the root's new height is only known after the next layout
        // pass. The listener removes itself so the resize runs once per change.
        ViewUtils.addGlobalLayoutListener(mRoot, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeGlobalLayoutListener(mRoot);
                setupLayoutBasedOnScreenSize();
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.renew_expired);
        mRoot = findViewById(R.id.root);
        mHeroImageFrame = findViewById(R.id.hero_image_frame);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mYearlyBuyButton = (TextView) findViewById(R.id.yearly_buy_button);
        mMonthlyBuyButton = (TextView) findViewById(R.id.monthly_buy_button);
        mXButton = findViewById(R.id.x_button);
        mSaveThisMuch = (TextView) findViewById(R.id.save_this_much);
        mExplore = (TextView) findViewById(R.id.explore);
        Intent intent = getIntent();
        // A missing extra defaults to PREMIUM.
        mServiceLevel = ServiceLevel.findByValue(intent.getIntExtra(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue()));
        // Only PLUS recolors the screen and keeps the explore link visible; the PREMIUM and other
        // branches send a show_upsell event and leave explore invisible but still taking space.
        if (mServiceLevel == ServiceLevel.PLUS) {
            mRoot.setBackgroundResource(R.color.plus_tier_blue);
            mHeroImageFrame.setBackgroundResource(R.drawable.renew_expiring_top_section_plus);
            mTitle.setText(R.string.your_plus_subscription_has_expired);
            mContent.setText(R.string.plus_expired_renew_content);
            mExplore.setText(R.string.plus_expired_renew_explore);
            mMonthlyBuyButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
            mYearlyBuyButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            mTitle.setText(R.string.your_incentive_premium_subscription_has_expired);
            mContent.setText(R.string.incentive_premium_expired_renew_content);
            mExplore.setText(R.string.pro_expired_renew_explore);
            mExplore.setVisibility(View.INVISIBLE);
            Tracker2.sendValueEvent("campaign", "show_upsell",
                    String.valueOf(getAccount().info().getUserId()), 1);
        } else {
            mTitle.setText(R.string.your_incentive_pro_subscription_has_expired);
            mContent.setText(R.string.incentive_pro_expired_renew_content);
            mExplore.setVisibility(View.GONE);
            mExplore.setVisibility(View.INVISIBLE);
            Tracker2.sendValueEvent("campaign", "show_upsell",
                    String.valueOf(getAccount().info().getUserId()), 1);
        }
        // Any level without a SKU pair, such as BASIC, is logged and the activity finishes before
        // a billing fragment or any button listener is set up.
        if (mServiceLevel == ServiceLevel.PLUS) {
            mYearlySku = "plus_1year";
            mMonthlySku = "plus_1mon";
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            mYearlySku = "premium_1year";
            mMonthlySku = "premium_1mon";
        } else if (mServiceLevel == ServiceLevel.PRO) {
            mYearlySku = "pro_one_1year";
            mMonthlySku = "pro_one_1mon";
        } else {
            LOGGER.error("invalid service level", null);
            finish();
            return;
        }

        // The offer code for the level is handed to the billing fragment, which passes it on to
        // later purchase handling.
        mBillingFragment = BillingUtil.getBillingFragment(this,
                savedInstanceState, getAccount(), getOfferCode(mServiceLevel));
        if (mBillingFragment == null) {
            finish();
            LOGGER.warn("No billing provider found! Finishing activity", null);
            return;
        }

        mMonthlyBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View unused) {
                // Purchase-eligible accounts are sent to the tier carousel instead of buying
                // directly from this screen.
                if (getAccount().info().isPurchaseEligible()) {
                    startActivity(NotebookDbUtil.launchTierCarousel(getAccount(), RenewExpiredActivity.this, mServiceLevel,
                            getOfferCode(mServiceLevel)));
                } else {
                    if (mBillingFragment != null) {
                        // The payment flow gets only a weak reference, so it does not keep this
                        // activity from being collected.
                        final WeakReference<Activity> activityRef = new WeakReference<Activity>(RenewExpiredActivity.this);
                        PaymentActivity.startPaymentFlow(activityRef, mServiceLevel, getOfferCode(mServiceLevel),
                                "paymentIntentExtraMontyly", getAccount().info(), new PaymentActivity.PaymentFlowListener() {
                                    @Override
                                    public void newPayment() {
                                    }

                                    // Only the oldPayment path buys through the billing fragment
                                    // and records the selection; newPayment leaves everything to
                                    // the payment flow.
                                    @Override
                                    public void oldPayment() {
                                        mBillingFragment.purchaseItem(mMonthlySku, RenewExpiredActivity.this);
                                        trackPurchase(mMonthlySku);
                                    }
                                });
                        // If reading the user id throws ClassCastException, the click event is
                        // still sent with an empty user id.
                        String userId = "";
                        try {
                            userId = String.valueOf(getAccount().info().getUserId());
                        } catch (ClassCastException e) {
                            LOGGER.error(e, null);
                        }
                        Tracker2.sendValueEvent("campaign", "click_btn_upsell",
                                userId, 1);
                    }
                }
            }
        });
        mYearlyBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View unused) {
                if (getAccount().info().isPurchaseEligible()) {
                    startActivity(NotebookDbUtil.launchTierCarousel(getAccount(), RenewExpiredActivity.this, mServiceLevel,
                            getOfferCode(mServiceLevel)));
                } else {
                    if (mBillingFragment != null) {
                        final WeakReference<Activity> activityRef = new WeakReference<Activity>(RenewExpiredActivity.this);
                        // Same as the monthly button, except it calls startPayment with no intent
                        // extra key.
                        PaymentActivity.startPayment(activityRef, mServiceLevel, getOfferCode(mServiceLevel),
                                getAccount().info(), new PaymentActivity.PaymentFlowListener() {
                                    @Override
                                    public void newPayment() {
                                    }

                                    @Override
                                    public void oldPayment() {
                                        mBillingFragment.purchaseItem(mYearlySku, RenewExpiredActivity.this);
                                        trackPurchase(mYearlySku);
                                    }
                                });
                        String userId = "";
                        try {
                            userId = String.valueOf(getAccount().info().getUserId());
                        } catch (ClassCastException e) {
                            LOGGER.error(e, null);
                        }
                        Tracker2.sendValueEvent("campaign", "click_btn_upsell",
                                userId, 1);
                    }

                }
            }
        });
        mExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to the intermediate upgrade activity
                startActivity(TierCarouselActivity.createTaskIntent(getAccount(), RenewExpiredActivity.this,
                        true, mServiceLevel == ServiceLevel.PREMIUM ? ServiceLevel.PRO : (mServiceLevel == ServiceLevel.PLUS) ? ServiceLevel.PREMIUM : ServiceLevel.PLUS,
                        getOfferCode(mServiceLevel)));
                trackExplore();
            }
        });

        // On first layout the root is not measured yet (height 0), so the size comes from the
        // display height.
        setupLayoutBasedOnScreenSize();

        mXButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the expired card for this level: PRO gives PRO_EXPIRED, PLUS gives
                // PLUS_EXPIRED, and any other level PREMIUM_EXPIRED.
                MessageManager.getInstance().dismissCard(mServiceLevel == ServiceLevel.PRO ? MessageCard2.CardType.PRO_EXPIRED :
                        (mServiceLevel == ServiceLevel.PLUS ? MessageCard2.CardType.PLUS_EXPIRED : MessageCard2.CardType.PREMIUM_EXPIRED), getAccount());
                trackDismiss();
                Tracker2.sendValueEvent("campaign", "close_upsell",
                        String.valueOf(getAccount().info().getUserId()), 1);
                finish();
            }
        });

        setShownFlag(true);

        // The page view is sent only on a fresh creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            Tracker2.sendPageView((mServiceLevel == ServiceLevel.PLUS ? "/churn/plus/expired" : ((mServiceLevel == ServiceLevel.PREMIUM) ? "/churn/premium/expired" : "/churn/pro/expired")));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startObservingPrice();
    }

    private void startObservingPrice() {
        // Subscribes only when no live subscription exists, so a repeated onStart does not add a
        // second one.
        if (mDisposable == null || mDisposable.isDisposed()) {
            mDisposable = mBillingFragment.observePriceEvents()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Map<String, Price>>() {
                        @Override
                        public void accept(Map<String, Price> skuPriceMap) throws Exception {
                            // If the map lacks either SKU, the prices are not applied. On Amazon
                            // an empty map still gets the generic monthly and yearly labels; in
                            // every other case the buttons keep their layout text.
                            if (!Price.isValidMap(skuPriceMap, mMonthlySku, mYearlySku)) {
                                if(BillingUtil.isAmazon() && skuPriceMap != null && skuPriceMap.isEmpty()) {
                                    LOGGER.info("configurePrices - skuPriceMap is empty and provider is Amazon; using hard-coded strings", null);
                                    if(!mbIsExited) {
                                        mMonthlyBuyButton.setText(getResources().getString(R.string.monthly));
                                        mYearlyBuyButton.setText(getResources().getString(R.string.yearly));
                                    } else {
                                        LOGGER.info("configurePrices - mbIsExited is true; skipping Amazon hard-coded strings setup", null);
                                    }
                                }
                                LOGGER.warn("configurePrices - isValidMap returned false; aborting", null);
                                return;
                            }
                            // Updates are skipped once mbIsExited is set.
                            if (!mbIsExited) {
                                Price priceMonthly = skuPriceMap.get(mMonthlySku);
                                Price priceYearly = skuPriceMap.get(mYearlySku);
                                // With the mock prices and a premium level, the monthly button
                                // reads "$5.99" followed by the per-month suffix string.
                                mMonthlyBuyButton.setText(priceMonthly.getPriceString() + getResources().getString(R.string.suffix_per_month));
                                mYearlyBuyButton.setText(priceYearly.getPriceString() + getResources().getString(R.string.suffix_per_year));

                                String save = Price.getYearlySavings(priceMonthly, priceYearly);
                                // An empty savings string shows the best_value text; otherwise the
                                // savings value is formatted into save_money.
                                String savingsText = TextUtils.isEmpty(save) ?
                                        getResources().getString(R.string.best_value) :
                                        getResources().getString(R.string.save_money, save);
                                mSaveThisMuch.setText(savingsText);
                            }
                        }
                    }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After disposal the field is set to null so startObservingPrice sees no subscription and
        // subscribes again on the next onStart.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = null;
        // The churn card is reset to NOT_SHOWN only when the activity is really closing, not on a
        // plain stop.
        if (isFinishing()) {
            MessageManager.getInstance().updateCardState(MessageCard2.CardId.CHURN_REDUCTION, MessageCard2.CardState.NOT_SHOWN);
        }
    }

    protected void setupLayoutBasedOnScreenSize() {
        // Uses the root height in dp when the root has been laid out, otherwise the full display
        // height. For example, a height of 400 dp is at or below 440, so the hero frame gets zero
        // height and zero top margin.
        int screenSize = mRoot != null && mRoot.getHeight() > 0 ? NetworkUtils.pxToDp(mRoot.getHeight()) : NetworkUtils.pxToDp(NetworkUtils.getDisplayMetrics().heightPixels);

        final LinearLayout.LayoutParams heroImageLayoutParams = (LinearLayout.LayoutParams) mHeroImageFrame.getLayoutParams();
        if (screenSize <= SMALL_SCREEN_LAYOUT_THRESHOLD_DP) {
            heroImageLayoutParams.height = 0;
            heroImageLayoutParams.setMargins(heroImageLayoutParams.leftMargin, 0, heroImageLayoutParams.rightMargin, heroImageLayoutParams.bottomMargin);
        } else {
            heroImageLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_height);
            heroImageLayoutParams.setMargins(heroImageLayoutParams.leftMargin,
                    getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_margin_top),
                    heroImageLayoutParams.rightMargin,
                    heroImageLayoutParams.bottomMargin);
        }
        // The layout params were changed in place, so a new layout pass is needed for them to take
        // effect.
        mHeroImageFrame.requestLayout();
    }

    /**
     * Tracks the selected SKU and records the offer code of this screen.
     */
    protected void trackPurchase(String sku) {
        // Each of the six known SKUs maps to a "selected" purchase event; an unknown SKU sends no
        // event, but the offer code is still recorded below.
        if ("plus_1year".equals(sku)) {
            trackEvent("selected_plus_yr", true);
        } else if ("premium_1year".equals(sku)) {
            trackEvent("selected_premium_yr", true);
        } else if ("pro_one_1year".equals(sku)) {
            trackEvent("selected_pro_yr", true);
        } else if ("plus_1mon".equals(sku)) {
            trackEvent("selected_plus_mo", true);
        } else if ("premium_1mon".equals(sku)) {
            trackEvent("selected_premium_mo", true);
        } else if ("pro_one_1mon".equals(sku)) {
            trackEvent("selected_pro_mo", true);
        }
        PreferenceStore.trackUpgradeToPremium(getOfferCode(mServiceLevel));
    }

    protected void trackDismiss() {
        trackEvent("dismissed_upsell", false);
    }

    protected void trackExplore() {
        trackEvent(mServiceLevel == ServiceLevel.PLUS ? "clicked_plus" :
                (mServiceLevel == ServiceLevel.PREMIUM ? "clicked_premium" : "clicked_pro"), false);
    }

    private void trackEvent(String action, boolean isDownloadAction) {
        // Purchase selections go through sendPurchaseEvent and other actions through sendEvent.
        // Both carry the level's category and offer code.
        if (isDownloadAction) {
            Tracker2.sendPurchaseEvent(getGACategory(), action, getOfferCode(mServiceLevel));
        } else {
            Tracker2.sendEvent(getGACategory(), action, getOfferCode(mServiceLevel), null);
        }
    }

}
