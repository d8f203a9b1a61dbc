/*
 * Base fragment for choosing a paid subscription tier and starting its purchase. Static factories
 * choose the concrete subclass and pack every option into an argument Bundle. onCreate reads those
 * keys back, from saved state first, and onSaveInstanceState writes the same keys so the options
 * survive recreation. Prices enter through configurePrices, which sends them to the subclass hooks
 * onPricesConfigured or onPricesUnavailable, while showPeriodicityDialog reads the shared static
 * price map, lets the user pick monthly or yearly and calls onTierSelected. startPurchase turns a
 * tier and period into a SKU string and hands it to the host activity, which must implement
 * OnPurchaseEventListener.
 */
package com.evernote.ui.tiers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.account.ServiceLevel;

import com.evernote.Evernote;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;

import logging.Logger2;
import app.promo.Promotion;
import promotion.PromotionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 *
 * Base fragment for selecting a Plus or Premium subscription
 *
 */
public abstract class TierPurchasingFragment extends BetterFragment<BetterFragmentActivity> {

    /**
     * True only in non-public builds; it gates the extra debug output in logTierSelection and the
     * SKU map dump in configurePrices.
     */
    protected static final boolean DEBUG_LOGGING = !Evernote.isPublicBuild();

    protected static final Logger2 LOG = new Logger2("TierPurchasingFragment", null);

    protected LayoutInflater inflater;

    protected boolean useLargeLayout;

    protected ServiceLevel serviceLevel;
    protected String highlightedFeature;

    protected boolean headlessMode;
    protected boolean singlePurchaseButton;
    protected boolean startedFromTsd;

    protected String commerceOfferCode;
    /**
     * Static, so one map is shared by every instance of every subclass; showPeriodicityDialog
     * checks it with Price.isValidMap before reading the plus_/premium_ keys.
     */
    protected static Map<String, Price> prices;

    /**
     * Receives the result of promotionsShownAsync from logTierSelection; both callbacks only log
     * and change no state.
     */
    private PromotionManager.ShownListener promotionsShownListener = new PromotionManager.ShownListener() {
        @Override
        public void onFailure() {
            LOG.error("mPromotionsShownInterface/errorReportingPromotionsShown - called", null);
        }

        @Override
        public void onSuccess(List<Promotion> promotions) {
            LOG.debug("mPromotionsShownInterface/promotionShownSucceeded - called", null);
        }
    };

    /**
     * Builds a single-tier fragment with headless, single-purchase and startedFromTsd all false;
     * forPlusAndPremium is false, so the result is always a TierExplanationFragment.
     */
    public static TierPurchasingFragment createForServiceLevel(Account account, ServiceLevel tierLevel,
            @Nullable String highlightedFeature, String commerceOfferCode) {
        return createTierFragment(tierLevel, highlightedFeature, commerceOfferCode, false, false, false, false);
    }

    /**
     * Shared factory behind all public create methods. A MultiTierDisplayFragment is built only
     * when forPlusAndPremium is true and the BillingUtil store check is false; otherwise a
     * TierExplanationFragment is built. For example, createProFragment passes true, so on a build
     * where the check is false it returns a MultiTierDisplayFragment for PRO.
     */
    private static TierPurchasingFragment createTierFragment(ServiceLevel tierLevel, @Nullable String highlightedFeature,
            String commerceOfferCode, boolean forPlusAndPremium, boolean headless, boolean singlePurchase,
            boolean startedFromTsd) {
        Bundle args;
        TierPurchasingFragment frag;
        boolean showAmazonVersion = BillingUtil.isAmazon();
        if (forPlusAndPremium && !showAmazonVersion) {
            frag = new MultiTierDisplayFragment();
        } else {
            frag = new TierExplanationFragment();
        }
        args = new Bundle();

        // These keys must match the ones read in onCreate and written in onSaveInstanceState; the
        // tier is stored as its int value and restored with ServiceLevel.findByValue.
        args.putInt("EXTRA_SERVICE_LEVEL", tierLevel.getValue());
        args.putString("EXTRA_HIGHLIGHTED_FEATURE", highlightedFeature);
        args.putString("EXTRA_COMMERCE_OFFER_CODE", commerceOfferCode);
        args.putBoolean("EXTRA_HEADLESS_MODE", headless);
        args.putBoolean("EXTRA_STARTED_FROM_TSD", startedFromTsd);
        // When the BillingUtil store check is true, the single purchase button is forced off
        // whatever the caller asked for.
        if (showAmazonVersion) {
            args.putBoolean("EXTRA_SINGLE_PURCHASE_BUTTON", false);
        } else {
            args.putBoolean("EXTRA_SINGLE_PURCHASE_BUTTON", singlePurchase);
        }
        frag.setArguments(args);
        return frag;
    }

