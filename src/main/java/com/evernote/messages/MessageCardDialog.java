/*
 * Dialog that inflates its own layout lazily and looks views up in an optional custom view before
 * the inflated root. Callers may set a custom view, buttons and a title before or after the dialog
 * is created, because findViewById inflates on first use. onCreate then installs the root and
 * shows either the message text or the custom container, not both.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnevio.oldEverTask.R;

public class MessageCardDialog extends Dialog {
	private Activity activity;
	private ViewGroup rootView;
	private int layoutResId = R.layout.white_dialog;
	private View customView;
	private ViewGroup customContainer;
	private TextView messageText;

	public MessageCardDialog(Activity context) {
		super(context, R.style.MessageCardDialog);
		this.activity = context;
	}
	
	/**
	 * rootView is assigned before the lookups so these findViewById calls do not inflate again.
	 * The call fills messageText and customContainer, which onCreate and setCustomView depend on.
	 */
	private ViewGroup inflateContent() {
		rootView = (ViewGroup) activity.getLayoutInflater().inflate(layoutResId, null, false);
		TextView titleText = (TextView) findViewById(R.id.title);
		messageText = (TextView) findViewById(R.id.message);
		customContainer = (ViewGroup) findViewById(R.id.custom_content_container);
		TextView positiveButton = (TextView) findViewById(R.id.positive_button);
		TextView negativeButton = (TextView) findViewById(R.id.negative_button);
		return rootView;
	}
	
	public void setCustomView(View view) {
		this.customView = view;
		// Before inflation the view is only remembered, and onCreate adds it later.
		if (rootView != null) {
			customContainer.removeAllViews();
			customContainer.addView(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	public TextView setNegativeButton(int stringResId, View.OnClickListener listener) {
		String text = activity.getString(stringResId);
		TextView negativeBtn = (TextView) findViewById(R.id.negative_button);
		negativeBtn.setText(text);
		negativeBtn.setOnClickListener(listener);
		negativeBtn.setVisibility(View.VISIBLE);
		return negativeBtn;
	}
	
	public TextView setPositiveButton(int stringResId, View.OnClickListener listener) {
		String text = activity.getString(stringResId);
		TextView positiveBtn = (TextView) findViewById(R.id.positive_button);
		positiveBtn.setText(text);
		positiveBtn.setOnClickListener(listener);
		positiveBtn.setVisibility(View.VISIBLE);
		return positiveBtn;
	}
	
	/**
	 * Views are looked up in this order: the root itself, then the custom view's tree, then the
	 * root's tree. A custom view's id therefore wins over the same id in the layout.
	 */
	@Override
	public View findViewById(int id) {
		if (rootView == null) {
			inflateContent();
		}
		
		if (rootView.getId() == id) {
			return rootView;
		}
		
		if (customView != null) {
			View targetView = customView.findViewById(id);
			if (targetView != null) {
				return targetView;
			}
		}
		
		return rootView.findViewById(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (rootView == null) {
			inflateContent();
		}
		setContentView(rootView);
		if (customView != null) {
			// A custom view that already has a parent was added by setCustomView, so it is not
			// added a second time.
			if (customView.getParent() == null) {
				if (rootView != null) {
					customContainer.removeAllViews();
					customContainer.addView(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
			messageText.setVisibility(View.GONE);
			customContainer.setVisibility(View.VISIBLE);
		} else {
			messageText.setVisibility(View.VISIBLE);
			customContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(activity.getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

}
