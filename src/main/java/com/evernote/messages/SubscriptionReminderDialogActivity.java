/*
 * Shows a reminder dialog that invites a non-subscriber to buy the tier they last picked. onCreate
 * reads that choice into selectedTier from preferences, reports and tracks the impression, and
 * wires the two buttons. onStart fills the title, message and cover for the plus or premium tier,
 * or finishes when the choice is neither, and listens for prices from the billing fragment.
 * Accepting buys the matching SKU once prices are known and otherwise opens the tier carousel.
 * onStop stops the price listener and marks the dialog card dismissed when the activity is
 * finishing.
 */
package com.evernote.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.account.ServiceLevel;
import app.promo.Promotion;
import logging.Logger2;
import io.reactivex.schedulers.Schedulers;
import promotion.PromotionManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import io.reactivex.disposables.Disposable;

import com.evernote.AppPreferences;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.obnevio.oldEverTask.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SubscriptionReminderDialogActivity extends BetterFragmentActivity {

	protected static final Logger2 LOGGER = Logger2.create(SubscriptionReminderDialogActivity.class);

	private FrameLayout coverLayout;
	private ImageView coverImage;

	@Nullable private BillingFragmentInterface billingFragment;
	private Map<String, Price> prices;
	@Nullable private Disposable priceSubscription;
	/**
	 * This default holds only until onCreate replaces it with the stored choice.
	 */
	protected String selectedTier = "selected_plus_mo";

	/**
	 * Reporting the impression has no effect on the dialog; both outcomes are just logged.
	 */
	private final PromotionManager.ShownListener promotionsShownListener = new PromotionManager.ShownListener() {

		@Override
		public void onFailure() {
			LOGGER.error("mPromotionsShownInterface/errorReportingPromotionsShown - called", null);
		}

		@Override
		public void onSuccess(List<Promotion> promotions) {
			LOGGER.debug("mPromotionsShownInterface/promotionShownSucceeded - called", null);
		}
	};

	/**
	 * Any choice not recognised as plus, including premium and unknown or empty ids, opens the
	 * carousel at the premium level.
	 */
	protected void openTierCarousel() {
		Intent goToTierCarousel = PromotionManager.isPlusPromotion(selectedTier) ? TierCarouselActivity.createTaskIntent(getAccount(),this,true, ServiceLevel.PLUS, "ctxt_cartabandon_dialog_plus")
				: TierCarouselActivity.createTaskIntent(getAccount(),this,true, ServiceLevel.PREMIUM, "ctxt_cartabandon_dialog_premium");
		startActivity(goToTierCarousel);
	}

	protected void purchaseSelectedTier() {

		String sku;
		// Maps the tier id to a SKU; for example "selected_premium_yr" becomes "premium_1year".
		switch (selectedTier) {
			case "selected_plus_yr":
				sku = "plus_1year";
				break;
			case "selected_plus_mo":
				sku = "plus_1mon";
				break;
			case "selected_premium_yr":
				sku = "premium_1year";
				break;
			case "selected_premium_mo":
				sku = "premium_1mon";
				break;
			default:
				// An unknown id gives no SKU, which sends the user to the carousel below.
				sku = null;
		}

		// A purchase starts only when a billing fragment exists, at least one price map has
		// arrived, and it lists this SKU; before prices load, the user lands in the carousel
		// instead.
		if(billingFragment !=null && prices!=null && sku!= null && prices.containsKey(sku)) {
			billingFragment.purchaseItem(sku, this);
		}else{
			openTierCarousel();
		}
	}

	/**
	 * The id must name a TextView, or the cast fails; the view is made visible after its text is
	 * set.
	 */
	protected void setTextAndShow(int id, CharSequence text){
		View v = findViewById(id);
		((TextView)v).setText(text);
		v.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The billing fragment can be null, in which case results go only to the base class.
		if (billingFragment != null) {
			billingFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscription_reminder_dialog);

		coverLayout = (FrameLayout) findViewById(R.id.dialog_cover);
		coverImage = (ImageView) findViewById(R.id.dialog_cover_image);

		TextView tierCarouselBtn = (TextView)findViewById(R.id.info_button);
		tierCarouselBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTierCarousel();
			}
		});

		billingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, null, "ctxt_cartabandon_dialog_plus");

		// With no stored choice this is the empty string, which matches neither tier: no
		// impression is reported and onStart finishes the dialog.
		selectedTier = AppPreferences.getDefaultString("latest_selected_promotion_id","");
		String promoId = null;
		if(PromotionManager.isPlusPromotion(selectedTier)){
			promoId =  "msg_cartAbandon_plus_mobile";
		}else if(PromotionManager.isPremiumPromotion(selectedTier)){
			promoId = "msg_cartAbandon_premium_mobile";
		}
		//report the promotion is impressed
		if(promoId != null) {
			PromotionManager.promotionsShownAsync(getAccount(), Collections.singletonList(promoId), promotionsShownListener);
		}
		// The context label is premium for every choice that is not plus, including an empty one.
		Tracker2.trackEvent("upgrade_basic", "saw_upsell",
				(PromotionManager.isPlusPromotion(selectedTier))?"ctxt_cartabandon_dialog_plus":"ctxt_cartabandon_dialog_premium");

		View.OnClickListener declineListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker2.trackEvent("upgrade_basic", "set_reminder",
						(PromotionManager.isPlusPromotion(selectedTier))?"ctxt_cartabandon_dialog_plus":"ctxt_cartabandon_dialog_premium");
				// Finishing makes isFinishing true in onStop, so declining also marks the card
				// dismissed.
				finish();
			}
		};
		//Negative Button
		setTextAndShow(R.id.negative_button, getString(R.string.card_not_now));
		findViewById(R.id.negative_button).setOnClickListener(declineListener);

		View.OnClickListener acceptListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker2.trackEvent("upgrade_basic", "accepted_upsell",
						(PromotionManager.isPlusPromotion(selectedTier))?"ctxt_cartabandon_dialog_plus":"ctxt_cartabandon_dialog_premium");
				purchaseSelectedTier();
			}
		};

		setTextAndShow(R.id.positive_button, getString(R.string.upgrade));
		findViewById(R.id.positive_button).setOnClickListener(acceptListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(billingFragment !=null){
			// Prices are delivered on the main thread, where purchaseSelectedTier reads them, and
			// each emission replaces the whole map. The subscription is made here and disposed in
			// onStop, so it is renewed each time the dialog becomes visible.
			priceSubscription = billingFragment.observePriceEvents().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, Price>>() {
				@Override
				public void accept(Map<String, Price> prices) throws Exception {
					SubscriptionReminderDialogActivity.this.prices =prices;
				}
			}, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
		}

		// The cast requires the cover image's parent to supply margin layout parameters.
		final ViewGroup.MarginLayoutParams coverLayoutParams = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
		if (PromotionManager.isPlusPromotion(selectedTier)) {

			setTextAndShow(R.id.title, getString(R.string.subscription_reminder_dialog_title_plus));

			coverLayout.setBackgroundColor(getResources().getColor(R.color.plus_tier_blue));
			setTextAndShow(R.id.message, getString(R.string.plus_description_gnome));
			coverImage.setImageResource(R.drawable.vd_tiers_plus_horizontal);
			coverLayoutParams.width = (int) getResources().getDimension(R.dimen.subscription_reminder_dialog_cover_image_width_plus);
			coverLayoutParams.height = (int) getResources().getDimension(R.dimen.subscription_reminder_dialog_cover_image_height);
			coverImage.setLayoutParams(coverLayoutParams);
		} else if (PromotionManager.isPremiumPromotion(selectedTier)) {

			setTextAndShow(R.id.title, getString(R.string.subscription_reminder_dialog_title_premium));

			coverLayout.setBackgroundColor(getResources().getColor(R.color.new_evernote_green));

			setTextAndShow(R.id.message, getString(R.string.premium_description_gnome));
			coverImage.setImageResource(R.drawable.vd_tiers_premium_horizontal);
			coverLayoutParams.width = (int) getResources().getDimension(R.dimen.subscription_reminder_dialog_cover_image_width_premium);
			coverLayoutParams.height = (int) getResources().getDimension(R.dimen.subscription_reminder_dialog_cover_image_height_premium);
			coverLayoutParams.setMargins(0, 0, 0, 0);
		} else {
			// A choice that is neither plus nor premium leaves nothing to show, so the dialog
			// closes at once.
			finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(priceSubscription != null) {
			priceSubscription.dispose();
			priceSubscription = null;
		}
		// A stop caused by another screen or a configuration change leaves the card state as it
		// is; only a real finish records the dismissal.
		if (isFinishing()) {
			MessageManager.getInstance().updateCardState(MessageCard2.CardId.SUBSCRIPTION_REMINDER_DIALOG, MessageCard2.CardState.DISMISSED);
		}
	}

	@Override
	public boolean isPinLockable() {
		return false;
	}

	@Override
	public String getGAName() {
		return "SubscriptionReminderDialogActivity";
	}

}
