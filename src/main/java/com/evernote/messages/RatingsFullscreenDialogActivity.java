/*
 * Detailed rating form with an overall score and per-category scores plus free-text feedback. It
 * collects the EvernoteRatingWidget children of ratings_container in layout order; the first is
 * the overall score, pre-filled from OVERAL_RATING_EXTRA, and submit is enabled only when every
 * widget has a non-zero rating. Ratings and feedback text are saved and restored across
 * recreation. Submitting tracks events, runs FeedbackSubmitTask on a new thread, sends
 * per-category scores, opens RatingThanksDialog and finishes.
 */
package com.evernote.messages;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.EvernoteRatingWidget;
import com.evernote.util.TabletDetector;
import com.evernote.util.LocaleHelper;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;

import logging.Logger2;

public class RatingsFullscreenDialogActivity extends MaterialLargeDialogActivity implements EvernoteRatingWidget.RatingChangeListener {
	protected final static Logger2 LOGGER = Logger2.getLogger(RatingsFullscreenDialogActivity.class);
	private ViewGroup ratingsContainer;

	// index 0 is the overall rating, which is tracked separately as "rated_app"
	private static final String[] RATING_KEYS = new String[] { null, "rated_ease", "rated_features", "rated_performance", "rated_stability", "rated_translated" };
	/**
	 * Widget i lines up with RATING_KEYS[i], so the layout order fixes which analytics key each
	 * score is sent under.
	 */
	private ArrayList<EvernoteRatingWidget> ratingWidgets = new ArrayList<EvernoteRatingWidget>();
	protected EvernoteEditText feedbackInput;
	private View submitButton;
	
	/**
	 * Disables submit and dims it to half alpha at the first zero; e.g. ratings {4, 3, 0, 5, 2}
	 * stop at the third entry.
	 */
	private void updateSubmitState() {
		short[] ratings = collectRatings();
		for (short rating : ratings) {
			if (rating == 0) {
				submitButton.setEnabled(false);
				submitButton.setAlpha(0.5F);
				return;
			}
		}
		submitButton.setEnabled(true);
		submitButton.setAlpha(1F);
	}

	private short[] collectRatings() {
		// Returns null when no widget was found, which also makes onSaveInstanceState skip storing
		// ratings.
		if (ratingWidgets.isEmpty()) {
			return null;
		}

		short[] ratings = new short[ratingWidgets.size()];
		
		for (int i = 0; i < ratings.length; ++i) {
			ratings[i] = (short) ratingWidgets.get(i).getLeadingCheckedCount();
		}

		return ratings;
	}

