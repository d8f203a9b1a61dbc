/*
 * Shows a fixed dialog that lets the user choose how to handle a repaired note: revert to the last
 * version, revert to plain text, or decide later. One shared click listener maps each button's
 * view id to a callback on the optional RepairListener and then dismisses the dialog. Cancelling
 * counts as choosing later. The listener is read on each event, so it can be set any time before a
 * click.
 */
package com.evernote.android.edam.note.repair;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.obnevio.oldEverTask.R;

/**
 * A preloaded dialog to allow for user interaction on repaired documents.
 * Register a {@link RepairListener} with {@link #setListener(RepairListener)} to receive the user's choice.
 */
public class EnmlRepairDialog extends Dialog {
	
	/**
	 * Each handled button notifies the listener only if one is set, then dismisses; clicks on
	 * views with other ids do nothing.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View view) {
			int id = view.getId();
			
			if(id == R.id.revert_to_last) {
				if(listener != null) {
					listener.onRevert();
				}
				dismiss();
			} else if(id == R.id.rever_to_plain_text) {
				if(listener != null) {
					listener.onRevertToPlainText();
				}
				dismiss();
			} else if(id == R.id.later) {
				if(listener != null) {
					listener.onLater();
				}
				dismiss();
			}

		}
	};
	
	protected RepairListener listener;
	
	public EnmlRepairDialog(Context context) {
		super(context, R.style.Theme_Dialog_Alert);
		
		// The layout must be set before the findViewById calls below. The null checks let a layout
		// that lacks one of the buttons still work.
		setContentView(R.layout.enmlrepair_dialog);
		
		final View revert = findViewById(R.id.revert_to_last);
		if(revert != null) {
			revert.setOnClickListener(clickListener);
		}

		final View plainText = findViewById(R.id.rever_to_plain_text);
		if(plainText != null) {
			plainText.setOnClickListener(clickListener);
		}

		final View later = findViewById(R.id.later);
		if(later != null) {
			later.setOnClickListener(clickListener);
		}
		
		// Cancelling reports onLater, so closing the dialog this way still gives the listener one
		// of its three callbacks.
		setOnCancelListener(new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface dialogInterface) {
                if(listener != null) {
                    listener.onLater();
                }
                dismiss();
            }
		});
	}
		
	/**
	 * Hides the revert option and its border.
	 */
	public void hideRevertOption() {
		View revert = findViewById(R.id.revert_to_last);
		if(revert != null) {
			revert.setVisibility(View.GONE);
		}

		View revertBorder = findViewById(R.id.revert_to_last_border);
		if(revertBorder != null) {
			revertBorder.setVisibility(View.GONE);
		}

	}
	
	public void setListener(RepairListener listener) {
		this.listener = listener;
	}
	
	public static interface RepairListener {
		public void onRevert();
		public void onLater();
		public void onRevertToPlainText();
	}
}
