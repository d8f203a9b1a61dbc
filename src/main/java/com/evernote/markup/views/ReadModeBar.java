/*
 * Read-mode bar with a title and two edit controls; taps are forwarded to the listener given to
 * setListener. The edit button and edit text both enter markup, and a tap on the title goes back.
 * The listener is cleared on detach, so taps after that do nothing until it is set again.
 */
package com.evernote.markup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.ui.markup.MarkupPDFActivity;
import com.obnevio.oldEverTask.R;

public class ReadModeBar extends FrameLayout implements View.OnClickListener {
	
	private TextView titleView;
	private ReadModeListener listener;
	private View editButton;
	private View editTextView;
	
	public interface ReadModeListener {
	}
	
	public ReadModeBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	public ReadModeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public ReadModeBar(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews() {
		// Inflated straight into this frame, so the layout's views become children of the bar.
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.markup_save_edit_bar, this);
		
		editButton = rootView.findViewById(R.id.edit);
		titleView = (TextView) rootView.findViewById(R.id.title);
		editTextView = rootView.findViewById(R.id.edit_text);
		
		editButton.setOnClickListener(this);
		titleView.setOnClickListener(this);
		editTextView.setOnClickListener(this);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	@Override
	public void onClick(View v) {
		// With no listener set, every tap is ignored.
		if (listener == null) {
			return;
		}
		// The listener is cast to MarkupPDFActivity, so it must be that activity.
		if (v == editButton || v == editTextView) {
			((MarkupPDFActivity)listener).enterMarkupFromAccess();
		} else {
			((MarkupPDFActivity)listener).onBackPressed();
		}	
	}
	
	public void setListener(ReadModeListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (listener != null) {
			listener = null;
		}
	}

	/**
	 * INVISIBLE keeps the controls' space, so toggling writability does not shift the title.
	 */
	public void setNotWritable() {
		editButton.setVisibility(View.INVISIBLE);
		editTextView.setVisibility(View.INVISIBLE);
	}

	public void setWriteable() {
		editButton.setVisibility(View.VISIBLE);
		editTextView.setVisibility(View.VISIBLE);
	}

}
