/*
 * Shows a NewSharingFragment in a slide-up layout that closes when the empty space above or below
 * it is tapped.
 */
package com.evernote.sharing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.oldEverTask.R;

public class NewSharingSlideUpActivity extends EvernoteFragmentActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.new_sharing_slide_up_activity;
	}

	@Override
	public EvernoteFragment createFragment() {
		return new NewSharingFragment();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passing 0 for both animations turns off the transition for this back press.
		overridePendingTransition(0, 0);
	}

  private View topEmptyArea;
  private View bottomEmptyArea;
  private View.OnClickListener finishClickListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    topEmptyArea = findViewById(R.id.empty_area2);
    bottomEmptyArea = findViewById(R.id.empty_area3);
    // One listener serves both empty areas, and each tap finishes the activity.
    finishClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    };
    topEmptyArea.setOnClickListener(finishClickListener);
    bottomEmptyArea.setOnClickListener(finishClickListener);
  }

	/**
	 * Forwards new intents to the hosted fragment, when one exists, instead of to the superclass.
	 */
	@Override
    public void onNewIntent(Intent intent) {
        EvernoteFragment mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.setOverrideIntentAndCheck(intent);
        }
    }

	/**
	 * Returning true puts this screen under the pin lock.
	 */
	@Override
	public boolean isPinLockable() {
		return true;
	}

    @Override
    public String getGAName() {
        return "NewSharingSlideUpActivity";
    }
}
