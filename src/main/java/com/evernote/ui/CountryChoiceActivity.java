/*
 * Settles the user's country by comparing a stored guess, the "CountryGuessed" preference, with
 * the default locale's country. If there is no guess, or the guess equals the locale country, the
 * locale country is saved as confirmed and the activity finishes without showing choices.
 * Otherwise the progress view is hidden and two buttons labeled with the two country names share
 * one CountryChoiceClickListener.
 */
package com.evernote.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.obnevio.oldEverTask.R;
import app.location.MetricsConstants;
import logging.Logger2;

import java.util.Locale;

public class CountryChoiceActivity extends ENActivity {

    protected static final Logger2 logger = new Logger2(CountryChoiceActivity.class.getSimpleName(), null);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.country_dialog);

        @SuppressWarnings("deprecation")
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String guessedCountry = prefs.getString("CountryGuessed", null);

        String localeCountry = null;
        try {
            // Any failure reading the locale is logged and the fallback below applies.
            localeCountry = Locale.getDefault().getCountry();
        } catch (Exception e) {
            logger.error("Error getting country from locale", e);
        }

        // A locale that has a language but no country gives an empty code, which becomes "US"
        // here.
        if (TextUtils.isEmpty(localeCountry)) {
            localeCountry = Locale.US.getCountry();
        }

        if (guessedCountry == null) {
            MetricsConstants.setConfirmedCountry(this, localeCountry);
            logger.warn("Couldn't guess a country, so setting locale country as confirmed", null);
            finish();
            return;
        } else if (guessedCountry.equals(localeCountry)) {
            MetricsConstants.setConfirmedCountry(this, localeCountry);
            logger.info("Country guess matched locale country so setting locale country as confirmed", null);
            finish();
            return;
        }

        // The choice buttons are shown only when the guess and the locale disagree.
        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.buttons).setVisibility(View.VISIBLE);

        final Button guess = findViewById(R.id.guessed_country);
        guess.setText(MetricsConstants.getCountryName(guessedCountry));

        final Button locale = findViewById(R.id.locale_country);
        locale.setText(MetricsConstants.getCountryName(localeCountry));

        final CountryChoiceClickListener listener = new CountryChoiceClickListener(this, guessedCountry, localeCountry);

        findViewById(R.id.guessed_country).setOnClickListener(listener);
        findViewById(R.id.locale_country).setOnClickListener(listener);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored.
    }

}
