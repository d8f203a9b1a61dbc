package com.evernote.ui.tiers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.account.ServiceLevel;

import com.evernote.billing.InternalSKUs;
import com.evernote.billing.prices.Price;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteScrollView;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.MaxWidthLinearLayout;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;

import java.util.Map;

import logging.Logger2;

/**
 * Displays the PLUS and PREMIUM account tiers with minimal details on each tier.
 * It also allows for purchasing to be initiated.
 */
public class MultiTierDisplayFragment extends TierPurchasingFragment {

    protected static final Logger2 LOG = new Logger2("MultiTierDisplayFragment", null);

    private static final int tierSpacing = NetworkUtils.dpToPx(15);

    private MaxWidthLinearLayout tiersContainer;

    private EvernoteTextView dismissButton;

    private TierSummaryListItem plusItem;

    private TierSummaryListItem premiumItem;

    private View rootView;

    /**
     * Logging and tracking happen only after startPurchase succeeds; levels other than PLUS and
     * PREMIUM are started but neither logged nor tracked.
     */
    @Override
    protected void onTierSelected(ServiceLevel level, boolean isMonthlySubscription) {
        if (startPurchase(level, isMonthlySubscription)) {
            if (level.equals(ServiceLevel.PLUS)) {
                if (isMonthlySubscription) {
                    logTierSelection("buy_plus_monthly",
                            "selected_plus_mo");
                    trackTierSelection("selected_plus_mo");
                } else {
                    logTierSelection("buy_plus_yearly",
                            "selected_plus_yr");
                    trackTierSelection("selected_plus_yr");
                }
            } else if (level.equals(ServiceLevel.PREMIUM)) {
                if (isMonthlySubscription) {
                    logTierSelection("buy_premium_monthly",
                            "selected_premium_mo");
                    trackTierSelection("selected_premium_mo");
                } else {
                    logTierSelection("buy_premium_yearly",
                            "selected_premium_yr");
                    trackTierSelection("selected_premium_yr");
                }
            }
        } else {
            LOG.warn("startPurchase - something went wrong in startPurchase; aborting", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // sets object up
        super.onCreateView(inflater, container, savedInstanceState);

        // log (if logging turned on) whether or not this is being called with a saved instance state
        if (TierPurchasingFragment.DEBUG_LOGGING) {
            LOG.debug("onCreateView - savedInstanceState is null = " + (savedInstanceState == null),
                    null);
        }

        // Inflated without attaching; the framework attaches the returned view.
        rootView = inflater.inflate(R.layout.multi_tier_display_fragment, container, false);

        // on phones, tint the top bar
        if (!TabletDetector.isTablet()) {
            View topBar = rootView.findViewById(R.id.top_bar);
            int topBarColor = mActivity.getResources().getColor(R.color.black_32_alpha);
            topBar.setBackgroundColor(topBarColor);
        }

        EvernoteScrollView scrollView = (EvernoteScrollView) rootView.findViewById(R.id.multi_tier_scroll_view);
        tiersContainer = (MaxWidthLinearLayout) rootView.findViewById(R.id.tiers_container_view);
        dismissButton = (EvernoteTextView) rootView.findViewById(R.id.dismiss_multi_tier_button);

        // clears the tiers container
        tiersContainer.removeAllViews();
        // adds a spacer view at the top of the container
        tiersContainer.addView(createSpacerView(tierSpacing));

        // loop to setup the different tier views, from the highest tier (PREMIUM) down to the
        // lowest tier above BASIC (PLUS)
        for (int serviceLevelValue = ServiceLevel.PREMIUM.getValue();
             serviceLevelValue > ServiceLevel.BASIC.getValue();
             serviceLevelValue--) {

            // get the corresponding service level value of the loop
            ServiceLevel serviceLevelVal = ServiceLevel.findByValue(serviceLevelValue);

            // Creation errors are logged and the tier is left out of the container instead of
            // failing the whole screen.
            TierSummaryListItem tierSummaryListItem = null;

            // get a view and populate it with data specific to that tier
            try {
                // create a TierSummaryListItem
                tierSummaryListItem = (TierSummaryListItem) this.inflater.inflate(R.layout.tier_summary_list_item, tiersContainer, false);
                // configure the TierSummaryListItem to a specific service level
                tierSummaryListItem.prepareForServiceLevel(mActivity, serviceLevelVal);
            } catch (Exception e) {
                LOG.error("refreshTierView - exception thrown: ", e);
                tierSummaryListItem = null;
            }

            // skip tiers whose view could not be set up
            if (tierSummaryListItem != null) {
                // store the tier summary list item for later use
                if (serviceLevelVal.equals(ServiceLevel.PLUS)) {
                    plusItem = tierSummaryListItem;
                } else if (serviceLevelVal.equals(ServiceLevel.PREMIUM)) {
                    premiumItem = tierSummaryListItem;
                }
                // add the tier view to the layout
                tiersContainer.addView(tierSummaryListItem);
                // add a spacer view under the item
                tiersContainer.addView(createSpacerView(tierSpacing));
            }
        }

        // set listeners
        dismissButton.setOnClickListener(new DismissClickListener(this));
        // plusItem and premiumItem are assumed set by the loop above; a failed inflate for either
        // makes these calls throw.
        plusItem.setOnClickListener(new PlusSummaryClickListener(this));
        plusItem.setOnPurchaseClickListener(new PlusPurchaseClickListener(this));
        premiumItem.setOnClickListener(new PremiumSummaryClickListener(this));
        premiumItem.setOnPurchaseClickListener(new PremiumPurchaseClickListener(this));

        // attempts to display pricing data
        configurePrices(prices);

        // track the page only on the very first creation of the fragment
        if (savedInstanceState == null) {
            // A restored instance state means a recreation, so the page is tracked only once.
            Tracker2.trackPage("/tiers/all");
        }

        // return the view to the caller - done!
        return rootView;
    }

    /**
     * Called when no usable prices are available; shows the learn-more state on each tier.
     */
    @Override
    protected void onPricesUnavailable() {

        LOG.debug("addNotOnlineViewIfNeeded - called", null);

        // Items may be null if this callback runs before the view is created or if creation
        // failed.
        if (plusItem != null) {
            plusItem.showLearnMore(mActivity);
        }

        if (premiumItem != null) {
            premiumItem.showLearnMore(mActivity);
        }
    }

    @Override
    void onVisibilityEvent(String logEvent) {

    }
    /**
     * Called when the prices are received.
     *
     * @param prices the new prices received
     */
    @Override
    protected void onPricesConfigured(Map<String, Price> prices) {
        LOG.debug("pricesReceived - called", null);

        // do a sanity check on the valid info received to see if it usable
        if (!Price.isValidMap(prices, InternalSKUs.ALL_SKUS)) {
            LOG.warn("pricesReceived - isValidMap returned false; aborting", null);
            return;
        }
        // store the updated map
        TierPurchasingFragment.prices = prices;

        // Only the monthly SKUs are shown; a missing entry leaves that tier's display unchanged.
        final Price plusPrice = prices.get("plus_1mon");
        final Price premiumPrice = prices.get("premium_1mon");

        LOG.debug("pricesReceived", null);

        // show in the tiers - that prices are available
        if (plusItem != null && plusPrice != null) {
            plusItem.showMonthlyPrice(mActivity, plusPrice);
        }

        if (premiumItem != null && premiumPrice != null) {
            premiumItem.showMonthlyPrice(mActivity, premiumPrice);
        }
    }

    @Override
    protected String getFragmentName() {
        return "MultiTierDisplayFragment";
    }
}
