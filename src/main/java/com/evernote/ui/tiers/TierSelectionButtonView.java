/*
 * A LinearLayout used as a tier purchase button, showing a price line and a sub-line found by id
 * among its own inflated children. Most public setters first call bindViews, which looks up both
 * TextViews, resets the price text size to 20dp and makes both lines visible; they then fill in
 * the text and apply a rounded colour background or a border drawable for one tier. Paid-tier
 * setters go through setPriceWithStyles, which wraps the amount in a per-month or per-year string
 * and styles the amount and the period separately. setFromItunesTips and setTextColor do not bind,
 * so a binding setter must run first.
 */
package com.evernote.ui.tiers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import app.account.ServiceLevel;

import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.TextStyleSpan;
import com.evernote.util.StringUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class TierSelectionButtonView extends LinearLayout {

    protected static final Logger2 LOG = new Logger2("TierSelectionButtonView", null);

    public TierSelectionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TierSelectionButtonView(Context context) {
        super(context);
    }

    public TierSelectionButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Null until bindViews runs; each binding call looks them up again.
     */
    private TextView priceTextView;
    private TextView subTextView;

    private void bindViews() {
        priceTextView = (TextView) findViewById(R.id.price_text_view);
        subTextView = (TextView) findViewById(R.id.sub_text_view);

        // dpToPx converts to pixels, hence the px unit. Because every setter rebinds, a size,
        // visibility or GONE state set earlier is reset each time.
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NetworkUtils.dpToPx(20));
        priceTextView.setVisibility(VISIBLE);
        subTextView.setVisibility(VISIBLE);
    }

    /**
     * Uses the default price and period styles.
     */
    private void setPriceAndSub(Context context, String price, int months, String sub) {
        setPriceWithStyles(context, price, months, sub, null, null);
    }

    private void setPriceWithStyles(Context context, String price, int months, String sub,
            Integer priceTextStyleRes, Integer priceTextPeriodStyleRes) {
        bindViews();

        // A null price becomes "", so the period string is still formatted, only without an
        // amount.
        if (price == null){
            LOG.warn("doPlusAndPremiumSharedSetup - price is null; setting it to empty string", null);
            price = "";
        }

        // A null sub hides the sub-line. Any other value is shown, because bindViews has just made
        // it visible.
        if (sub == null){
            subTextView.setVisibility(GONE);
        } else {
            subTextView.setText(sub);
        }

        priceTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        subTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final Resources resources = context.getResources();
        // Keeps the bare amount so that setTextAndScaleToSingleLine can style it separately inside
        // the full period string.
        final String priceString = price;
        // months of 0 selects the per-month string and any other value the per-year string. For
        // example months 12 with price "2.99" formats per_year with "2.99".
        int timeResourceId = months == 0 ? R.string.per_month : R.string.per_year;
        price = resources.getString(timeResourceId, price);

        // Null style arguments fall back to the default price and period styles.
        if (priceTextStyleRes == null) {
            priceTextStyleRes = R.style.tier_selection_button_price_style;
        }

        if (priceTextPeriodStyleRes == null) {
            priceTextPeriodStyleRes = R.style.tier_selection_button_price_period_style;
        }

        TextStyleSpan perMonthTextSpan = new TextStyleSpan(getContext(), priceTextPeriodStyleRes);
        TextStyleSpan priceTextSpan = new TextStyleSpan(getContext(), priceTextStyleRes);

        StringUtils.setTextAndScaleToSingleLine(priceTextView, price, priceString, perMonthTextSpan, priceTextSpan, 5,
                                                0, 10);
    }

    /**
     * Applies a rounded background in the resolved colour, plus 4px raw horizontal padding that is
     * not scaled for density.
     */
    private void setBackgroundColor(Context context, @ColorRes int colorRes) {
        ViewUtils.setDefaultRoundedBackground(this, context.getResources().getColor(colorRes));
        setPadding(4, 0, 4, 0);
    }

    /**
     * Shows either the continue-with-basic or the current-plan label, with no sub-line and the
     * basic colour.
     */
    public void setBasicState(Context context, boolean shouldContinueWithBasic) {
        bindViews();
        final Resources res = context.getResources();
        if (shouldContinueWithBasic) {
            priceTextView.setText(res.getString(R.string.continue_with_basic));
        } else {
            priceTextView.setText(res.getString(R.string.your_current_plan));
        }
        subTextView.setVisibility(GONE);
        setBackgroundColor(context, R.color.basic_purchase_button);
    }

    @SuppressLint("ResourceAsColor")
    public void setPlusButton(Context context, String price, int months, String sub) {
        setPriceAndSub(context, price, months, sub);
        // Uses the same months==0 test as the period string, so monthly wording and monthly colour
        // go together.
        if(months==0){
            setBackgroundColor(context,R.color.plus_purchase_button_monthly);
        }
        else{
            setBackgroundColor(context,R.color.plus_purchase_button_yearly);
        }
    }

    /**
     * Passes months 0, so the price reads with per-month wording while the background uses the
     * yearly Plus colour.
     */
    public void setPlusYearlyButton(Context context, String price, String sub) {
        setPriceAndSub(context, price, 0, sub);
        setBackgroundColor(context, R.color.plus_purchase_button_yearly);
        // The sub-line colour depends on the TiersVisualChangesTest flag.
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            subTextView.setTextColor(getResources().getColor(R.color.premium_tier_green));
        } else {
            subTextView.setTextColor(getResources().getColor(R.color.yxcommon_day_ffffff));
        }
    }

    /**
     * No-tracks variant: sub is always null, so the sub-line is hidden, and the border drawable
     * replaces the rounded background; the sub colour applies only if the line is shown later.
     */
    public void setPlusNoTracksButton(Context context, String price, int months) {
        setPriceWithStyles(context, price, months, null, R.style.plus_tier_selection_button_price_no_tracks_style,
                R.style.plus_tier_selection_button_price_period_no_tracks_style);
        setBackground(getResources().getDrawable(R.drawable.blue_border_background));
        if (subTextView != null) {
            subTextView.setTextColor(getResources().getColor(R.color.plus_tier_blue));
        }
    }

    @SuppressLint("ResourceAsColor")
    public void setPremiumButton(Context context, String price, int months, String sub) {
        setPriceAndSub(context, price, months, sub);
        if(months==0){
            setBackgroundColor(context,R.color.premium_purchase_button_monthly);
        }
        else{
            setBackgroundColor(context,R.color.premium_purchase_button_yearly);
        }
    }

    /**
     * Creates button with same style as premium
     * yearly button
     * @param context context
     * @param price price
     * @param sub sub text
     */
    public void setPremiumYearlyButton(Context context, String price, String sub) {
        // Passes months 0, so the wording is per-month while the colour is the yearly Premium one.
        setPriceWithStyles(context, price, 0, sub, null, null);
        setBackgroundColor(context, R.color.premium_purchase_button_yearly);
        subTextView.setTextColor(getResources().getColor(R.color.yxcommon_day_ffffff));
    }

    public void setPremiumNoTracksButton(Context context, String price, int months, String sub) {
        setPriceWithStyles(context, price, months, sub, R.style.premium_tier_selection_button_price_no_tracks_style,
                R.style.premium_tier_selection_button_price_period_no_tracks_style);
        setBackground(getResources().getDrawable(R.drawable.green_border_background));
        if (subTextView != null) {
            subTextView.setTextColor(getResources().getColor(R.color.premium_tier_green));
        }
    }

    @SuppressLint("ResourceAsColor")
    public void setProButton(Context context, String price, int months, String sub) {
        setPriceAndSub(context, price, months, sub);
        if(months==0){
            setBackgroundColor(context,R.color.pro_purchase_button_monthly);
        }
        else{
            setBackgroundColor(context,R.color.pro_purchase_button_yearly);
        }
    }

    /**
     * The sub argument is not passed on (null is used), so the sub-line is hidden; it reuses the
     * premium no-tracks styles with a grey border.
     */
    public void setProNoTracksButton(Context context, String price, int months, String sub) {
        setPriceWithStyles(context, price, months, null, R.style.premium_tier_selection_button_price_no_tracks_style,
                R.style.premium_tier_selection_button_price_period_no_tracks_style);
        setBackground(getResources().getDrawable(R.drawable.ship_grey_border_background));
        if (subTextView != null) {
            subTextView.setTextColor(getResources().getColor(R.color.pro_tier_ship_gray));
        }
    }

    @SuppressLint("ResourceAsColor")
    public void setBasicFreeButton(Context context){
        bindViews();
        final Resources res = context.getResources();
        priceTextView.setText(res.getString(R.string.continue_with_basic));
        subTextView.setText(res.getString(R.string.free).toUpperCase());
        setBackgroundColor(context, R.color.basic_purchase_button);
    }

    public void setPlusUpgradeButton(Context context, ServiceLevel mServiceLevel) {
        bindViews();
        // Plus shows "extend" when the tier is already PLUS or PREMIUM; the Premium and Pro
        // variants below extend only for their own tier.
        final boolean isUpgrade = mServiceLevel == ServiceLevel.PLUS
                || mServiceLevel == ServiceLevel.PREMIUM;
        final String price = context.getResources().getString(
                isUpgrade ? R.string.extend : R.string.get_plus);
        priceTextView.setText(price);
        subTextView.setVisibility(GONE);
        setBackgroundColor(context, R.color.plus_purchase_button_yearly);
    }

    public void setPremiumUpgradeButton(Context context, ServiceLevel mServiceLevel) {
        bindViews();
        final boolean isUpgrade = mServiceLevel == ServiceLevel.PREMIUM;
        final String price = context.getResources().getString(
                isUpgrade ? R.string.extend : R.string.go_premium);
        priceTextView.setText(price);
        subTextView.setVisibility(GONE);
        setBackgroundColor(context, R.color.premium_purchase_button_yearly);
    }

    public void setProUpgradeButton(Context context, ServiceLevel mServiceLevel) {
        bindViews();
        final boolean isUpgrade = mServiceLevel == ServiceLevel.PRO;
        final String price = context.getResources().getString(
                isUpgrade ? R.string.extend : R.string.go_pro);
        priceTextView.setText(price);
        subTextView.setVisibility(GONE);
        setBackgroundColor(context, R.color.pro_purchase_button_yearly);
    }

    /**
     * Triggered when the upsell source is iTunes
     * @param isiPhone If true displays iOs device. If false displays OSX device
     */
    public void setFromItunesTips(boolean isiPhone) {
        // Hides the price line and fills the sub-line with the tip string, formatted with one of
        // two device strings chosen by isiPhone.
        setBackgroundColor(getContext(), R.color.black_54_alpha);
        priceTextView.setVisibility(GONE);
        subTextView.setVisibility(VISIBLE);
        subTextView.setText(getResources().getString(R.string.itunes_tip, getResources().getString(isiPhone ? R.string.itunes_ios : R.string.itunes_mac)));
    }

    public void setPriceText(String price) {
        // Rebinds first, so this also resets the text size and the visibility of both lines.
        bindViews();
        priceTextView.setText(price);
    }

    public void setTextColor(@ColorRes int resId) {
        // Gives both lines the same colour.
        priceTextView.setTextColor(getResources().getColor(resId));
        subTextView.setTextColor(getResources().getColor(resId));
    }
}
