/*
 * Store prompt reached after a 5-star overall rating. Viewing, accepting and dismissing each send
 * their own "app_rater" event; the rate button opens the store rate intent in a new task, and both
 * buttons close the dialog.
 */
package com.evernote.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.client.tracker.Tracker2;
import com.evernote.common.util.AppStoreUtils;
import com.evernote.ui.BetterActivity;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class RatingAskStoreDialog extends BetterActivity {
	protected final static Logger2 LOGGER = Logger2.getLogger(RatingAskStoreDialog.class);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tracker2.trackEvent("app_rater", "saw_store_prompt", "", null);
		setContentView(R.layout.ratings_ask_store_dialog_layout);
		findViewById(R.id.rate_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If buildRateIntent returns null or the store cannot be opened, the exception is
				// logged, no acceptance is tracked, and the dialog still finishes.
				try {
					final Intent rateOnStoreIntent = AppStoreUtils.buildRateIntent(RatingAskStoreDialog.this, AppStoreUtils.KnownApp.EVERNOTE);
					rateOnStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					RatingAskStoreDialog.this.startActivity(rateOnStoreIntent);
					Tracker2.trackEvent("app_rater", "accepted_store_prompt", "", null);
				} catch (Exception e) {
					LOGGER.error("onClick():startActivity error:", e);
				}			
				RatingAskStoreDialog.this.finish();
			}
		});
		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker2.trackEvent("app_rater", "dismissed_store_prompt", "", null);
				RatingAskStoreDialog.this.finish();
			}
		});
	}
}
