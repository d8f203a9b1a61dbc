/*
 * Simplified feature row. onFinishInflate caches the description and check-mark views, so bind
 * depends on inflation having finished first. bind sets the description text, then shows or dims
 * the row by comparing the current service level with the feature's tier. It adds value text for
 * device-count and quota features and applies a tier highlight color.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.account.ServiceLevel;

import com.evernote.AppPreferences;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.tiers.FeatureCatalog;
import com.evernote.tiers.FeatureFlag;
import com.evernote.util.ErrorReporter;
import com.obnevio.oldEverTask.R;

public class BaseFeatureListItemSimplified extends LinearLayout {

    private TextView descriptionView;

    private TextView checkMarkView;

    public BaseFeatureListItemSimplified(Context context) {
        super(context);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Turns the check mark into a visible text label that matches the description's font size,
     * with its end margin cleared; it is used for rows that show a value instead of a plain mark.
     */
    private void styleCheckMark() {
        checkMarkView.setVisibility(VISIBLE);
        checkMarkView.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(getContext()));
        checkMarkView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionView.getTextSize());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) checkMarkView.getLayoutParams();
        layoutParams.rightMargin = 0;
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        layoutParams.setMarginEnd(0);
    }

    public void bind(ServiceLevel currentServiceLevel, FeatureFlag featureFlag, String highlightFlag, boolean isMonthly) {
        Context context = getContext();
        boolean highlight;

        // Handle string
        if (featureFlag.featureClass.equals("QUOTA_LEVEL")) {
            descriptionView.setText(context.getString(featureFlag.version, AppPreferences.AccountLimitsCache.getUploadLimitText(currentServiceLevel)));
        } else {
            descriptionView.setText(context.getString(featureFlag.version));
        }

        // Handle checkmark visibility
        highlight = currentServiceLevel.getValue() >= featureFlag.tier.getValue();

        // highlight is true when the current level's value is at least the tier's value; for
        // example, a feature whose tier equals the current level is shown as included.
        if (highlight) {
            checkMarkView.setVisibility(VISIBLE);
            descriptionView.setTextColor(Color.BLACK);
        } else {
            checkMarkView.setVisibility(INVISIBLE);
            descriptionView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_b8));
        }

        // Handle special cases
        if (FeatureFlag.matchesFeatureClass(featureFlag, "DEVICE_COUNT")) {
            // This runs after the visibility step, so device-count and quota rows always show the
            // check mark text, even when the row was dimmed above.
            styleCheckMark();
            checkMarkView.setText(currentServiceLevel == ServiceLevel.BASIC ? R.string.up_to_2 : R.string.unlimited);
        } else if (FeatureFlag.matchesFeatureClass(featureFlag, "QUOTA_LEVEL")) {
            styleCheckMark();
            checkMarkView.setText(AppPreferences.AccountLimitsCache.getUploadLimitText(currentServiceLevel));
        }

        // Handle highlight
        if (FeatureFlag.matchesFeatureClass(featureFlag, highlightFlag) &&
                FeatureCatalog.serviceLevelContainsFeature(currentServiceLevel, featureFlag.featureClass)) {
            // The color comes from the current level when the plan is monthly or the upsell test
            // is off. For a yearly plan with the test on, PREMIUM's color is used.
            ServiceLevel tierColor = isMonthly || !TiersVisualChangesTest.showUpsellsNoTracks() ?
                    currentServiceLevel : ServiceLevel.PREMIUM;
            int highlightColor = FeatureCatalog.getTierColor(tierColor);
            checkMarkView.setTextColor(highlightColor);
            descriptionView.setTextColor(highlightColor);
        }

        // Update tag
        setTag(featureFlag.tier);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        descriptionView = (TextView) findViewById(R.id.feature_description_text_view);
        checkMarkView = (TextView) findViewById(R.id.feature_check_mark);
    }
}
