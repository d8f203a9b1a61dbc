/*
 * Colors the account field's divider green while the field has focus and with the rule-line color
 * otherwise, reading the divider and activity from the owning fragment.
 */
package com.evernote.ui.expungeuser.fragment;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.obnevio.oldEverTask.R;

class AccountFocusListener implements View.OnFocusChangeListener {
	AccountFocusListener(VerifyAccountFragment accountFragment) {
		this.accountFragment = accountFragment;
	}

	private final VerifyAccountFragment accountFragment;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A null divider leaves the color untouched instead of failing.
		if (accountFragment.divider != null) {
			accountFragment.divider.setBackgroundColor(ContextCompat.getColor(accountFragment.mActivity,
                    hasFocus ? R.color.en_green : R.color.primary_rule_line));
		}
	}
	
}