    /**
     * Same as createForServiceLevel except that headless mode is on.
     */
    public static TierPurchasingFragment createHeadless(Account account, ServiceLevel tierLevel,
            @Nullable String highlightedFeature, String commerceOfferCode) {
        return createTierFragment(tierLevel, highlightedFeature, commerceOfferCode, false, true, false, false);
    }

    /**
     * Turns on the single purchase button (unless the BillingUtil store check overrides it) and
     * passes startedFromTsd through.
     */
    public static TierPurchasingFragment createSinglePurchase(Account account, ServiceLevel tierLevel,
            @Nullable String highlightedFeature, String commerceOfferCode, boolean startedFromTsd) {
        return createTierFragment(tierLevel, highlightedFeature, commerceOfferCode, false, false, true, startedFromTsd);
    }

    /**
     * Fixes the tier to PRO and asks for the multi-tier variant.
     */
    public static TierPurchasingFragment createProFragment(Account account,
            @Nullable String highlightedFeature, String commerceOfferCode) {
        return createTierFragment(ServiceLevel.PRO, highlightedFeature, commerceOfferCode, true, false, false, false);
    }

    /**
     * Reports to PromotionManager, asynchronously and for the current account, that the tier
     * selection screen was shown on two fixed tracks plus the caller's purchase event track; the
     * outcome goes to promotionsShownListener. In debug builds serviceLevel must be non-null,
     * because name() is called on it.
     */
    protected void logTierSelection(String sourceCaller, String purchaseEventTrack) {
        if (DEBUG_LOGGING) {
            LOG.debug("logTierSelectionEvent - called for mServiceLevel = " + serviceLevel.name() + "; sourceCaller = " + sourceCaller, null);
        }

        // The list is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and would reject the add below.
        ArrayList<String> tracks = new ArrayList<>(Arrays.asList(new String[]{"tierselection_android", "tierselection_shared"}));
        tracks.add(purchaseEventTrack);

        PromotionManager.promotionsShownAsync(getAccount(), tracks, promotionsShownListener);
    }

    /**
     * Shows the list of all features that are included within an account tier
     * @param serviceLevel       The ServiceLevel.XYZ value for which features should be listed
     */
    protected void showDetailedFeatures(ServiceLevel serviceLevel) {
        if (serviceLevel == null) {
            LOG.warn("showDetailedFeatureList - serviceLevel is null; aborting!", null);
            return;
        }

        LOG.debug("showDetailedFeatureList - called for serviceLevel = " + serviceLevel.name(), null);

        // mActivity is null while the fragment is detached, so nothing can be animated then.
        if (mActivity == null) {
            LOG.warn("showDetailedFeatureList - mActivity is null; aborting!", null);
            return;
        }

        // Only a TierCarouselActivity host can scroll to a tier; any other host only gets an error
        // log.
        if (mActivity instanceof TierCarouselActivity) {
            ((TierCarouselActivity)mActivity).animateToTier(serviceLevel);
        } else {
            LOG.error("showDetailedFeatureList - mActivity is not instance of TierCarouselActivity; not doing anything!", null);
        }
    }

