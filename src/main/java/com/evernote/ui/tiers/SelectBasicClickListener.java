/*
 * On a click of the Select Basic button, it records the choice through the fragment's tracking and
 * logging calls. It then opens the tier confirmation screen for Basic with the account and the
 * fragment's offer code, and waits for a result.
 */
package com.evernote.ui.tiers;

import android.app.Activity;
import android.view.View;

import app.account.ServiceLevel;

import com.evernote.client.Account;

class SelectBasicClickListener implements View.OnClickListener {

    final TierExplanationFragment fragment;

    SelectBasicClickListener(TierExplanationFragment tierExplanationFragment) {
        fragment = tierExplanationFragment;
    }

    @Override
    public void onClick(View view) {
        TierExplanationFragment.log.debug("configureCallToActionButtons - Select Basic button clicked", null);
        fragment.trackTierSelection("selected_basic_expanded");
        fragment.logTierSelection("select_basic", "selected_basic");
        TierExplanationFragment fragment = this.fragment;
        Activity activity = fragment.mActivity;
        Account account = fragment.getAccount();
        ServiceLevel serviceLevel = ServiceLevel.BASIC;
        String str = fragment.commerceOfferCode;
        // No internal SKU is passed for Basic. 34215 is the request code that the fragment's
        // result handling receives back.
        fragment.startActivityForResult(TierSuccessConfirmationActivity.createIntent(activity, account, serviceLevel, null, str), 34215);
    }
}
