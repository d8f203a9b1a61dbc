/*
 * A premium upsell block. populate fills the illustration, the upgrade button text and an
 * explanation chosen by account region and locale. setOnClickListener sends one listener to the
 * image, puck and button instead of the layout itself. Both bind child views on first use,
 * treating a null premiumImageView as "not bound yet".
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.util.LocaleHelper;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;

public class ContextUpsellView extends LinearLayout {
	private ImageView premiumImageView;
	private TextView premiumPuckView;
	private TextView explanationView;
	private TextView goPremiumView;
	private TextView dismissView;

	public ContextUpsellView(Context context) {
		super(context);
	}

	public ContextUpsellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContextUpsellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void bindViews() {
		premiumImageView = (ImageView) findViewById(R.id.premium_context_image_view);
		premiumPuckView = (TextView) findViewById(R.id.premium_puck_text_view);
		explanationView = (TextView) findViewById(R.id.context_explanation_text_view);
		goPremiumView = (TextView) findViewById(R.id.go_premium_text_view);
		dismissView = (TextView) findViewById(R.id.dismiss_text_view);
	}

	public void populate(Context context) {
		if (premiumImageView == null) {
			bindViews();
		}

		SvgBitmapUtil.setSvgImageToLayoutSize(premiumImageView, R.raw.context_illo, context);
		premiumImageView.setVisibility(VISIBLE);
		premiumPuckView.setVisibility(GONE);
		// populate always hides the puck and the dismiss text and shows the illustration.
		dismissView.setVisibility(GONE);
		goPremiumView.setText(R.string.upgrade_to_premium);
		goPremiumView.setAllCaps(true);

		Account account = ViewUtils.accountFromViewAndContext(this, getContext());
		AccountInfo2 info = account.getInfo();

		// A China account takes precedence over a Japanese locale.
		if (info.isChinaAccount()) {
			explanationView.setText(getResources().getString(R.string.context_premium_upsell_for_yxbj));
		} else if (LocaleHelper.isJapanese()) {
			explanationView.setText(getResources().getString(R.string.context_premium_upsell_jp));
		} else {
			explanationView.setText(getResources().getString(R.string.context_premium_upsell));
		}
	}

	/**
	 * Does not bind views itself, so it needs populate or setOnClickListener to have run first;
	 * otherwise dismissView is still null.
	 */
	public void setDismissListener(OnClickListener listener) {
		dismissView.setOnClickListener(listener);
	}

	/**
	 * Overrides the View method and does not call super, so the container itself gets no listener;
	 * only these three children respond to taps.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		if (premiumImageView == null) {
			bindViews();
		}

		ArrayList<View> clickableViews = new ArrayList<>();
		clickableViews.add(premiumImageView);
		clickableViews.add(premiumPuckView);
		clickableViews.add(goPremiumView);

		for (View clickableView : clickableViews) {
			clickableView.setOnClickListener(listener);
		}
	}
}