	@Override
	public void onRatingChanged(EvernoteRatingWidget view, int id, final int rating) {
		// When id is 0 the full check runs and can re-enable submit; for any other id a rating of
		// 0 only disables it.
		if(id == 0) {
			updateSubmitState();
		} else if(rating == 0) {
				submitButton.setEnabled(false);
				submitButton.setAlpha(0.5F);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(android.R.anim.slide_in_left);

		// Phones are locked to portrait; tablets keep free rotation.
		if (!TabletDetector.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.ratings_fullscreen_dialog_layout);
		ratingsContainer = (ViewGroup) findViewById(R.id.ratings_container);
		feedbackInput = (EvernoteEditText) findViewById(R.id.feedback_msg);
		submitButton = findViewById(R.id.submit_button);

		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker2.trackEvent("app_rater", "dismissed_categories_rater", "", null);
				RatingsFullscreenDialogActivity.this.finish();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label records only whether any feedback text was typed, not its content.
				Tracker2.trackEvent("app_rater", "submitted_categories_rater", feedbackInput.getText().length() > 0 ? "with_feedback" : "without_feedback", null);
				(new Thread(new FeedbackSubmitTask(RatingsFullscreenDialogActivity.this))).start();
				sendRatingsAnalytics();
				final Intent intent = new Intent(RatingsFullscreenDialogActivity.this, RatingThanksDialog.class);
				RatingsFullscreenDialogActivity.this.startActivity(intent);
				RatingsFullscreenDialogActivity.this.finish();
			}
		});

		//Iterate on all the sub-views looking for instances of EvernoteRatingWidget and setting the listener to this.
		for (int i = 0; i < ratingsContainer.getChildCount(); i++) {
			final View v = ratingsContainer.getChildAt(i);
			// Only direct children of the container are scanned, so widgets nested deeper are not
			// collected.
			if(v != null && v instanceof EvernoteRatingWidget) {
				ratingWidgets.add((EvernoteRatingWidget)v);
				((EvernoteRatingWidget)v).setRatingChangeListener(this);
			}
		}
		
		if (savedInstanceState != null) {
			final short[] ratings = savedInstanceState.getShortArray("SI_RATINGS_ARRAYLIST");
			if (ratings != null) {
				// A saved array of a different length is logged and skipped whole, leaving every
				// widget unrated.
				if (ratings.length != ratingWidgets.size()) {
					LOGGER.error("setRatings(): amount of ratings not match to list size", null);
				} else {
					for (int i = 0; i < ratings.length; ++i) {
						ratingWidgets.get(i).setRating(ratings[i], true);
					}
				}
			}

			final String feedbackString = savedInstanceState.getString("SI_RATINGS_FEEDBACK", null);
			if (feedbackString != null) {
				feedbackInput.setText(feedbackString);
			}
		} else if(ratingWidgets.size() > 0){
			final Intent i = getIntent();
			// A missing extra reads as 0, which leaves the overall widget empty.
			final int overallRating = i.getIntExtra("OVERAL_RATING_EXTRA", 0);
			if(overallRating != 0)
				ratingWidgets.get(0).setRating(overallRating,true);
		}		
		//check if we need to show the translation card
		int visibility = View.GONE;
		// The translation row, with its title and separator, is visible only when the locale is
		// not English.
		if(!LocaleHelper.isEnglish()) {
			visibility = View.VISIBLE;
		}
		ratingsContainer.findViewById(R.id.ratings_translated_title).setVisibility(visibility);
		ratingsContainer.findViewById(R.id.ratings_translated_widget).setVisibility(visibility);
		ratingsContainer.findViewById(R.id.ratings_translated_separator).setVisibility(visibility);
		// Runs after restore or pre-fill so the button reflects ratings already set.
		updateSubmitState();
		Tracker2.trackEvent("app_rater", "saw_categories_rater", "", null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		final short[] ratings = collectRatings();
		if (ratings != null) {
			outState.putShortArray("SI_RATINGS_ARRAYLIST", ratings);
		}

		final String feedback = feedbackInput.getEditableText().toString();
		// Empty feedback is not saved, so restore finds null and leaves the field as it is.
		if (!TextUtils.isEmpty(feedback)) {
			outState.putString("SI_RATINGS_FEEDBACK", feedback);
		}
	}

	/**
	 * Negative counts are clamped to 0 before narrowing to a byte.
	 */
	protected byte getRating(int index) {
		int rating = ratingWidgets.get(index).getLeadingCheckedCount();
		return (byte) (rating < 0 ? 0 : rating);
	}

	protected void sendRatingsAnalytics() {
		// Bounded by both the key table and the widget list; null keys and zero ratings send
		// nothing, e.g. widget 2 rated 4 sends "rated_features" with "4".
		final int maxRatings = Math.min(RATING_KEYS.length, ratingWidgets.size());
		for (int i = 0; i < maxRatings; ++i) {
			if (RATING_KEYS[i] != null && ratingWidgets.get(i).getLeadingCheckedCount()> 0) {
				Tracker2.trackEvent("app_rater", RATING_KEYS[i], Integer.toString(ratingWidgets.get(i).getLeadingCheckedCount()), null);
			}
		}
	}

	@Override
	public MessageCard2.CardId getResult() {
		return null;
	}
}
