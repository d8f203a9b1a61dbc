/*
 * Makes the picker's two radio buttons act as one group: each one is set checked only when it is
 * the clicked view.
 */
package com.evernote.ui.tiers;

import android.view.View;
import android.widget.RadioButton;

class RadioClickListener implements View.OnClickListener {

    final SubscriptionPickerDialog picker;

    RadioClickListener(SubscriptionPickerDialog subscriptionPickerDialog) {
        picker = subscriptionPickerDialog;
    }

    @Override
    public void onClick(View view) {
        RadioButton radioButton = picker.firstOption.radioButton;
        // Clicking a button that is already checked leaves it checked.
        radioButton.setChecked(view == radioButton);
        radioButton = picker.secondOption.radioButton;
        radioButton.setChecked(view == radioButton);
    }
}
