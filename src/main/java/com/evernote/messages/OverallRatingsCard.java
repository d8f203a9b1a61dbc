/*
 * Supplies a message card that asks the user for an overall star rating. updateStatus decides
 * whether the card may appear: it builds a store rate intent and, when one exists or a dev build
 * has its rater test group overridden, defers to AppRaterTest; otherwise it marks the card as
 * unwanted. The card supplies no title, body, icon or action buttons itself; its content comes
 * from OverallRatingView, which inflates a rating layout and listens for a rating. A rating of 5
 * opens the store prompt, any other value opens the detailed ratings screen with that rating, and
 * the card is then dismissed.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.tests.AppRaterTest;
import com.evernote.client.tracker.Tracker2;
import com.evernote.common.util.AppStoreUtils;
import com.evernote.ui.widget.EvernoteRatingWidget;
import com.evernote.util.Global2;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class OverallRatingsCard implements CardProducer {
	protected final static Logger2 LOGGER = Logger2.getLogger(OverallRatingsCard.class);
	
    private static boolean DEBUG = !Evernote.isPublicBuild();

	@Override
	public CustomCard.CardActions getCardActions(Activity ctx,	final Account account, com.evernote.messages.MessageCard2.CardType cardType) {
		// size() is 0, so no action indices are offered; getLabel only turns an index into text
		// and onAction reports nothing handled.
		return new CustomCard.CardActions() {
			@Override
			public int size() {
				return 0;
			}

			@Override
			public String getLabel(int n) {
				return Integer.toString(n);
			}

			@Override
			public boolean onAction(int n) {
				return false;
			}
		};
	}

	@Override
	public String getTitle(Context ctx, Account account, com.evernote.messages.MessageCard2.CardType cardType) {
		// The visible content comes from getCustomCard, so title, body, highlight text and icon
		// are left null or zero.
		return null;
	}

	@Override
	public String getBody(Context ctx, Account account, com.evernote.messages.MessageCard2.CardType cardType) {
		return null;
	}
	
	@Override
	public String getHighlightableBodyText(Context ctx, Account account, com.evernote.messages.MessageCard2.CardType cardType) {
		return null;
	}
	
	@Override
	public int getIcon(Context ctx, Account account, com.evernote.messages.MessageCard2.CardType cardType) {
		return 0;
	}

	@Override
	public CustomCard getCustomCard(Activity ctx, final Account account, final MessageCard2.CardType cardType) throws Exception {
		return new OverallRatingView(ctx, cardType);
	}

	@Override
	public void dismissed(Context ctx, Account account, com.evernote.messages.MessageCard2.CardType cardType, boolean bDismissed) {
		//do nothing
	}
	
	@Override
	public void shown(Context ctx, Account account, MessageCard2.CardType cardType) {
		// Records one "saw_app_rater" event each time the card is shown.
		Tracker2.trackEvent("app_rater", "saw_app_rater", "", null);
	}

	@Override
	public boolean wantToShow(Context ctx, Account account, com.evernote.messages.MessageCard2.CardType cardType) {
		// Returns true unconditionally; the real gating happens in updateStatus through
		// MessageManager.setWantToShow.
		return true;
	}

	@Override
	public void updateStatus(MessageManager mgr, final Account account, MessageCard2.CardStatus status, Context ctx) {
		try {
			final boolean canShowRaterMgs; 
			final Intent rateOnStoreIntent = AppStoreUtils.buildRateIntent(ctx, AppStoreUtils.KnownApp.EVERNOTE);
			// Without a store rate intent the rater is only enabled for an overridden test group.
			if(rateOnStoreIntent != null || (Global2.features().isDevBuild() && GtmExperiment.APP_RATER_TEST.getBaseTest().isGroupOverridden())) {
				canShowRaterMgs = AppRaterTest.shouldEnableAppRaterMessage(ctx, account, status);
			} else {
				canShowRaterMgs = false;
				LOGGER.info("AppRaterTest.shouldEnableAppRaterMessage was not called because MarketUtils.getRateAppIntent for EN returned null", null);
			}
			// The computed flag is stored on the status; an exception while building the intent or
			// querying the test is logged and leaves the status untouched.
			MessageManager.setWantToShow(status,canShowRaterMgs);
        } catch (Exception e) {
        	LOGGER.error("wantToShow(): error:", e);
		}	 
	}
	
	/**
	 * Custom card content; cardCallback is the card type that gets dismissed once the user has
	 * rated.
	 */
	class OverallRatingView implements CustomCard, EvernoteRatingWidget.RatingChangeListener {
		View rootView;
		Context context;
		final MessageCard2.CardType cardCallback;
		
		OverallRatingView(final Context context, final MessageCard2.CardType cardCallback) {
			super();
			this.context = context;
			this.cardCallback = cardCallback;
		}

		@Override
		public View createView(Context context, AccountInfo2 accountInfo, ViewGroup parent) {
	        // The context passed here replaces the constructor's, and it is the one later used to
	        // start the follow-up activities.
	        this.context = context;
	        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Inflated without a parent and not attached; the caller places the returned rootView.
	        final View ratingDialogView   = inflater.inflate(R.layout.ratings_overall_dialog_layout , null, false);
	        this.rootView = ratingDialogView;
	        
			   final EvernoteRatingWidget overallRatingWidget	= (EvernoteRatingWidget) rootView.findViewById(R.id.overall_rating);
			   rootView.findViewById(R.id.close_button).setOnClickListener(new AppRaterDismissListener(this, accountInfo));
		       overallRatingWidget.setRatingChangeListener(this);
		       ViewUtils.setDefaultRoundedBackground(rootView, Color.WHITE);
		
		    return rootView;
		}

		@Override
		public void onRatingChanged(final EvernoteRatingWidget view, int id,final int rating) {
			Tracker2.trackEvent("app_rater", "rated_app", Integer.toString(rating), null);
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Example: a rating of 3 starts the detailed screen with OVERAL_RATING_EXTRA =
					// 3, which pre-fills its first widget; a rating of 5 goes straight to the
					// store prompt. NEW_TASK lets startActivity work when context is not an
					// Activity.
					if(rating != 5) {
						Intent dialog = new Intent(context, RatingsFullscreenDialogActivity.class);
						dialog.putExtra("OVERAL_RATING_EXTRA", rating);
						dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(dialog);				
					} else {
						Intent dialog = new Intent(context, RatingAskStoreDialog.class);
						dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(dialog);
					}
						
					// Dismissal waits another 600 ms after the 500 ms launch delay, so the card
					// disappears about 1.1 s after the rating.
					rootView.postDelayed(new Runnable() {
						@Override
						public void run() {
							MessageManager.getInstance().dismissCard(null, cardCallback, true);
						}
					},600);
				}
			},500);
		}
	}
}