    /**
     * Shows the appropriate price for the specified service level
     * @param serviceLevel       The ServiceLevel.XYZ value for which prices should be shown
     * @param calledFromMultiTierFragment        When this is true and prices are unavailable, the detailed feature list is shown as well
     */
    protected void showPeriodicityDialog(ServiceLevel serviceLevel, boolean calledFromMultiTierFragment) {
        // Has two paths: with a valid price map and a reachable network it shows the
        // monthly/yearly picker, otherwise it shows a be-online message.
        if (serviceLevel == null) {
            LOG.warn("showPeriodicitySelectionDialog - serviceLevel is null; aborting!", null);
            return;
        }

        // BASIC has no prices to pick from, so no dialog is built for it.
        if (serviceLevel.equals(ServiceLevel.BASIC)) {
            LOG.warn("showPeriodicitySelectionDialog - serviceLevel is BASIC. This should NOT happen. Aborting!", null);
            return;
        }


        LOG.debug("showPeriodicitySelectionDialog - called for serviceLevel = " + serviceLevel.name(), null);

        // We expect that prices is not null or empty AND that connectivity is available. If this isn't the case, we
        // need to show a dialog suggesting the user must be online to make a purchase
        if (Price.isValidMap(prices) && !NetworkUtils.isNetworkUnreachable(mActivity)) {
            // create default subscriptionPickerDialog
            Price priceMonth = null;
            Price priceYear = null;

            // Every level other than PLUS, PRO included, reads the premium keys; for PRO the
            // dialog gets premium_1mon and premium_1year.
            if (serviceLevel.equals(ServiceLevel.PLUS)) {
                priceMonth = prices.get("plus_1mon");
                priceYear = prices.get("plus_1year");
            } else {
                priceMonth = prices.get("premium_1mon");
                priceYear = prices.get("premium_1year");
            }

            final SubscriptionPickerDialog dialog = new SubscriptionPickerDialog(mActivity, serviceLevel, priceMonth, priceYear);

            // If the dialog reports it is not initialised, nothing is shown, tracked or logged to
            // promotions.
            if (!dialog.isInitialized()) {
                LOG.error("showPeriodicitySelectionDialog - error creating SubscriptionPickerDialog; aborting!", null);
                return;
            }

            // The listener is set before the dialog is shown. Picking a price dismisses the dialog
            // and passes the tier and the isMonthly flag to the subclass's onTierSelected; cancel
            // only dismisses.
            dialog.listener = new SubscriptionPickerDialog.SubscriptionPickerListener() {

                @Override
                public void onPriceSelected(Price price, boolean isMonthly) {
                    LOG.debug("showPeriodicitySelectionDialog/nextSelected - called; serviceLevel = " + serviceLevel.name() + "; isMonthly = " + isMonthly, null);
                    dialog.dismiss();

                    onTierSelected(serviceLevel, isMonthly);
                }

                @Override
                public void onCancel() {
                    LOG.debug("showPeriodicitySelectionDialog/cancelSelected - called; dismissing dialog", null);
                    dialog.dismiss();
                }
            };

            // Analytics and the page view are recorded only on this path, after the dialog was
            // built successfully and just before it is shown.
            if (serviceLevel.equals(ServiceLevel.PLUS)) {
                trackTierSelection("selected_plus");
                Tracker2.trackPageView("/tiers/billing/plus");
            } else {
                trackTierSelection("selected_premium");
                Tracker2.trackPageView("/tiers/billing/premium");
            }

            dialog.showAdjustedToWidth(mActivity);

        } else {
            // Fallback when prices are invalid or the network is unreachable.
            LOG.warn("showPeriodicitySelectionDialog - price map is not valid; calledFromMultiTierFragment = " + calledFromMultiTierFragment, null);
            if (calledFromMultiTierFragment) {
                showDetailedFeatures(serviceLevel);
            }

            // This branch uses the fragment's own serviceLevel field, not the parameter, both for
            // promotion logging and for choosing the message below.
            if (this.serviceLevel.equals(ServiceLevel.PLUS)) {
                logTierSelection("buy_plus_monthly", "selected_plus_mo");

            } else if (this.serviceLevel.equals(ServiceLevel.PREMIUM)) {
                logTierSelection("buy_premium_monthly", "selected_premium_mo");
            }

            ENAlertDialogBuilder dialogBuilder = new ENAlertDialogBuilder(mActivity);
            // Shows "extend" wording when the fragment's tier equals the account's current tier
            // and "upgrade" wording otherwise; GotItClickListener receives this fragment.
            dialogBuilder.setMessage(this.serviceLevel == getAccount().info().getServiceLevel() ? R.string.be_online_to_extend : R.string.be_online_to_upgrade)
                    .setPositiveButton(R.string.got_it, new GotItClickListener(this)).show();
        }
    }

