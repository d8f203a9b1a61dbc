/*
 * Builds a two-row billing picker for a Plus or Premium tier. The first row offers the monthly
 * price, and the second shows the yearly price per month together with its savings; the yearly row
 * starts checked. The constructor does all setup and records success in isInitialized, returning
 * early on any null argument. The radio listener keeps the rows exclusive, the next listener
 * reports the checked row's price to the SubscriptionPickerListener, and the cancel listener
 * reports onCancel. Callers set that listener and then call showAdjustedToWidth, which narrows the
 * views on small screens before showing the dialog.
 */
package com.evernote.ui.tiers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.account.ServiceLevel;

import com.evernote.billing.prices.Price;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

public class SubscriptionPickerDialog extends Dialog {

    protected static final logging.Logger2 LOG;

    static {
        String simpleName = SubscriptionPickerDialog.class.getSimpleName();
        LOG = new logging.Logger2(simpleName, null);
    }

    /**
     * Stays null until setSubscriptionPickerListener is called. The cancel and next listeners read
     * it on each click and only log a warning while it is null.
     */
    protected SubscriptionPickerListener listener;
    /**
     * The monthly row; NextClickListener treats this row being checked as a monthly choice.
     */
    protected PriceOptionViews firstOption;
    protected PriceOptionViews secondOption;
    /**
     * Stays false when the constructor returns early; in that case no layout is set and every view
     * field is null.
     */
    private boolean isInitialized;
    private View rootView;
    private View titleView;
    private TextView billingCycleTextView;
    private View bottomView;
    private TextView cancelButtonTextView;
    private TextView nextButtonTextView;

    public SubscriptionPickerDialog(Context context, ServiceLevel serviceLevel, Price monthlyPrice, Price yearlyPrice) {
        super(context);
        // Each null check logs and returns before any view is bound, so isInitialized stays false.
        if (context == null) {
            LOG.error("init - context is null; aborting and setting mInitializationSuccessful to false", null);
            isInitialized = false;
            return;
        } else if (serviceLevel == null) {
            LOG.error("init - feature is null; aborting and setting mInitializationSuccessful to false", null);
            isInitialized = false;
            return;
        } else if (monthlyPrice == null || yearlyPrice == null) {
            LOG.error("init - monthlyPrice and/or yearlyPrice is null; aborting and setting mInitializationSuccessful to false", null);
            isInitialized = false;
            return;
        }

        // 1 is Window.FEATURE_NO_TITLE. Android requires window features to be requested before
        // setContentView.
        requestWindowFeature(1);

        setContentView(R.layout.subscription_picker_dialog);
        rootView = findViewById(R.id.subscription_picker_root_view);
        titleView = findViewById(R.id.subscription_picker_title_view);

        billingCycleTextView = (TextView) findViewById(R.id.choose_billing_cycle_text_view);

        bottomView = findViewById(R.id.subscription_picker_bottom_view);

        firstOption = new PriceOptionViews();
        firstOption.radioButton = (RadioButton) findViewById(R.id.first_radio_button);

        firstOption.pricePerPeriodTextView = (TextView) findViewById(R.id.first_price_per_period_text_view);

        firstOption.billedPeriodTextView = (TextView) findViewById(R.id.first_billed_period_text_view);

        firstOption.billedWhenTextView = (TextView) findViewById(R.id.first_billed_when_text_view);

        firstOption.startFreeTrialTextView = (TextView) findViewById(R.id.start_free_trial_monthly);

        secondOption = new PriceOptionViews();
        secondOption.radioButton = (RadioButton) findViewById(R.id.second_radio_button);

        secondOption.pricePerPeriodTextView = (TextView) findViewById(R.id.second_price_per_period_text_view);

        secondOption.billedPeriodTextView = (TextView) findViewById(R.id.second_billed_period_text_view);

        secondOption.billedWhenTextView = (TextView) findViewById(R.id.second_billed_when_text_view);

        cancelButtonTextView = (TextView) findViewById(R.id.cancel_button_text_view);
        nextButtonTextView = (TextView) findViewById(R.id.next_button_text_view);

        Resources resources = context.getResources();
        // Only PLUS and PREMIUM are styled here; any other level keeps the layout's billing-cycle
        // text and title background.
        switch (serviceLevel) {
            case PLUS:
                billingCycleTextView.setText(resources.getString(R.string.choose_plus_billing_cycle));
                ViewUtils.setBackgroundWithTopRoundedCorners(titleView, resources.getColor(R.color.plus_tier_blue), NetworkUtils.dpToPx(4.0F));
                break;
            case PREMIUM:
                billingCycleTextView.setText(resources.getString(R.string.choose_premium_billing_cycle));
                ViewUtils.setBackgroundWithTopRoundedCorners(titleView, resources.getColor(R.color.premium_tier_green), NetworkUtils.dpToPx(4.0F));
                break;
        }

        // The monthly row starts unchecked and the yearly row is checked below, so the yearly
        // price is the default selection.
        firstOption.radioButton.setChecked(false);

        firstOption.pricePerPeriodTextView.setText(context.getString(R.string.per_month_longer, monthlyPrice.getPriceString()));
        // The cast assumes the price text sits in a RelativeLayout; under any other parent it
        // throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) firstOption.pricePerPeriodTextView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        firstOption.pricePerPeriodTextView.setLayoutParams(params);

        firstOption.billedWhenTextView.setText(R.string.billed_monthly);

        firstOption.billedPeriodTextView.setVisibility(View.GONE);

        secondOption.radioButton.setChecked(true);

        // The yearly row shows the Price helper's per-month figure for the yearly price. The line
        // below shows the yearly savings against the monthly price.
        secondOption.pricePerPeriodTextView.setText(context.getString(R.string.per_month_longer, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice)));

