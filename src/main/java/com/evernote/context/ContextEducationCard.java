/*
 * An education card set up by prepareForDisplay once its layout is inflated. It picks the
 * background, title and body text from whether the user is new, whether the account is a China
 * account, and whether the locale is Japanese. The trailing "learn more" phrase becomes a
 * clickable link. Taps on that link and on the dismiss icon reach a Listener held only weakly, so
 * setInterface must be called and the listener kept alive elsewhere for taps to do anything.
 */
package com.evernote.context;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.util.LocaleHelper;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.lang.ref.WeakReference;

public class ContextEducationCard extends FrameLayout {
	protected static final Logger2 log = new Logger2("ContextEducationCard", null);

	public interface Listener {
		public void onDismiss();

		public void onLearnMore();
	}

	/**
	 * Null until setInterface runs. The click handlers check both this reference and its referent
	 * for null.
	 */
	protected WeakReference<Listener> mInterfaceReference;
	private ImageView mBackgroundImageView;
	private TextView mTitleView;
	private ImageView mIllustrationView;
	private TextView mTextView;
	private ImageView mDismissImageView;

	public ContextEducationCard(Context context) {
		super(context);
	}

	public ContextEducationCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContextEducationCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run after inflation, because it finds the children by id. Each call re-binds the views
	 * and replaces the click handlers.
	 */
	public void prepareForDisplay(Context context, boolean isNewUser) {
		mBackgroundImageView = (ImageView) findViewById(R.id.education_card_background_image_view);
		mTitleView = (TextView) findViewById(R.id.context_education_title_text_view);
		mIllustrationView = (ImageView) findViewById(R.id.context_education_image_view);
		mTextView = (TextView) findViewById(R.id.context_education_text_view);
		mDismissImageView = (ImageView) findViewById(R.id.dismiss_image_view);

		if (isNewUser) {
			ViewUtils.setBackgroundDrawable(mBackgroundImageView, getResources().getDrawable(R.drawable.education_dialog));
			mTitleView.setText(R.string.context_education_post_premium_title);
		} else {
			ViewUtils.setBackgroundDrawable(mBackgroundImageView, getResources().getDrawable(R.drawable.context_description_dropper));
			mTitleView.setText(R.string.stay_informed_context);
		}

		SvgBitmapUtil.setSvgImageToLayoutSize(mIllustrationView, R.raw.context_illo, context);

		String defaultLearnMorePeriod = getResources().getString(R.string.learn_more_period);

		String learnMorePeriod;

		final Account account = ViewUtils.accountFromViewAndContext(this, getContext());
		final AccountInfo2 info = account.getInfo();
		final boolean isChinaEdition = info.isChinaAccount();
		// New users get the post-premium strings. In both branches a China account takes
		// precedence over a Japanese locale, and the default "learn more" phrase is appended after
		// a space.
		if (isNewUser) {
			if (isChinaEdition) {
				learnMorePeriod = getResources().getString(R.string.context_education_post_premium_yxbj) + " " +
						defaultLearnMorePeriod;
			} else if (LocaleHelper.isJapanese()) {
				learnMorePeriod = getResources().getString(R.string.context_education_post_premium_jp) + " " +
						defaultLearnMorePeriod;
			} else {
				learnMorePeriod = getResources().getString(R.string.context_education_post_premium) + " " +
						defaultLearnMorePeriod;
			}
		} else {
			if (isChinaEdition) {
				learnMorePeriod = getResources().getString(R.string.context_education_yxbj) + " " +
						defaultLearnMorePeriod;
			} else if (LocaleHelper.isJapanese()) {
				learnMorePeriod = getResources().getString(R.string.context_education_jp) + " " +
						defaultLearnMorePeriod;
			} else {
				learnMorePeriod = getResources().getString(R.string.context_education) + " " +
						defaultLearnMorePeriod;
			}
		}

		SpannableString learnMoreSpannableString = new SpannableString(learnMorePeriod);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				log.debug("prepareForDisplay/clickableSpan/onClick - called", null);

				if (mInterfaceReference == null) {
					log.warn("prepareForDisplay/clickableSpan/onClick - mInterfaceReference is null", null);
				} else {
					final Listener interfaceListener = mInterfaceReference.get();
					if (interfaceListener == null) {
						log.warn("prepareForDisplay/clickableSpan/onClick - weak reference does not contain interface", null);
					} else {
						interfaceListener.onLearnMore();
					}
				}
			}
		};
		// The span starts at the first place the default phrase appears and runs to the end, so
		// only the appended phrase is clickable unless the lead text also contains it.
		learnMoreSpannableString.setSpan(clickableSpan,
				learnMorePeriod.indexOf(defaultLearnMorePeriod),
				learnMorePeriod.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextView.setText(learnMoreSpannableString);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
		mTextView.setMovementMethod(LinkMovementMethod.getInstance());

		mDismissImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				log.debug("prepareForDisplay/mDismissImageView/onClick - called", null);

				// A null reference means setInterface was never called, so the tap is ignored.
				if (mInterfaceReference == null) {
					return;
				}

				final Listener interfaceListener = mInterfaceReference.get();

				if (interfaceListener != null) {
					interfaceListener.onDismiss();
				}
			}
		});
	}

	/**
	 * Only a weak reference is kept. If the caller holds no other reference, the listener can be
	 * collected and taps are then silently dropped.
	 */
	public void setInterface(Listener listener) {
		mInterfaceReference = new WeakReference<>(listener);
	}
}
