/*
 * Handles a click on the country choice screen. The view's id picks which of the two stored
 * country strings is saved as the confirmed country, and the activity is then finished. A click on
 * a view with any other id does nothing and leaves the screen open.
 */
package com.evernote.ui;

import android.view.View;

import app.location.MetricsConstants;

import com.obnevio.oldEverTask.R;

class CountryChoiceClickListener implements View.OnClickListener {

    final CountryChoiceActivity activity;
    final String guessedCountry;
    final String localeCountry;

    CountryChoiceClickListener(CountryChoiceActivity countryChoiceActivity, String guessedCountry, String localeCountry) {
        this.activity = countryChoiceActivity;
        this.guessedCountry = guessedCountry;
        this.localeCountry = localeCountry;
    }

    @Override
    public void onClick(View view) {
        // A view without an id cannot match either option, so it is ignored.
        if (view.getId() == View.NO_ID) {
            return;
        }

        if (view.getId() == R.id.guessed_country) {
            MetricsConstants.setConfirmedCountry(this.activity, this.guessedCountry);
            this.activity.finish();
        } else if (view.getId() == R.id.locale_country) {
            MetricsConstants.setConfirmedCountry(this.activity, this.localeCountry);
            this.activity.finish();
        }
    }
}