        String string = context.getString(R.string.save_money, Price.getYearlySavings(monthlyPrice, yearlyPrice));

        secondOption.billedPeriodTextView.setText(string);
        // PLUS gets the Plus color; every other level, including BASIC, gets the Premium color,
        // both here and on the buttons below.
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            secondOption.billedPeriodTextView.setTextColor(context.getResources().getColor(R.color.plus_purchase_button_yearly));
        } else {
            secondOption.billedPeriodTextView.setTextColor(context.getResources().getColor(R.color.premium_purchase_button_yearly));
        }

        secondOption.billedWhenTextView.setText(R.string.billed_annually);

        secondOption.billedPeriodTextView.setVisibility(View.VISIBLE);

        firstOption.billedWhenTextView.setVisibility(View.VISIBLE);
        secondOption.billedWhenTextView.setVisibility(View.VISIBLE);

        // One listener instance serves both buttons, since it decides by comparing the clicked
        // view with each button.
        final RadioClickListener radioClickListener = new RadioClickListener(this);
        firstOption.radioButton.setOnClickListener(radioClickListener);
        secondOption.radioButton.setOnClickListener(radioClickListener);

        ViewUtils.setBackgroundWithSomeRoundedCorners(bottomView, resources.getColor(R.color.white), NetworkUtils.dpToPx(4.0F), false, false, true, true);

        // Color 0 is fully transparent in ARGB, so the window paints no background of its own
        // behind the rounded views.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // A cancel by an outside tap does not go through CancelClickListener, so the picker
        // listener's onCancel is not called for it.
        setCanceledOnTouchOutside(true);

        cancelButtonTextView.setOnClickListener(new CancelClickListener(this));
        // The prices are passed yearly first, to match NextClickListener's parameter order.
        nextButtonTextView.setOnClickListener(new NextClickListener(this, yearlyPrice, monthlyPrice));

        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            cancelButtonTextView.setTextColor(context.getResources().getColor(R.color.plus_purchase_button_yearly));

            nextButtonTextView.setTextColor(context.getResources().getColor(R.color.plus_purchase_button_yearly));
        } else {
            cancelButtonTextView.setTextColor(context.getResources().getColor(R.color.premium_purchase_button_yearly));

            nextButtonTextView.setTextColor(context.getResources().getColor(R.color.premium_purchase_button_yearly));
        }

        // Only the monthly row has a free-trial view; the yearly row's startFreeTrialTextView
        // stays null.
        firstOption.startFreeTrialTextView.setVisibility(View.GONE);

        // Set only after every view above is bound and configured.
        isInitialized = true;
    }

    /**
     * Does nothing when the constructor returned early, because the text view is then null.
     */
    public void setBillingCycleTextRes(@StringRes int textRes) {
        TextView textView = billingCycleTextView;
        if (textView != null) {
            textView.setText(textRes);
        }
    }

    public void setBillingCycleText(String text) {
        TextView textView = billingCycleTextView;
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setSubscriptionPickerListener(SubscriptionPickerListener subscriptionPickerListener) {
        listener = subscriptionPickerListener;
    }

    /**
     * Narrows the title and bottom views to 96% of the screen width when the screen is no wider
     * than the dialog's dimension, then always shows the dialog. Example: a 720px screen against
     * an 800px dimension gives a width of (int) 691.2, which is 691px.
     */
    public void showAdjustedToWidth(Activity activity) {
        int screenWidth = NetworkUtils.getScreenWidth();
        float dialogWidth = activity.getResources().getDimension(R.dimen.subscription_picker_dialog_width);
        if (screenWidth <= dialogWidth) {
            int adjustedWidth = (int) ((double) screenWidth * 0.96D);
            if (titleView != null && bottomView != null) {
                // -2 is LayoutParams.WRAP_CONTENT, so the height still follows the content; both
                // views share this one params object.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(adjustedWidth, -2);
                titleView.setLayoutParams(params);
                bottomView.setLayoutParams(params);
            } else {
                LOG.warn("readjustWidth - mSubscriptionTitleView and/or mBottomView is null; aborting!", null);
            }
        }

        show();
    }

    /**
     * Reports whether the constructor completed; false means the dialog has no content.
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * onPriceSelected comes from the next button, with isMonthly true for the first row; onCancel
     * comes only from the cancel button.
     */
    public interface SubscriptionPickerListener {
        void onPriceSelected(Price price, boolean isMonthly);

        void onCancel();
    }

    class PriceOptionViews {
        TextView billedPeriodTextView;
        TextView billedWhenTextView;
        TextView pricePerPeriodTextView;
        RadioButton radioButton;
        TextView startFreeTrialTextView;

        public PriceOptionViews() {
        }
    }
}
