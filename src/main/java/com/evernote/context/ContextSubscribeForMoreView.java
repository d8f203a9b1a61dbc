/*
 * A sign-in prompt for subscribers, configured by prepareForShowing after inflation. For China
 * accounts it logs an error and hides both text views. Otherwise it shows a Japanese or default
 * explanation and attaches the caller's listener to the sign-in text.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.util.LocaleHelper;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class ContextSubscribeForMoreView extends LinearLayout {
	private static final Logger2 log = new Logger2("ContextSubscribeForMoreView", null);

	private TextView signInView;
	private TextView explanationView;

	public ContextSubscribeForMoreView(Context context) {
		super(context);
	}

	public ContextSubscribeForMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContextSubscribeForMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void prepareForShowing(OnClickListener listener) {
		signInView = (TextView) findViewById(R.id.sign_in_as_subscriber_text_view);
		explanationView = (TextView) findViewById(R.id.sign_in_explanation_text_view);

		Account account = ViewUtils.accountFromViewAndContext(this, getContext());
		AccountInfo2 info = account.getInfo();

		if (info.isChinaAccount()) {
			log.error("prepareForShowing - this view SHOULD NOT be used by NorthStar customers", null);
			signInView.setVisibility(GONE);
			explanationView.setVisibility(GONE);
		} else {
			if (LocaleHelper.isJapanese()) {
				explanationView.setText(getResources().getString(R.string.context_sign_in_subscriber_benefits_jp));
			} else {
				explanationView.setText(getResources().getString(R.string.context_sign_in_subscriber_benefits));
			}

			// The listener is attached only in this branch, so on China accounts nothing is
			// clickable.
			signInView.setOnClickListener(listener);
			signInView.setVisibility(VISIBLE);
			explanationView.setVisibility(VISIBLE);
		}
	}
}
