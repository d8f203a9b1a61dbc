/*
 * Shows the explanation page for one subscription tier: a title and description, a list of feature
 * rows, and a purchase area whose buttons depend on the viewed tier, the account's current tier
 * and the payment data. View creation, resume and each payment-info change all go through
 * syncThenRefreshTierView. That method either rebuilds the page at once or first requests a sync
 * on an I/O thread and rebuilds on the main thread. refreshTierView rebuilds the purchase area and
 * feature list from scratch and then hands the shared price map to configurePrices, and price
 * events from a carousel host arrive through a subscription held between onStart and onStop.
 * Several A/B test switches choose layouts, button styles and feature sets throughout.
 */
package com.evernote.ui.tiers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.account.ServiceLevel;

import com.evernote.android.font.EvernoteFont;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.AccountInfo3;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.TiersDeviceFeatureHighlightTest;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.tracker.Tracker2;
import com.evernote.AppPreferences.AccountLimitsCache;
import com.evernote.payment.NewPaymentActivity;
import com.evernote.payment.PaymentActivity;
import com.evernote.tiers.FeatureCatalog;
import com.evernote.tiers.FeatureFlag;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.new_tier.PaymentInfoModel;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.TierData;
import com.evernote.util.ViewUtils;
import com.evernote.util.DrawableTintUtil;
import com.obnevio.oldEverTask.R;

import logging.Logger2;
import app.notebook.NotebookDbUtil;
import purchase.PurchaseSession;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Action;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * As a PaymentInfoListener it registers with a NewTierCarouselActivity host whose payment info is
 * not loaded yet, and then receives onPaymentInfoChanged when that info arrives.
 */
public class TierExplanationFragment extends TierPurchasingFragment implements TierListenerRegistry.PaymentInfoListener {

  protected static final Logger2 log = new Logger2("TierExplanationFragment", null);

  /**
   * Converted from 12dp once, when the class loads; used for the spacer rows added above and below
   * the feature list.
   */
  private static final int spacerHeight = NetworkUtils.dpToPx(12.0f);

  /**
   * Fixed height of the monthly and yearly buttons; their widths come from layout weights instead.
   */
  private static final int purchaseButtonHeight = NetworkUtils.dpToPx(52.0f);

  /**
   * Root view inflated in onCreateView; on large layouts refreshTierView toggles its visibility
   * for PRO users.
   */
  private View contentView;

  private TextView titleView;

  private TextView descriptionView;

  private View descriptionContainerView;

  private LinearLayout featureListView;

  /**
   * outerPurchaseView wraps purchaseView; the promotion label goes into the outer one at index 0
   * so that it sits above the buttons.
   */
  private LinearLayout outerPurchaseView, purchaseView;

  /**
   * Created at most once, on the first single-button build that has a non-empty promotion name.
   * The null check in addSinglePurchaseButton keeps later refreshes from adding a second label,
   * because purchaseView.removeAllViews does not touch outerPurchaseView.
   */
  private TextView promotionTextView;

  /**
   * Null until addMonthlyYearlyButtons runs, and single-button mode never creates it, so every
   * price callback checks it for null first.
   */
  private TierSelectionButtonView yearlyButton;

  private TierSelectionButtonView monthlyButton;

  private TextView tierLevelTextView;

  private Toolbar backButton;

  /**
   * The single upgrade button; it stays null in monthly/yearly mode.
   */
  private TierSelectionButtonView singlePurchaseButton2;

  private View dividerView, headerView;

  /**
   * Feature classes already shown during the current refresh. It is cleared together with the list
   * before each rebuild, so a feature that appears in several catalog lists gets only one row.
   */
  private Set<String> addedFeatureKeys = new HashSet<>();

  /**
   * Set in onCreateView for PLUS, PREMIUM and PRO; both stay null for any other level.
   */
  private String monthSkuId, yearSkuId;

  /**
   * Latest payment info pushed by the host; while it is null, refreshTierView hides the purchase
   * area on paid-tier pages.
   */
  private PaymentInfoModel paymentInfoModel;

  /**
   * Price-event subscription; it exists only between onStart and onStop.
   */
  private io.reactivex.disposables.Disposable subscription;

  /**
   * Re-read from the account at the start of every refresh.
   */
  private ServiceLevel userServiceLevel;

  /**
   * Carousel activity that already holds this fragment's transition listener; compared by identity
   * so that repeated refreshes do not stack listeners.
   */
  private Activity transitionListenerActivity;

