/*
 * Turns a click on the picker's next button into a price choice. The checked state of the first
 * radio button picks the monthly or the yearly price, and that price goes to the dialog's listener
 * together with the flag. While no listener is set, the click only logs a warning.
 */
package com.evernote.ui.tiers;

import android.view.View;

import com.evernote.billing.prices.Price;

class NextClickListener implements View.OnClickListener {

    final SubscriptionPickerDialog picker;
    final Price monthlyPrice;
    final Price yearlyPrice;

    /**
     * Yearly comes before monthly in these parameters, and the dialog passes them in that order;
     * swapping them would send the wrong price.
     */
    NextClickListener(SubscriptionPickerDialog paramSubscriptionPickerDialog, Price paramYearlyPrice, Price paramMonthlyPrice) {
        this.picker = paramSubscriptionPickerDialog;
        this.monthlyPrice = paramMonthlyPrice;
        this.yearlyPrice = paramYearlyPrice;
    }

    @Override
    public void onClick(View paramView) {
        if (this.picker.listener == null) {
            SubscriptionPickerDialog.LOG.warn("init/mNextButtonTextView - mSubscriptionPickerListener is null; aborting!", null);
            return;
        }

        // The first option is the monthly one
        boolean isMonthlySubscription = this.picker.firstOption.radioButton.isChecked();
        Price price = isMonthlySubscription ? this.monthlyPrice : this.yearlyPrice;
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("init/mNextButtonTextView - selectedPrice = ");
        localStringBuilder.append(price);
        localStringBuilder.append("; isMonthlySubscription = ");
        localStringBuilder.append(isMonthlySubscription);
        SubscriptionPickerDialog.LOG.debug(localStringBuilder.toString(), null);
        this.picker.listener.onPriceSelected(price, isMonthlySubscription);
    }
}
