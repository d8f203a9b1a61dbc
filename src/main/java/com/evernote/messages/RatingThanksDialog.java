/*
 * Thank-you screen whose single done button finishes it.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import com.evernote.ui.BetterActivity;
import com.obnevio.oldEverTask.R;

public class RatingThanksDialog extends BetterActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ratings_thank_you_dialog_layout);
		findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RatingThanksDialog.this.finish();	
			}
		});
	}
}