  /**
   * Appends one row for each feature whose class has not been shown yet and records each added
   * class. The first pass removes already-shown entries from the caller's list itself, so the list
   * passed in must be mutable and is changed in place. Example: after the premium list adds a
   * class, a later plus list that holds the same class loses that entry before any row is built.
   */
  private void addFeatureItems(final List<FeatureFlag> forBasic) {
    for (Iterator<FeatureFlag> iter = forBasic.iterator(); iter.hasNext(); ) {
      FeatureFlag item = iter.next();
      if (addedFeatureKeys.contains(item.featureClass)) {
        iter.remove();
      }
    }

    for (int i = 0; i < forBasic.size(); i++) {
      final FeatureFlag feature = forBasic.get(i);

      if (feature == null) {
        log.error("createListItemAndAddToScrollView - feature and/or serviceLevel is null; aborting!", null);
        continue;
      }

      // Also covers duplicates within a single list: two entries with the same class both survive
      // the first pass, but only the first one gets a row.
      if (addedFeatureKeys.contains(feature.featureClass)) {
        log.debug("createListItemAndAddToScrollView - already added a feature with class = " + feature.featureClass + "; aborting!", null);
        continue;
      }

      View listItem = null;

      // Both upsell variants use the simplified row layout; otherwise the older list item view
      // binds itself.
      if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
        listItem = inflater.inflate(R.layout.tier_list_item_upsells_clean, featureListView, false);

        BaseFeatureListItemSimplified toBind = listItem.findViewById(R.id.list_item);
        // When a feature is highlighted, the rows are bound without it and with two-up off,
        // because addFeatureHighlight shows the highlight as a separate card at the top.
        if (highlightedFeature != null && (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks())) {
          toBind.bind(serviceLevel, feature, null, false);
        } else {
          // Two-up is read only from a TierCarouselActivity host; any other host counts as false.
          boolean isTwoUp = mActivity instanceof TierCarouselActivity ? ((TierCarouselActivity) mActivity).isTwoUpSplit() : false;
          toBind.bind(serviceLevel, feature, highlightedFeature, isTwoUp);
        }

      } else {
        listItem = inflater.inflate(R.layout.tier_feature_new_list_item, featureListView, false);
        ((BaseFeatureListItem) listItem).bind(serviceLevel, feature, highlightedFeature);
      }

      if (TiersVisualChangesTest.showUpsellsNoTracks() && useLargeLayout) {
        setCenteredListWidth(featureListView);
      }

      // Inflation used attachToRoot false, so the row joins the list here with the params the
      // inflater built for featureListView.
      featureListView.addView(listItem);
      addedFeatureKeys.add(feature.featureClass);
    }
  }

  /**
   * Builds a monthly button, a spacer and a yearly button inside purchaseView, and each click
   * calls onTierSelected with the matching monthly flag. Both buttons start GONE and become
   * visible only when onPricesConfigured, onPaymentInfoChanged or updatePriceButtons fills them
   * in.
   */
  private void addMonthlyYearlyButtons() {
    //Monthly/Yearly buttons
    monthlyButton = (TierSelectionButtonView) inflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);
    monthlyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // serviceLevel is read when the click happens, not when the listener is built.
        onTierSelected(serviceLevel, true);
      }
    });

    View viewSpacer = new View(mActivity);
    yearlyButton = (TierSelectionButtonView) inflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);
    yearlyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onTierSelected(serviceLevel, false);
      }
    });

    purchaseView.addView(monthlyButton);
    purchaseView.addView(viewSpacer);
    purchaseView.addView(yearlyButton);

    // Weights of 1, 0.1 and 1 split the row. On a 420px row the total weight is 2.1, so each
    // button gets 200px and the spacer 20px.
    viewSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));

    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, purchaseButtonHeight, 1);
    monthlyButton.setLayoutParams(params1);
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, purchaseButtonHeight, 1);
    yearlyButton.setLayoutParams(params2);

    monthlyButton.setVisibility(View.GONE);
    yearlyButton.setVisibility(View.GONE);
  }

  /**
   * Builds the one upgrade button for PLUS, PREMIUM or PRO, styled against the account's current
   * level; any other level leaves it unstyled. It reads paymentInfoModel without a null check, and
   * refreshTierView calls it only after confirming the model is set. A click goes straight to
   * NewPaymentActivity when NotebookDbUtil.defaultTier() is PRO; otherwise it goes through
   * PaymentActivity.startPayment and its callbacks.
   */
  private void addSinglePurchaseButton() {
    singlePurchaseButton2 = (TierSelectionButtonView) inflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);

    switch (serviceLevel) {
    case PLUS:
      singlePurchaseButton2.setPlusUpgradeButton(
          mActivity,
          getAccount().info().getServiceLevel()
      );
      break;
    case PREMIUM:
      singlePurchaseButton2.setPremiumUpgradeButton(
          mActivity,
          getAccount().info().getServiceLevel()
      );
      break;
    case PRO:
      singlePurchaseButton2.setProUpgradeButton(
          mActivity,
          getAccount().info().getServiceLevel());
      break;
    default:
      break;
    }

    singlePurchaseButton2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (NotebookDbUtil.defaultTier() == ServiceLevel.PRO) {
          // Without payment info this branch does nothing, and only the tracking event below is
          // sent.
          if (paymentInfoModel != null) {
            String activityCode = "";
            boolean isFromExternal = false;
            boolean revoke = false;
            // Commerce extras come only from a NewTierCarouselActivity host; any other host sends
            // an empty activity code and two false flags.
            if (mActivity instanceof NewTierCarouselActivity) {
              revoke = ((NewTierCarouselActivity) mActivity).getCommerceIncentiveRevokable();
              activityCode = ((NewTierCarouselActivity) mActivity).getCommerceActivityCode();
              Intent intent = ((NewTierCarouselActivity) mActivity).getIntent();
              if (intent != null) {
                isFromExternal = intent.getBooleanExtra("extra_commerce_from_external", false);
              }
            }
            // The activity is read back through a WeakReference and null-checked before the intent
            // is built.
            WeakReference<Activity> weakReference = new WeakReference<>(mActivity);
            ServiceLevel serviceLevel = TierExplanationFragment.this.serviceLevel;
            String offerCode = TierExplanationFragment.this.commerceOfferCode;
            getAccount().info();
            // Both the SKU data for the viewed tier and the tier data come from the same model
            // snapshot that was checked above.
            ServiceLevelSkuData selectedPayData = paymentInfoModel.getServiceLevelSkuData(TierExplanationFragment.this.serviceLevel);
            TierData selectedTier = paymentInfoModel.getTierData();
            Activity activity = weakReference.get();
            if (activity != null) {
              Intent paymentIntent = new Intent(activity, NewPaymentActivity.class);
              paymentIntent.putExtra("servicelevel", serviceLevel);
              paymentIntent.putExtra("paymentOfferCode", offerCode);
              paymentIntent.putExtra("paymentMethod", "paymentIntentExtraYearly");
              paymentIntent.putExtra("paymentData", selectedPayData);
              paymentIntent.putExtra("tierData", selectedTier);
              paymentIntent.putExtra("revokeIncentive", revoke);
              paymentIntent.putExtra("activityCode", activityCode);
              paymentIntent.putExtra("from_external", isFromExternal);
              activity.startActivity(paymentIntent);
              // The purchase session is marked as started and the host finishes, so the tier
              // screen is gone from the back stack once payment opens.
              PurchaseSession.getInstance().onPaymentStarted();
              activity.finish();
            }
          }
        } else {
          PaymentActivity.startPayment(new WeakReference(mActivity), serviceLevel, commerceOfferCode, getAccount().info(), new PaymentActivity.PaymentFlowListener() {
            @Override
            public void newPayment() { // new payment activity
              // The new payment flow replaces this screen by finishing the host activity.
              mActivity.finish();
            }

            @Override
            public void oldPayment() { // old payment activity
              // The old flow re-reads the level and opens the periodicity dialog, so the user
              // picks monthly or yearly there.
              final ServiceLevel serviceLevel = TierExplanationFragment.this.serviceLevel;
              if (serviceLevel == null) {
                log.debug("addSinglePurchaseButton/onClick - mServiceLevel is null; aborting!", null);
                return;
              }

              log.debug("addSinglePurchaseButton/onClick - single purchase button clicked for mServiceLevel = " + serviceLevel.name(), null);
              showPeriodicityDialog(serviceLevel, false);
            }
          });
        }
        // Tracking runs on every click, after whichever payment branch ran, and is keyed by the
        // viewed tier.
        if (serviceLevel == ServiceLevel.PRO) {
          Tracker2.trackEvent("payment", "click_upgrade_pro", "android", null);
        } else if (serviceLevel == ServiceLevel.PLUS) {
          Tracker2.trackEvent("payment", "click_upgrade_plus", "android", null);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
          Tracker2.trackEvent("payment", "click_upgrade_premium", "android", null);
        }
      }
    });


    // The promotion name comes from the SKU data of the viewed tier; it stays null when the model
    // has no data for that level.
    String promotionName = null;
    if (paymentInfoModel.getServiceLevelSkuData(serviceLevel) != null) {
      promotionName = paymentInfoModel.getServiceLevelSkuData(serviceLevel).promotionName;
    }
    if (!TextUtils.isEmpty(promotionName) && promotionTextView == null) {
      promotionTextView = new TextView(getContext());
      promotionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      promotionTextView.setTextColor(Color.parseColor("#E76D00"));
      promotionTextView.setGravity(Gravity.CENTER);
      promotionTextView.setBackgroundResource(R.drawable.new_tier_promotion_bg);
      promotionTextView.setText(promotionName);
      // A fixed 180 by 26 dp pill, centered horizontally, with a 10dp top margin.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(NetworkUtils.dpToPx(180.0f),
          NetworkUtils.dpToPx(26.0f));
      params.gravity = Gravity.CENTER_HORIZONTAL;
      params.topMargin = NetworkUtils.dpToPx(10.0f);
      outerPurchaseView.addView(promotionTextView, 0, params);
    }
    purchaseView.addView(singlePurchaseButton2);
    // Made visible here, but the iTunes and selectability checks in refreshTierView may hide
    // purchaseView again right after this returns.
    purchaseView.setVisibility(View.VISIBLE);
  }

  /**
   * Changes only views whose params are LinearLayout params; any other view is left unchanged. The
   * params object is changed in place, without a setLayoutParams call, so no layout is requested
   * here.
   */
  private void setCenteredListWidth(@NonNull View view) {
    if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
      params.width = (int) (mActivity.getResources().getDimension(R.dimen.tier_list_width_without_tracks));
      params.gravity = Gravity.CENTER;
    }
  }

  /**
   * Fallback used when no valid price map exists, on Amazon billing and from onPricesUnavailable.
   * It fills the monthly and yearly buttons with empty price strings and period labels, tags the
   * yearly one as best value, and shows them.
   */
  private void updatePriceButtons() {
    if (monthlyButton == null || yearlyButton == null) {
      log.warn("pricesReceived - skuToPriceMap is empty and buttons are null!", null);
    } else {
      String bestValue = mActivity.getResources().getString(R.string.best_value);
      if (serviceLevel == ServiceLevel.PLUS) {
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
          monthlyButton.setPremiumNoTracksButton(mActivity, "", 0, null);
        } else {
          monthlyButton.setPlusButton(mActivity, "", 0, null);
        }
        yearlyButton.setPlusButton(mActivity, "", 1, bestValue);
      } else {
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
          monthlyButton.setPremiumNoTracksButton(mActivity, "", 0, null);
        } else {
          monthlyButton.setPlusButton(mActivity, "", 0, null);
        }
        yearlyButton.setPremiumButton(mActivity, "", 1, bestValue);
      }
      monthlyButton.setPriceText(mActivity.getResources().getString(R.string.monthly));
      monthlyButton.setVisibility(View.VISIBLE);
      yearlyButton.setPriceText(mActivity.getResources().getString(R.string.yearly));
      yearlyButton.setVisibility(View.VISIBLE);
    }
    // The single button is only made visible; it keeps the label set by addSinglePurchaseButton.
    if (singlePurchaseButton2 != null) {
      singlePurchaseButton2.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Only purchaseView hides; outerPurchaseView and any promotion label stay as they are.
   */
  private void hidePurchaseView() {
    purchaseView.setVisibility(View.GONE);
    log.debug("hidePurchaseView - called", null);
  }

  /**
   * Refreshes at once for any non-basic account. For a basic account it first calls
   * SyncService.requestSync on an I/O thread and refreshes on the main thread after that call
   * returns.
   */
  private void syncThenRefreshTierView() {
    // The final !isBasic() term makes every level for which isBasic() is false count as purchased.
    boolean purchased = (getAccount().info().getServiceLevel() == ServiceLevel.PRO
        || getAccount().info().isPro()
        || getAccount().info().getServiceLevel() == ServiceLevel.PREMIUM
        || getAccount().info().isPremium()
        || !getAccount().info().isBasic());
    if (purchased) {
      refreshTierView();
    } else {
      Action syncTask = new Action() {
        @Override
        public void run() throws Exception {
          SyncService.requestSync(getAccount());
        }
      };
      // Built through RxJavaPlugins.onAssembly, the same way Completable.fromAction does it. No
      // error consumer is passed, so if the sync request throws, the refresh is skipped and the
      // error goes to RxJava's global error handler.
      RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.completable.CompletableFromAction(syncTask))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
        @Override
        public void run() throws Exception {
          refreshTierView();
        }
      });
    }
  }

  /**
   * Rebuilds every tier-dependent part in a fixed order: the transition listener, title and
   * description, the purchase area for the viewed tier, prices, the visibility rules for PRO
   * users, and finally the feature list and highlight. Repeated calls rebuild instead of
   * appending, because the purchase area, feature list and dedupe set are cleared before they are
   * refilled.
   */
  private void refreshTierView() {
    userServiceLevel = getAccount().info().getServiceLevel();

    // Every later step touches mActivity or the views, so the method stops if either level is
    // missing or the fragment is detached.
    if (serviceLevel == null || userServiceLevel == null || !isAttachedToActivity()) {
      log.warn("refreshTierView - sanity check failed; aborting", null);
      return;
    }

    if (DEBUG_LOGGING) {
      log.debug("refreshTierView - viewing service level = " + serviceLevel.name() + "; user service level = " + userServiceLevel.name() + "; mCommerceOfferCode = " + commerceOfferCode, null);
    }

    if (TiersSingleViewTransitionTest.doTransitionAnimation() && mActivity instanceof TierCarouselActivity) {
      TierCarouselActivity tierCarouselActivity = (TierCarouselActivity) mActivity;

      // Refresh runs from onCreateView, onResume and each payment info change, so the listener is
      // added only once per activity.
      if (transitionListenerActivity != tierCarouselActivity) {
        transitionListenerActivity = tierCarouselActivity;
        tierCarouselActivity.addTransitionListener(new TierCarouselActivity.TierTransitionListener() {
          @Override
          public void onTransitionStep(boolean shouldShow) {
            animateListItems(TierExplanationFragment.this, shouldShow);
          }
        });
      }
    }


    // Narrow screens hide the title and description here, but later branches that call
    // setTitleAndDescription outside headless mode make them visible again.
    if (NetworkUtils.getScreenWidth() <= TierCarouselActivity.SCREEN_WIDTH_THRESHOLD) {
      titleView.setVisibility(View.GONE);
      descriptionView.setVisibility(View.GONE);
    }

    // In the upsell variants the title is shown only when the host is a two-up carousel, or on a
    // large layout outside the no-tracks variant; it then uses black regular text, and the
    // description stays hidden.
    if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
      if ((!useLargeLayout || TiersVisualChangesTest.showUpsellsNoTracks())
          && !(mActivity instanceof TierCarouselActivity && ((TierCarouselActivity) mActivity).isTwoUpSplit())) {
        titleView.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
      } else {
        setTitleAndDescription();
        titleView.setTextColor(mActivity.getResources().getColor(R.color.black));
        titleView.setTypeface(EvernoteFont.ROBOTO_REGULAR.getTypeface(getContext()));
        descriptionView.setVisibility(View.GONE);

        if (headerView != null && tierLevelTextView != null && TiersVisualChangesTest.showUpsellsNoTracks()) {
          headerView.setBackgroundColor(mActivity.getResources().getColor(R.color.yxcommon_day_ffffff));
          tierLevelTextView.setTextColor(mActivity.getResources().getColor(R.color.black));
        }
      }
    } else {
      setTitleAndDescription();
    }

    // Each paid-tier branch clears purchaseView before rebuilding it, so buttons from an earlier
    // refresh never stack up.
    switch (serviceLevel) {
    case BASIC:
      purchaseView.removeAllViews();

      // Only a basic user sees a current-tier button on the BASIC page; for a paid user the BASIC
      // purchase area is hidden.
      if (userServiceLevel == ServiceLevel.BASIC) {
        TierSelectionButtonView currentSelectionView = (TierSelectionButtonView) inflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);

        // Both price CTA variants use the basic state, which takes startedFromTsd; all other cases
        // get the plain free button.
        if (TiersPriceCtaTest.showPerMonthCta() || TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
          currentSelectionView.setBasicState(mActivity, startedFromTsd);
        } else {
          currentSelectionView.setBasicFreeButton(mActivity);
        }
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
          currentSelectionView.setBackground(mActivity.getResources().getDrawable(R.drawable.green_border_background));
          currentSelectionView.setTextColor(R.color.premium_tier_green);
          if (useLargeLayout) {
            setCenteredListWidth(purchaseView);
          }
        }
        currentSelectionView.setOnClickListener(new SelectBasicClickListener(this));
        purchaseView.addView(currentSelectionView);
        purchaseView.setVisibility(View.VISIBLE);
      } else {
        hidePurchaseView();
      }

      break;
    case PLUS:
      purchaseView.removeAllViews();

      // With no payment info yet, the area stays hidden. onPaymentInfoChanged ends in another
      // refresh that rebuilds it.
      if (paymentInfoModel == null) {
        hidePurchaseView();
        break;
      } else {
        if (DEBUG_LOGGING) {
          log.debug("configureCallToActionsForPremiumFragment - isEligibleToPurchasePlus() returned true", null);
        }
      }

      // singlePurchaseButton, from the base class, chooses between one upgrade button and the
      // monthly/yearly pair.
      if (singlePurchaseButton) {
        addSinglePurchaseButton();
      } else {
        addMonthlyYearlyButtons();
      }

      // For a subscription bought through iTunes on iOS or Mac, the button shows a tip and cannot
      // be clicked.
      if (paymentInfoModel.isFromITunesIOS() || paymentInfoModel.isFromITunesMAC()) {
        purchaseView.setVisibility(View.VISIBLE);
        singlePurchaseButton2.setFromItunesTips(paymentInfoModel.isFromITunesIOS());
        singlePurchaseButton2.setClickable(false);
      } else {
        // Otherwise the area is shown only if the model reports PLUS as selectable for this
        // account.
        if (paymentInfoModel.isSelectableAccordingToLevel(ServiceLevel.PLUS)) {
          purchaseView.setVisibility(View.VISIBLE);
        } else {
          hidePurchaseView();
        }
      }

      break;

    // Same steps as PLUS, with the selectability check done for PREMIUM.
    case PREMIUM:
      purchaseView.removeAllViews();

      if (paymentInfoModel == null) {
        hidePurchaseView();
        break;
      } else {
        if (DEBUG_LOGGING) {
          log.debug("configureCallToActionsForPremiumFragment - isEligibleToPurchasePremium() returned true", null);
        }
      }

      if (singlePurchaseButton) {
        addSinglePurchaseButton();
      } else {
        addMonthlyYearlyButtons();
      }

      if (paymentInfoModel.isFromITunesIOS() || paymentInfoModel.isFromITunesMAC()) {
        purchaseView.setVisibility(View.VISIBLE);
        singlePurchaseButton2.setFromItunesTips(paymentInfoModel.isFromITunesIOS());
        singlePurchaseButton2.setClickable(false);
      } else {
        if (paymentInfoModel.isSelectableAccordingToLevel(ServiceLevel.PREMIUM)) {
          purchaseView.setVisibility(View.VISIBLE);
        } else {
          hidePurchaseView();
        }
      }

      break;
    // Same steps as PLUS, with the selectability check done for PRO.
    case PRO:
      purchaseView.removeAllViews();

      if (paymentInfoModel == null) {
        hidePurchaseView();
        break;
      } else {
        if (DEBUG_LOGGING) {
          log.debug("configureCallToActionsForPremiumFragment - isEligibleToPurchasePro() returned true", null);
        }
      }

      if (singlePurchaseButton) {
        addSinglePurchaseButton();
      } else {
        addMonthlyYearlyButtons();
      }

      if (paymentInfoModel.isFromITunesIOS() || paymentInfoModel.isFromITunesMAC()) {
        purchaseView.setVisibility(View.VISIBLE);
        singlePurchaseButton2.setFromItunesTips(paymentInfoModel.isFromITunesIOS());
        singlePurchaseButton2.setClickable(false);
      } else {
        if (paymentInfoModel.isSelectableAccordingToLevel(ServiceLevel.PRO)) {
          purchaseView.setVisibility(View.VISIBLE);
        } else {
          hidePurchaseView();
        }
      }
      break;
    default:
      break;
    }

    // prices is the shared map that onPricesConfigured stores on the base class; passing it here
    // gives the buttons just rebuilt the last known prices.
    configurePrices(prices);

    // On large layouts, a PRO user's page for any level whose getValue() is below PRO's becomes
    // INVISIBLE, which keeps its space in the layout, and the PRO page is shown.
    if (useLargeLayout
        && userServiceLevel == ServiceLevel.PRO) {
      if (serviceLevel.getValue() < userServiceLevel.getValue()) {
        contentView.setVisibility(View.INVISIBLE);
      } else {
        contentView.setVisibility(View.VISIBLE);
      }

    }

    // PRO users never see the title or divider, whatever the title steps above did.
    if (userServiceLevel == ServiceLevel.PRO) {
      titleView.setVisibility(View.GONE);
      if (dividerView != null) {
        dividerView.setVisibility(View.GONE);
      }
    }

    if (TiersVisualChangesTest.showUpsellsNoTracks()) {
      outerPurchaseView.setBackgroundColor(mActivity.getResources().getColor(R.color.yxcommon_day_ffffff));
    }

    //Set up list of features!
    featureListView.removeAllViews();
    // Cleared together with the rows, so the dedupe set always matches what is on screen.
    addedFeatureKeys.clear();

    //Add a spacing view
    featureListView.addView(createSpacerView(spacerHeight));
    // Computed before branching, but used only in the non-upsell branches.
    final List<FeatureFlag> targetFeatures = FeatureCatalog.getAllFeaturesForServiceLevel(serviceLevel, highlightedFeature);
    ServiceLevel currentUserServiceLevel = getAccount().info().getServiceLevel();

    if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
      String featureForUpsell = null;

      if (highlightedFeature == null) {
        featureForUpsell = highlightedFeature;
      }

      // The upsell variants show the catalog's upsell list instead of the tier's full feature set.
      addFeatureItems(FeatureCatalog.getUpsellFeatures(serviceLevel, featureForUpsell));
    } else {
      // Outside the upsell variants, the BASIC page and any page above the user's level list only
      // that tier's features. On large layouts this also applies to every user below PRO.
      if (serviceLevel == ServiceLevel.BASIC) {
        //Just list all the features.
        addFeatureItems(targetFeatures);
      } else if ((useLargeLayout && currentUserServiceLevel.getValue() < ServiceLevel.PRO.getValue()) || currentUserServiceLevel.getValue() < serviceLevel.getValue()) {
        //Just list all the features.
        addFeatureItems(targetFeatures);
      } else {
        //Show difference of what the user has and what the viewed service level has.
        addFeatureItems(targetFeatures);
        // When the user already has the viewed level, lower tiers' features are added after it,
        // from the highest tier down, and dedupe keeps each feature's first row. Example: a
        // PREMIUM user on the PREMIUM page sees premium features, then plus, then basic. A user
        // above the viewed level sees only that level's list.
        if (currentUserServiceLevel == serviceLevel) {
          if (serviceLevel == ServiceLevel.PRO) {
            //Show premium, plus, and basic.
            final List<FeatureFlag> premiumFeatures = FeatureCatalog.getPremiumFeatures();
            addFeatureItems(premiumFeatures);

            final List<FeatureFlag> plusFeatures = FeatureCatalog.getPlusFeatures();
            addFeatureItems(plusFeatures);

            final List<FeatureFlag> basicFeatures = FeatureCatalog.getBasicFeatures();
            addFeatureItems(basicFeatures);
          } else if (serviceLevel == ServiceLevel.PREMIUM) {
            //Show plus and basic.
            final List<FeatureFlag> plusFeatures = FeatureCatalog.getPlusFeatures();
            addFeatureItems(plusFeatures);

            final List<FeatureFlag> basicFeatures = FeatureCatalog.getBasicFeatures();
            addFeatureItems(basicFeatures);
          } else if (serviceLevel == ServiceLevel.PLUS) {
            //Show basic.
            final List<FeatureFlag> basicFeatures = FeatureCatalog.getBasicFeatures();
            addFeatureItems(basicFeatures);
          }
        }
      }
    }

    //Add a spacing view
    featureListView.addView(createSpacerView(spacerHeight));

    // The highlight card is inserted at index 0, above the top spacer. In the upsell variants with
    // no highlighted feature, the device-highlight test can put a device-count card there instead.
    if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
      if (highlightedFeature == null && TiersDeviceFeatureHighlightTest.showDeviceFeatureHighlight()) {
        addFeatureHighlight("DEVICE_COUNT");
      } else {
        addFeatureHighlight(highlightedFeature);
      }
    }
  }

  /**
   * In headless mode it hides the title and description, colors the header by tier, tints the back
   * arrow and routes it to onBackPressed, then returns. Otherwise it shows both views and fills
   * them for the viewed tier.
   */
  private void setTitleAndDescription() {
    Resources resources = mActivity.getResources();

    if (headlessMode) {
      titleView.setVisibility(View.GONE);
      descriptionView.setVisibility(View.GONE);

      int colorID;
      String title;

      // Any level other than BASIC, PLUS and PRO falls through to the premium color and title.
      if (serviceLevel.equals(ServiceLevel.BASIC)) {
        colorID = R.color.basic_tier_gray;
        title = resources.getString(R.string.evernote_basic);
      } else if (serviceLevel.equals(ServiceLevel.PLUS)) {
        colorID = R.color.plus_tier_blue;
        title = resources.getString(R.string.evernote_plus);
      } else if (serviceLevel.equals(ServiceLevel.PRO)) {
        colorID = R.color.pro_tier_ship_gray;
        title = resources.getString(R.string.evernote_pro);
      } else {
        colorID = R.color.premium_tier_green;
        title = resources.getString(R.string.evernote_premium);
      }

      if (headerView != null) {
        headerView.setBackgroundColor(resources.getColor(colorID));
        headerView.setVisibility(View.VISIBLE);
        if (tierLevelTextView != null) {
          tierLevelTextView.setText(title);
        }
      }

      Drawable backButtonImage = resources.getDrawable(R.drawable.ic_back_green);

      // The back arrow gets one tint on the PRO header and another on every other tier.
      DrawableTintUtil.tintDrawable(
          backButtonImage,
          resources.getColor(serviceLevel == ServiceLevel.PRO ?
              R.color.yxcommon_day_ffffff :
              R.color.black_54_alpha),
          false);

      if (backButton != null) {
        backButton.setNavigationIcon(backButtonImage);
      }
      backButton.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // Once the fragment is detached, mActivity can be null, and then the click only logs.
          if (mActivity != null) {
            mActivity.onBackPressed();
          } else {
            log.error("setTitleAndDescriptionForServiceLevel/onClick - back press unhandled!", null);
          }
        }
      });

      return; //Headless mode never needs the title + description set so we can leave.
    } else {
      titleView.setVisibility(View.VISIBLE);
      descriptionView.setVisibility(View.VISIBLE);
    }

    // Large layouts use the short title resource; other layouts use the longer one.
    if (serviceLevel == ServiceLevel.BASIC) {
      if (useLargeLayout) {
        titleView.setText(resources.getString(R.string.basic));
      } else {
        titleView.setText(resources.getString(R.string.evernote_basic));
      }

      descriptionView.setText(resources.getString(R.string.basic_description));
    } else if (serviceLevel == ServiceLevel.PLUS) {
      if (useLargeLayout) {
        titleView.setText(resources.getString(R.string.plus));
      } else {
        titleView.setText(resources.getString(R.string.evernote_plus));
      }
      descriptionView.setText(resources.getString(R.string.plus_description_gnome));

    } else if (serviceLevel == ServiceLevel.PREMIUM) {
      if (useLargeLayout) {
        titleView.setText(resources.getString(R.string.premium));
      } else {
        titleView.setText(resources.getString(R.string.evernote_premium));
      }
      descriptionView.setText(resources.getString(R.string.premium_description_gnome));

    } else if (serviceLevel == ServiceLevel.PRO) {
      if (useLargeLayout) {
        titleView.setText(resources.getString(R.string.pro));
      } else {
        titleView.setText(resources.getString(R.string.evernote_pro));
      }
      descriptionView.setText(resources.getString(R.string.pro_description_gnome));
    } else {
      log.warn("setTitleAndDescriptionForServiceLevel - mServiceLevel is set to some unknown value", null);
    }
  }

  /**
   * Adds a highlight card for the named feature at the top of the list, but only if the catalog
   * offers that feature at the viewed level. The FeatureFlag fields version, maxVersion and
   * minVersion are used here as string resource ids for the title, description and icon text.
   */
  private void addFeatureHighlight(final String targetFeature) {
    if (targetFeature == null) {
      return;
    }

    FeatureFlag highlight = FeatureCatalog.getFeatureForServiceLevel(serviceLevel, targetFeature);
    if (highlight == null) {
      return; //If the highlighted feature is not in the available features for this tier then don't override default list flow.
    }

    // Inflated with no parent, so featureListView supplies default layout params when the card is
    // added.
    View listItem = View.inflate(mActivity, R.layout.feature_highlight_layout, null);
    TextView title = listItem.findViewById(R.id.title);
    TextView description = listItem.findViewById(R.id.description);

    // QUOTA_LEVEL strings are format strings, filled with the viewed tier's upload limit text.
    if (highlight.featureClass.equals("QUOTA_LEVEL")) {
      title.setText(getString(highlight.version, AccountLimitsCache.getUploadLimitText(serviceLevel)));
      description.setText(getString(highlight.maxVersion, AccountLimitsCache.getUploadLimitText(serviceLevel)));
    } else {
      title.setText(highlight.version);
      description.setText(highlight.maxVersion);
    }

    TextView iconTextView = listItem.findViewById(R.id.icon);
    iconTextView.setText(highlight.minVersion);

    featureListView.addView(listItem, 0);
  }

  /**
   * Shows the yearly price converted to a per-month figure. billedAnnually is null in the
   * per-month CTA variant and holds the billed-annually text in the other variant. PLUS in the
   * no-tracks variant uses the no-tracks style, and PRO uses the same yearly style as PREMIUM.
   */
  private void updateSinglePurchasePrice(Price yearPrice, String billedAnnually) {
    switch (serviceLevel) {
    case PLUS:
      if (TiersVisualChangesTest.showUpsellsNoTracks()) {
        singlePurchaseButton2.setPremiumNoTracksButton(mActivity, Price.getPerMonthPriceOfYearlyPrice(yearPrice), 0, billedAnnually);
        break;
      }
      singlePurchaseButton2.setPlusYearlyButton(mActivity, Price.getPerMonthPriceOfYearlyPrice(yearPrice), billedAnnually);
      break;
    case PREMIUM:
      singlePurchaseButton2.setPremiumYearlyButton(mActivity, Price.getPerMonthPriceOfYearlyPrice(yearPrice), billedAnnually);
      break;
    case PRO:
      singlePurchaseButton2.setPremiumYearlyButton(mActivity, Price.getPerMonthPriceOfYearlyPrice(yearPrice), billedAnnually);
      break;
    default:
      break;
    }
  }

  /**
   * An invalid map gets placeholder buttons on Amazon billing and leaves the buttons unchanged
   * elsewhere. A valid map is stored for later refreshes, the monthly button shows the month
   * price, and the yearly button shows the year price with a savings label.
   */
  @Override
  protected void onPricesConfigured(Map<String, Price> skuToPriceMap) {
    if (!Price.isValidMap(skuToPriceMap, monthSkuId, yearSkuId)) {
      if (BillingUtil.isAmazon()) {
        log.debug("pricesReceived - skuToPriceMap is empty and provider is Amazon; "
            + "using hard-coded strings", null);
        updatePriceButtons();
      } else {
        log.warn("pricesReceived - skuToPriceMap is NOT valid and we are NOT using Amazon billing", null);
      }
      return;
    }

    Price monthPrice = skuToPriceMap.get(monthSkuId);
    Price yearPrice = skuToPriceMap.get(yearSkuId);
    // Stored in a static field of the base class, so every fragment of that class sees the latest
    // map.
    TierPurchasingFragment.prices = skuToPriceMap;

    if (monthlyButton != null) {
      if (serviceLevel == ServiceLevel.PLUS) {
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
          monthlyButton.setPlusNoTracksButton(mActivity, monthPrice.getPriceString(), 0);
        } else {
          monthlyButton.setPlusButton(mActivity, monthPrice.getPriceString(), 0, null);
        }
      } else if (serviceLevel == ServiceLevel.PREMIUM) {
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
          monthlyButton.setPremiumNoTracksButton(mActivity, monthPrice.getPriceString(), 0, null);
        } else {
          monthlyButton.setPremiumButton(mActivity, monthPrice.getPriceString(), 0, null);
        }
      } else if (serviceLevel == ServiceLevel.PRO) {
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
          monthlyButton.setProNoTracksButton(mActivity, monthPrice.getPriceString(), 0, null);
        } else {
          monthlyButton.setProButton(mActivity, monthPrice.getPriceString(), 0, null);
        }
      }
    }

    if (yearlyButton != null) {
      // An empty savings string gives the best value label; otherwise save_money is formatted with
      // the savings text.
      String yearlySavings = Price.getYearlySavings(monthPrice, yearPrice);
      String buttonText;
      if (TextUtils.isEmpty(yearlySavings)) {
        buttonText = mActivity.getResources().getString(R.string.best_value);
      } else {
        buttonText = mActivity.getResources().getString(R.string.save_money, yearlySavings);
      }
      if (serviceLevel == ServiceLevel.PLUS) {
        yearlyButton.setPlusButton(mActivity, yearPrice.getPriceString(), 1, buttonText);
      } else if (serviceLevel == ServiceLevel.PREMIUM) {
        yearlyButton.setPremiumButton(mActivity, yearPrice.getPriceString(), 1, buttonText);
      } else if (serviceLevel == ServiceLevel.PRO) {
        yearlyButton.setProButton(mActivity, yearPrice.getPriceString(), 1, buttonText);
      }
    }
    if (monthlyButton != null) {
      monthlyButton.setVisibility(View.VISIBLE);
    }
    if (yearlyButton != null) {
      yearlyButton.setVisibility(View.VISIBLE);
    }

    // The single button's text is rewritten only in the two price CTA variants; otherwise it keeps
    // its upgrade label.
    if (singlePurchaseButton2 != null) {
      singlePurchaseButton2.setVisibility(View.VISIBLE);
      if (TiersPriceCtaTest.showPerMonthCta()) {
        updateSinglePurchasePrice(yearPrice, null);
      } else if (TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
        updateSinglePurchasePrice(yearPrice, getString(R.string.billed_annually));
      }
      if (TiersVisualChangesTest.showUpsellsNoTracks() && serviceLevel == ServiceLevel.PLUS) {
        singlePurchaseButton2.setBackground(mActivity.getResources().getDrawable(R.drawable.green_border_background));
        singlePurchaseButton2.setTextColor(R.color.premium_tier_green);
      }
      if (TiersVisualChangesTest.showUpsellsNoTracks() && useLargeLayout) {
        setCenteredListWidth(purchaseView);
      }
    }
  }

  /**
   * The first event is logged whether or not startPurchase succeeded, and the expanded tracking
   * event is sent only after a successful start.
   */
  @Override
  protected void onTierSelected(ServiceLevel serviceLevel, boolean monthly) {

    final boolean purchased = startPurchase(serviceLevel, monthly);


    if (!purchased) {
      log.warn("startPurchase - something went wrong in startPurchase; aborting", null);
    }

    if (serviceLevel.equals(ServiceLevel.PLUS)) {
      if (monthly) {
        logTierSelection("buy_plus_monthly", "selected_plus_mo");
        if (purchased) {
          trackTierSelection("selected_plus_mo_expanded");
        }
      } else {
        logTierSelection("buy_plus_yearly", "selected_plus_yr");
        if (purchased) {
          trackTierSelection("selected_plus_yr_expanded");
        }
      }
    } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
      if (monthly) {
        logTierSelection("buy_premium_monthly", "selected_premium_mo");
        if (purchased) {
          trackTierSelection("selected_premium_mo_expanded");
        }
      } else {
        logTierSelection("buy_premium_yearly", "selected_premium_yr");
        if (purchased) {
          trackTierSelection("selected_premium_yr_expanded");
        }
      }
    } else if (serviceLevel.equals(ServiceLevel.PRO)) {
      if (monthly) {
        logTierSelection("buy_premium_monthly", "selected_premium_mo");
        if (purchased) {
          trackTierSelection("selected_premium_mo_expanded");
        }
      } else {
        logTierSelection("buy_premium_yearly", "selected_premium_yr");
        if (purchased) {
          trackTierSelection("selected_premium_yr_expanded");
        }
      }
    }
  }

  /**
   * Static, and takes the fragment as an argument, so the transition listener can call it. It
   * fades feature rows from 0.3 to 1 and the single button from 0.4 to 1, each over 250ms.
   * BASIC-tagged rows are skipped; the other rows animate only if their tag equals the viewed
   * level, the call is unblurring, or the plus tier is disabled.
   */
  static void animateListItems(TierExplanationFragment fragment, boolean isUnblurring) {
    if (fragment.featureListView != null) {
      AnimatorSet set = new AnimatorSet();
      set.setInterpolator(new AccelerateInterpolator());
      //Fade in the list items
      for (int i = 0; i < fragment.featureListView.getChildCount(); i++) {
        View view = fragment.featureListView.getChildAt(i);

        // Spacers and the highlight card have no list_item view, so the lookup returns null and
        // the instanceof check skips them.
        view = view.findViewById(R.id.list_item);
        if (view instanceof BaseFeatureListItemSimplified) {
          // The cast expects each simplified row's tag to be a ServiceLevel.
          ServiceLevel level = (ServiceLevel) view.getTag();
          if (level == ServiceLevel.BASIC) {
            continue;
          } else {
            if (level == fragment.serviceLevel || isUnblurring || TiersNoPlusTest.disablePlusTier()) {
              // Alpha drops at once; only the return to full opacity is animated.
              view.setAlpha(.3f);
              ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", .3f, 1f);
              anim.setDuration(250);

              // Each call adds this animator to the set, to run in parallel with the ones added
              // earlier.
              set.playTogether(anim);
            }
          }
        }
      }
      if (fragment.singlePurchaseButton2 != null) {
        fragment.singlePurchaseButton2.setAlpha(.4f);
        ObjectAnimator anim = ObjectAnimator.ofFloat(fragment.singlePurchaseButton2, "alpha", .4f, 1f);
        anim.setDuration(250);

        set.playTogether(anim);
      }
      // The set is handed to an AnimatorStartRunnable posted on the list view's queue, so it runs
      // after the current pass of work on that thread.
      fragment.featureListView.post(new AnimatorStartRunnable(fragment, set));
    }
  }

  /**
   * Maps the viewed tier and the user's tier to a screen name and always sends the tier's show
   * event. An unexpected pair, such as a PREMIUM user on the PLUS page, only logs a warning and
   * sends the show event. PREMIUM and PRO pages always get either a current or a features screen
   * name.
   */
  @Override
  protected void onVisibilityEvent(String calledFrom) {
    if (serviceLevel == null) {
      log.warn("trackScreenName - called from " + calledFrom + " and mServiceLevel is null; aborting!", null);
      return;
    }

    String screenName = null;

    ServiceLevel userServiceLevel = getAccount().info().getServiceLevel();

    if (DEBUG_LOGGING) {
      log.debug("trackScreenName - mServiceLevel = " + serviceLevel.name() + "; userServiceLevel = " + userServiceLevel.name(), null);
    }

    switch (serviceLevel) {
    case BASIC:
      if (userServiceLevel == ServiceLevel.BASIC) {
        screenName = "/tiers/basic/features";
      } else {
        log.warn("trackScreenName - called from " + calledFrom + " with bad case in BASIC case statement", null);
      }
      Tracker2.trackEvent("payment", "show_basic_detail", "android", null);
      break;
    case PLUS:
      if (userServiceLevel == ServiceLevel.PLUS) {
        screenName = "/tiers/plus/current";
      } else if (userServiceLevel == ServiceLevel.BASIC) {
        screenName = "/tiers/plus/features";
      } else {
        log.warn("trackScreenName - called from " + calledFrom + " with bad case in PLUS case statement", null);
      }
      Tracker2.trackEvent("payment", "show_plus_detail", "android", null);
      break;
    case PREMIUM:
      if (userServiceLevel == ServiceLevel.PREMIUM) {
        screenName = "/tiers/premium/current";
      } else {
        screenName = "/tiers/premium/features";
      }
      Tracker2.trackEvent("payment", "show_premium_detail", "android", null);
      break;
    case PRO:
      if (userServiceLevel == ServiceLevel.PRO) {
        screenName = "/tiers/pro/current";
      } else {
        screenName = "/tiers/pro/features";
      }
      Tracker2.trackEvent("payment", "show_pro_detail", "android", null);
      break;
    default:
      break;
    }

    if (screenName != null) {
      if (DEBUG_LOGGING) {
        log.debug("trackScreenName - called from " + calledFrom + ", tracking screenName = " + screenName, null);
      }
      Tracker2.trackScreen(screenName);
    }
  }

  /**
   * If the host already holds payment info, it is applied at once; otherwise this fragment
   * registers and waits. Other kinds of host never pass payment info through here.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (mActivity instanceof NewTierCarouselActivity) {
      NewTierCarouselActivity activity = (NewTierCarouselActivity) mActivity;

      if (activity.getPaymentInfo() != null) {
        onPaymentInfoChanged(activity.getPaymentInfo());
      } else {
        activity.addTierListener(this);
      }
    }
  }

  /**
   * Picks the SKU ids, inflates the tablet layout for large non-headless cases, finds the views,
   * and starts the first refresh. Some views exist in only one layout, which is why other methods
   * null-check the header, divider and title text views. If no payment info has arrived yet,
   * paid-tier purchase areas start out hidden.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    if (DEBUG_LOGGING) {
      log.debug("onCreateView - savedInstanceState is null = " + (savedInstanceState == null), null);
    }

    // Any level other than PLUS, PREMIUM or PRO leaves both SKU ids null.
    if (serviceLevel == ServiceLevel.PLUS) {
      yearSkuId = "plus_1year";
      monthSkuId = "plus_1mon";
    } else if (serviceLevel == ServiceLevel.PREMIUM) {
      yearSkuId = "premium_1year";
      monthSkuId = "premium_1mon";
    } else if(serviceLevel == ServiceLevel.PRO) {
      yearSkuId = "pro_one_1year";
      monthSkuId = "pro_one_1mon";
    }

    if (useLargeLayout && !headlessMode) {
      contentView = inflater.inflate(R.layout.tier_explanation_fragment_tablet, container, false);
    } else {
      contentView = inflater.inflate(R.layout.tier_explanation_fragment, container, false);
    }

    titleView = contentView.findViewById(R.id.evernote_level_text_view);
    descriptionView = contentView.findViewById(R.id.level_explanation_text_view);
    descriptionContainerView = contentView.findViewById(R.id.description_and_feature_list_container_view);
    ScrollView scrollView = contentView.findViewById(R.id.tier_explanation_scroll_view);
    featureListView = contentView.findViewById(R.id.list_of_features_view);
    outerPurchaseView = contentView.findViewById(R.id.outer_purchase_view);
    purchaseView = contentView.findViewById(R.id.purchase_view);
    dividerView = contentView.findViewById(R.id.tef_divider);

    headerView = contentView.findViewById(R.id.header_view);

    backButton = contentView.findViewById(R.id.headless_mode_back_button);

    tierLevelTextView = contentView.findViewById(R.id.tier_level_text_view);

    if (descriptionContainerView != null) {
      descriptionContainerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
    }
    if (useLargeLayout) {
      // On large layouts the title takes the account's own tier color, which requires the account
      // info to be an AccountInfo3.
      titleView.setTextColor(mActivity.getResources().getColor(((AccountInfo3) getAccount().info()).getTierColorRes()));
    }

    ViewUtils.setDefaultRoundedBackground(featureListView, Color.WHITE);
    syncThenRefreshTierView();

    return contentView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregisters from the host so that it no longer calls this fragment after destruction.
    if (mActivity instanceof NewTierCarouselActivity) {
      ((NewTierCarouselActivity) mActivity).removeTierListener(this);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reruns the sync-then-refresh path, so the page shows the account level as it is at resume.
    syncThenRefreshTierView();
  }

  @Override
  public void onStart() {
    super.onStart();

    if (mActivity instanceof TierCarouselActivity) {
      // Price maps are delivered on the main thread into configurePrices. The error slot is
      // ON_ERROR_MISSING, which passes stream errors to RxJavaPlugins.onError, and the onSubscribe
      // consumer does nothing.
      subscription = ((TierCarouselActivity) mActivity).getPriceEvents()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread()).subscribe(
              new Consumer<Map<String, Price>>() {
                @Override
                public void accept(Map<String, Price> stringPriceMap) throws Exception {
                  configurePrices(stringPriceMap);
                }
              }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION,
              Functions.emptyConsumer());
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (subscription != null) {
      // Disposed and cleared, so no price update arrives while stopped and the next onStart
      // subscribes afresh.
      subscription.dispose();
      subscription = null;
    }
  }

  /**
   * Stores the model, writes its SKU prices into any existing buttons, and ends with a full
   * sync-then-refresh. info must be non-null, and its nested SKU fields are read without checks.
   */
  @Override
  public void onPaymentInfoChanged(PaymentInfoModel info) {
    paymentInfoModel = info;

    if (monthlyButton != null) {
      if (serviceLevel == ServiceLevel.PLUS) {
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
          monthlyButton.setPlusNoTracksButton(mActivity, info.skuData.plus.oneTime.monthSku.price, 0);
        } else {
          monthlyButton.setPlusButton(mActivity, info.skuData.plus.oneTime.monthSku.price, 0, null);
        }
      } else if (serviceLevel == ServiceLevel.PREMIUM) {
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
          monthlyButton.setPremiumNoTracksButton(mActivity, info.skuData.premium.oneTime.monthSku.price, 0, null);
        } else {
          monthlyButton.setPremiumButton(mActivity, info.skuData.premium.oneTime.monthSku.price, 0, null);
        }
      } else if (serviceLevel == ServiceLevel.PRO) {
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
          monthlyButton.setProNoTracksButton(mActivity, info.skuData.pro.oneTime.monthSku.price, 0, null);
        } else {
          monthlyButton.setProButton(mActivity, info.skuData.pro.oneTime.monthSku.price, 0, null);
        }
      }
    }

    if (yearlyButton != null) {
      String yearlySavings = info.skuData.plus.oneTime.monthSku.incentive.alipay.amountSaved;
      String buttonText;
      if (TextUtils.isEmpty(yearlySavings)) {
        buttonText = mActivity.getResources().getString(R.string.best_value);
      } else {
        buttonText = mActivity.getResources().getString(R.string.save_money, yearlySavings);
      }
      if (serviceLevel == ServiceLevel.PLUS) {
        yearlyButton.setPlusButton(mActivity, info.skuData.plus.oneTime.yearSku.price, 1, buttonText);
      } else if (serviceLevel == ServiceLevel.PREMIUM) {
        yearlyButton.setPremiumButton(mActivity, info.skuData.premium.oneTime.yearSku.price, 1, buttonText);
      } else if (serviceLevel == ServiceLevel.PRO) {
        yearlyButton.setProButton(mActivity, info.skuData.pro.oneTime.yearSku.price, 1, buttonText);
      }
    }

    if (monthlyButton != null) {
      monthlyButton.setVisibility(View.VISIBLE);
    }

    if (yearlyButton != null) {
      yearlyButton.setVisibility(View.VISIBLE);
    }

    if (singlePurchaseButton2 != null) {
      singlePurchaseButton2.setVisibility(View.VISIBLE);

      if (TiersVisualChangesTest.showUpsellsNoTracks() && serviceLevel == ServiceLevel.PLUS) {
        singlePurchaseButton2.setBackground(mActivity.getResources().getDrawable(R.drawable.green_border_background));
        singlePurchaseButton2.setTextColor(R.color.premium_tier_green);
      }

      if (TiersVisualChangesTest.showUpsellsNoTracks() && useLargeLayout) {
        setCenteredListWidth(purchaseView);
      }
    }

    // The refresh rebuilds the purchase area with the new model, which may now show buttons that
    // were hidden for lack of payment info.
    syncThenRefreshTierView();
  }

  @Override
  protected void onPricesUnavailable() {
    // No prices are available, so the buttons get placeholder labels.
    updatePriceButtons();
  }

  @Override
  protected String getFragmentName() {
    // A fixed name reported to the base class.
    return "TierExplanationFragment";
  }
}