    /**
     * Initiates a purchase of the specified service level and sub interval
     * @param serviceLevel       The ServiceLevel.PLUS or ServiceLevel.PREMIUM value to purchase
     * @param purchaseMonthly    Boolean for monthly purchase or not
     * @return                   Boolean indicating whether the purchase request was passed on to the activity
     */
    protected boolean startPurchase(ServiceLevel serviceLevel, boolean purchaseMonthly) {
        // Returns false without contacting the activity for a null tier, for any tier other than
        // PLUS or PREMIUM (PRO included), or for a host that is missing or not an
        // OnPurchaseEventListener.
        if (serviceLevel == null) {
            LOG.warn("startPurchase - serviceLevel is null; returning false", null);
            return false;
        }

        if (!serviceLevel.equals(ServiceLevel.PLUS) && !serviceLevel.equals(ServiceLevel.PREMIUM)) {
            LOG.warn("startPurchase - serviceLevel is not PLUS or PREMIUM; serviceLevel = " + serviceLevel.name() + "; returning false", null);
            return false;
        }

        LOG.debug("startPurchase - called; serviceLevel = " + serviceLevel.name() + "; isMonthly = " + purchaseMonthly, null);

        // The SKU strings are the same keys that showPeriodicityDialog reads from the price map;
        // for example PREMIUM with purchaseMonthly false gives "premium_1year".
        String sku = null;
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            if (purchaseMonthly) {
                sku = "plus_1mon";
            } else {
                sku = "plus_1year";
            }
        } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
            if (purchaseMonthly) {
                sku = "premium_1mon";
            } else {
                sku = "premium_1year";
            }
        }

        if (mActivity == null) {
            LOG.error("startPurchase - mActivity is null!", null);
            return false;
        }

        if (!(mActivity instanceof OnPurchaseEventListener)) {
            LOG.error("startPurchase - mActivity is not instance of OnPurchaseEventListener!", null);
            return false;
        }

        if (TextUtils.isEmpty(sku)) {
            LOG.error("startPurchase - sku is empty!", null);
            return false;
        }

        // Hand the purchase request over to the activity
        ((OnPurchaseEventListener)mActivity).onPurchaseRequested(sku);

        return true;
    }

    /**
     * Adds analytics tracking to a tier selection action
     * @param selection       The specific selection to track
     */
    protected void trackTierSelection(String selection) {
        // Sends the account's current tier name, not the tier being chosen, together with the
        // selection label and the offer code this fragment was created with.
        Tracker2.trackSelection(getAccount().info().getServiceLevel().name(), selection, commerceOfferCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LOG.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);

        // tier success confirmation request
        if (requestCode == 34215) {
            if (resultCode == 34216) {
                LOG.debug("onActivityResult - TIER_SUCCESS_CONFIRMATION_RESULT_BACK_PRESSED received", null);
                finishActivity();
            } else if (resultCode == 34217) {
                LOG.debug("onActivityResult - TIER_SUCCESS_CONFIRMATION_RESULT_GET_STARTED_PRESSED received", null);
                finishActivity();
            } else {
                LOG.warn("onActivityResult - for TIER_SUCCESS_CONFIRMATION_REQUEST_CODE received unknown resultCode = " + resultCode, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablet detection decides useLargeLayout, which subclasses can read.
        useLargeLayout = TabletDetector.isTablet();

        Bundle extras = null;
        // Saved state takes precedence over the arguments, since onSaveInstanceState writes the
        // same keys. The fragment must come from a factory so that the arguments exist on first
        // creation.
        if (savedInstanceState != null) {
            extras = savedInstanceState;
        } else {
            extras = getArguments();
        }

        // A missing tier falls back to PREMIUM.
        serviceLevel = ServiceLevel.findByValue(extras.getInt("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue()));
        highlightedFeature = extras.getString("EXTRA_HIGHLIGHTED_FEATURE");
        commerceOfferCode = extras.getString("EXTRA_COMMERCE_OFFER_CODE");
        headlessMode = extras.getBoolean("EXTRA_HEADLESS_MODE");
        singlePurchaseButton = extras.getBoolean("EXTRA_SINGLE_PURCHASE_BUTTON");
        startedFromTsd = extras.getBoolean("EXTRA_STARTED_FROM_TSD", false);

        // Takes the inflater from the host activity, so mActivity must already be set when
        // onCreate runs.
        inflater = SystemServices.getLayoutInflater(this.mActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null tier is saved as PREMIUM, the same default onCreate uses when the key is absent.
        if (serviceLevel != null) {
            outState.putInt("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        } else {
            LOG.error("onSaveInstanceState - mServiceLevel is null; this should not happen", null);
            outState.putInt("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue());
        }

        outState.putString("EXTRA_HIGHLIGHTED_FEATURE", highlightedFeature);

        outState.putString("EXTRA_COMMERCE_OFFER_CODE", commerceOfferCode);

        outState.putBoolean("EXTRA_HEADLESS_MODE", headlessMode);
        outState.putBoolean("EXTRA_SINGLE_PURCHASE_BUTTON", singlePurchaseButton);
        outState.putBoolean("EXTRA_STARTED_FROM_TSD", startedFromTsd);
    }

    /**
     * Handles a new prices map; falls back to onPricesUnavailable when offline
     * @param prices     A new prices map
     */
    public void configurePrices(Map<String, Price> prices) {

        // A detached fragment ignores the call completely. While offline, onPricesUnavailable runs
        // even if a map was passed. Otherwise the map goes to onPricesConfigured; this method does
        // not write the static prices field.
        if (!isAttachedToActivity()) {
            LOG.warn("configurePrices - isAttachedToActivity() returned false; aborting!", null);
            return;
        }

        if (NetworkUtils.isNetworkUnreachable(mActivity)) {
            LOG.warn("configurePrices - isNetworkUnreachable() returned true; not online!", null);
            onPricesUnavailable();
            return;
        }

        if (DEBUG_LOGGING) {
            getAccount().billing().printSkuMaps("configurePrices");
        }

        onPricesConfigured(prices);
    }

    /**
     * Should be called whenever this fragment becomes visible
     */
    public void onFragmentVisible() {
        // Forwards to the subclass hook with a fixed description string.
        onVisibilityEvent("fragmentIsNowVisible");
    }

    /**
     * Makes an empty view that is `pixels` high with wrap_content width; it uses LinearLayout
     * params, so it is meant for a LinearLayout parent.
     */
    protected View createSpacerView(int pixels) {
        View v = new View(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, pixels);
        v.setLayoutParams(params);
        return v;
    }

    /**
     * Package-private hooks, so concrete subclasses must be in this package.
     */
    abstract void onPricesUnavailable();
    abstract void onTierSelected(ServiceLevel serviceLevel, boolean isMonthly);
    abstract void onPricesConfigured(Map<String, Price> prices);
    abstract void onVisibilityEvent(String description);

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * The host activity must implement this, or startPurchase refuses to hand over the SKU.
     */
    public interface OnPurchaseEventListener {

        /**
         * Called to request the purchase of the given sku
         */
        public void onPurchaseRequested(String sku);
    }
}
